package com.dallavex.downloader.videodownloader.constants;

import android.graphics.Bitmap;

/**
 * One downloaded video from MediaStore. check is 1 when the entry is marked, 0 when not.
 * Duration, artist and tags are taken as the query gives them but nothing reads them, so they
 * are not kept.
 */
public class constant_videos_Info_downloaded {
    public String name;
    public String data;
    int check;
    Bitmap bitmap;

    public constant_videos_Info_downloaded(String name, String data, String duration, String artist, String tags, int check, Bitmap bitmap) {
        this.name = name;
        this.data = data;
        this.check = check;
        this.bitmap = bitmap;
    }

    public String getData() {
        return data;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
