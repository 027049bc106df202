/*
 * Hands one video URL to the Android DownloadManager as soon as the helper is constructed and
 * saves the file into the public Downloads directory. Any exception while parsing or enqueueing is
 * caught and reported to the user as a long Toast.
 */
package com.dallavex.downloader.videodownloader.helpers;

import android.app.Activity;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

public class downloadHelper {

    Uri uri;
    String url;
    String title;
    Activity activity;

    String RootDirectoryvimeo = "/VimeoDownloader/";

    public downloadHelper(Activity mContext, String url, String title) {
        this.url = url;
        this.title = title;
        this.activity = mContext;
        // Construction alone starts the download; there is no separate call.
        startDownload();
    }

    void startDownload() {
        try {
            uri = Uri.parse(this.url);

            //Create request for android download manager
            DownloadManager.Request request = new DownloadManager.Request(uri);

            //set notification when download completed
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // For the title "clip" this gives "/VimeoDownloader/clip.mp4" under Downloads; the
            // title is used unchanged.
            String path = RootDirectoryvimeo + this.title + ".mp4";

            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path);

            DownloadManager manager = (DownloadManager) activity.getSystemService(activity.getApplicationContext().DOWNLOAD_SERVICE);
            manager.enqueue(request);

        } catch (Exception e) {
            Toast.makeText(activity, "Download failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
}
