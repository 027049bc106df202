/*
 * Lists downloaded videos found in the device media store, plays a tapped video, and deletes the
 * ones that are checked. getAllVideos rebuilds the static list in constant_video_list. The
 * item-click handler and the mark, unmark and delete menu actions then read and change that list
 * by position. Each entry's check flag (1 checked, 0 not) decides whether delete removes it. The
 * list panel or the no-video panel is shown depending on whether the list has entries. Leaving
 * with back clears the shared list.
 */
package com.dallavex.downloader.videodownloader.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dallavex.downloader.videodownloader.R;
import com.dallavex.downloader.videodownloader.adapters.adapter_videofolder;
import com.dallavex.downloader.videodownloader.constants.constant_video_list;
import com.dallavex.downloader.videodownloader.constants.constant_videos_Info_downloaded;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class videoListActivity extends AppCompatActivity {
    /**
     * Stays null when no videos were found, so the menu handlers test it before notifying.
     */
    adapter_videofolder adapter;
    ListView listView;
    ConstraintLayout listLyout;
    ConstraintLayout novidLyout;
    Toolbar toolbar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        ((AdView) findViewById(R.id.adview)).loadAd(new AdRequest.Builder().build());
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setTitle("Downloaded Videos");
        this.listView = (ListView) findViewById(R.id.videolist);
        this.listLyout = (ConstraintLayout) findViewById(R.id.list_layout);
        this.novidLyout = (ConstraintLayout) findViewById(R.id.novid_layout);
        // Both panels start hidden, and getAllVideos then shows one of them.
        this.listLyout.setVisibility(View.GONE);
        this.novidLyout.setVisibility(View.GONE);
        getAllVideos();
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into the shared list. The
                // entry's file path is passed to playVideoActivity through its static field before
                // the activity starts.
                playVideoActivity.videoUrl = constant_video_list.arrayList_videosList.get(position).data;
                videoListActivity.this.startActivity(new Intent(videoListActivity.this, playVideoActivity.class));
            }
        });
    }

    /**
     * Replaces the shared list with video rows whose path contains "Download/VimeoDownloader",
     * newest taken date first. Each row is turned into an entry with its check flag set to 0 and a
     * thumbnail made from its file path.
     */
    void getAllVideos() {
        constant_video_list.arrayList_videosList = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "_display_name", "duration", "artist", "tags"}, "_data like?", new String[]{"%Download/VimeoDownloader%"}, "datetaken DESC");
        if (cursor.moveToFirst()) {
            do {
                // The cursor indices follow the projection order: 2 is the display name, 1 is the
                // path, 3 is the duration, 4 is the artist and 5 is the tags. Thumbnails are made
                // one by one on the calling thread while the cursor is read.
                constant_video_list.arrayList_videosList.add(new constant_videos_Info_downloaded(cursor.getString(2), cursor.getString(1), cursor.getString(3), cursor.getString(4), cursor.getString(5), 0, getVidioThumbnail(cursor.getString(1))));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The adapter is created only when at least one video exists. With zero results, just the
        // no-video panel becomes visible.
        if (constant_video_list.arrayList_videosList.size() > 0) {
            this.adapter = new adapter_videofolder();
            this.listView.setAdapter(this.adapter);
            this.listLyout.setVisibility(View.VISIBLE);
            return;
        }
        this.novidLyout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns a small thumbnail for the video at targetPath, or null if none can be made.
     * ThumbnailUtils is tried first. After that, MediaMetadataRetriever is used through
     * reflection.
     */
    public static Bitmap getVidioThumbnail(String targetPath) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            bitmap = ThumbnailUtils.createVideoThumbnail(targetPath, MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bitmap != null) {
                return bitmap;
            }
        }
        // Fall back to MediaMetadataRetriever, looked up by reflection
        Class<?> retrieverClass;
        try {
            retrieverClass = Class.forName("android.media.MediaMetadataRetriever");
        } catch (Exception e) {
            return null;
        }
        Object retriever = null;
        try {
            retriever = retrieverClass.newInstance();
            retrieverClass.getMethod("setDataSource", String.class).invoke(retriever, targetPath);
            // On Gingerbread or older, a frame is captured. Newer versions try the file's embedded
            // picture first and fall back to a frame only when that gives no image.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
                bitmap = (Bitmap) retrieverClass.getMethod("captureFrame").invoke(retriever);
            } else {
                byte[] embeddedPicture = (byte[]) retrieverClass.getMethod("getEmbeddedPicture").invoke(retriever);
                if (embeddedPicture != null) {
                    bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
                }
                if (bitmap == null) {
                    bitmap = (Bitmap) retrieverClass.getMethod("getFrameAtTime").invoke(retriever);
                }
            }
        } catch (Exception e) {
            // no thumbnail could be taken; whatever was found so far is returned
        } finally {
            // The retriever is released in finally, so this also happens after a failed call.
            if (retriever != null) {
                try {
                    retrieverClass.getMethod("release").invoke(retriever);
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_videofolder, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // deletvideo already notifies the adapter; this second notify is guarded against the
            // adapter being null.
            case R.id.menu_delete:
                deletvideo();
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                break;
            case R.id.menu_markall:
                markAll();
                break;
            case R.id.menu_unmarkall:
                unmarkAll();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks the list by index, and i-- after each removal keeps the element that shifted into slot
     * i from being skipped. For example, with [A checked, B checked, C]: A is removed and i goes
     * back to 0, then B is removed the same way, then C is kept.
     */
    void deletvideo() {
        int i = 0;
        try {
            while (i < constant_video_list.arrayList_videosList.size()) {
                // An entry whose file could not be deleted stays in the list.
                if (constant_video_list.arrayList_videosList.get(i).getCheck() == 1 && new File(constant_video_list.arrayList_videosList.get(i).getData()).delete()) {
                    // A media-scan broadcast for the deleted path lets the media store drop its
                    // row, so the next query no longer returns it.
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(constant_video_list.arrayList_videosList.get(i).getData()))));
                    constant_video_list.arrayList_videosList.remove(i);
                    i--;
                }
                i++;
            }
            this.adapter.notifyDataSetChanged();
            Toast.makeText(this, "Video Deleted", Toast.LENGTH_SHORT).show();
            // When nothing is left, the list panel is swapped for the no-video panel.
            if (constant_video_list.arrayList_videosList.size() > 0) {
                this.listLyout.setVisibility(View.VISIBLE);
            } else {
                this.listLyout.setVisibility(View.GONE);
                this.novidLyout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // The exception text is shown to the user in a long toast.
            Toast.makeText(this, "excep  " + e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets every entry's check flag to 1, so the next delete targets all of them.
     */
    void markAll() {
        for (int i = 0; i < constant_video_list.arrayList_videosList.size(); i++) {
            constant_video_list.arrayList_videosList.get(i).setCheck(1);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    void unmarkAll() {
        for (int i = 0; i < constant_video_list.arrayList_videosList.size(); i++) {
            constant_video_list.arrayList_videosList.get(i).setCheck(0);
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clearing the static list on back keeps stale entries from outliving this screen; the next
     * visit requeries.
     */
    public void onBackPressed() {
        constant_video_list.arrayList_videosList.clear();
        super.onBackPressed();
    }
}
