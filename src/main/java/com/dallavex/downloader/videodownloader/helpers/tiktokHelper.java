/*
 * Declares an empty class with no fields or methods.
 */
package com.dallavex.downloader.videodownloader.helpers;

public class tiktokHelper {
}
