/*
 * Plays one video with playback controls, starting as soon as the screen is created. The path
 * comes only from the static videoUrl, never from the starting intent, so whichever value was
 * stored last before onCreate is the one that plays.
 */
package com.dallavex.downloader.videodownloader.Activities;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavex.downloader.videodownloader.R;

/**
 * Plays the file at videoUrl, which the caller sets before starting this activity.
 */
public class playVideoActivity extends AppCompatActivity {
    public static String videoUrl;
    VideoView videoView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        this.videoView = (VideoView) findViewById(R.id.video_view);
        this.videoView.setMediaController(new MediaController(this));
        this.videoView.setVideoPath(videoUrl);
        this.videoView.start();
    }
}
