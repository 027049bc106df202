/*
 * Plain data holder for one video's URL, quality, height and width strings.
 */
package com.dallavex.downloader.videodownloader.constants;

public class constant_videoInfo_currently_downloading {

    public String video_url;
    public String video_quality;
    public String video_height;
    public String video_width;

}
