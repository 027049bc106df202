/*
 * Shows the help page bundled in the app's assets in a WebView with JavaScript turned on, and
 * loads a banner ad under it.
 */
package com.dallavex.downloader.videodownloader.Activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavex.downloader.videodownloader.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class helpActivity extends AppCompatActivity {
    WebView wbView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        this.wbView = (WebView) findViewById(R.id.webView1);
        // JavaScript is enabled before loadUrl so that any scripts in help.html run when the page
        // loads.
        this.wbView.getSettings().setJavaScriptEnabled(true);
        this.wbView.loadUrl("file:///android_asset/help.html");
        ((AdView) findViewById(R.id.adview)).loadAd(new AdRequest.Builder().build());
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
}
