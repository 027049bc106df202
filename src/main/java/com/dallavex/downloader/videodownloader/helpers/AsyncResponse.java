/*
 * Declares a callback taking one long value; implementers decide its meaning.
 */
package com.dallavex.downloader.videodownloader.helpers;

public interface AsyncResponse {
    void processFinish(long output);
}
