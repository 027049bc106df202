/*
 * Holds one static list of constant_videos_Info_downloaded objects, shared app-wide and null until
 * assigned.
 */
package com.dallavex.downloader.videodownloader.constants;

import java.util.ArrayList;

public class constant_video_list {
    public static ArrayList<constant_videos_Info_downloaded> arrayList_videosList;
}
