/*
 * Inflates the main layout and gives each of its two buttons an anonymous click listener. Each
 * listener builds an explicit Intent that names its target activity class and starts it. Neither
 * listener passes extras or finishes this screen.
 */
package com.dallavex.downloader.videodownloader.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavex.downloader.videodownloader.R;

/**
 * Opened by the splash. One button opens the vimeo browser, the other the help page.
 */
public class MainScreen extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null and
        // setOnClickListener throws.
        setContentView(R.layout.activity_main_screen);
        findViewById(R.id.browser_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainScreen.this, vimeoBrowserActivity.class));
            }
        });
        findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainScreen.this, helpActivity.class));
            }
        });
    }
}
