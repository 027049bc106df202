/*
 * An activity that adds no behavior to AppCompatActivity.
 */
package com.dallavex.downloader.videodownloader.Activities;

import androidx.appcompat.app.AppCompatActivity;

public class tiktokActivity extends AppCompatActivity {
}
