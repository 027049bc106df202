/*
 * Splash screen that starts the Mobile Ads SDK and, on its own timer, moves on to MainScreen. Ad
 * setup and the timer run independently. Once the SDK reports it is initialized, the callback
 * hands this activity to the AdsManager singleton and calls admob_intrstl. Separately, a
 * background thread waits about five seconds, opens MainScreen and finishes the splash. This
 * happens whether or not the ad callback has fired.
 */
package com.dallavex.downloader.videodownloader.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavex.downloader.videodownloader.R;
import com.dallavex.downloader.videodownloader.helpers.AdsManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class splashActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // The callback runs only after the SDK finishes initializing. AdsManager is given this
        // activity as its context before admob_intrstl is called.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                AdsManager.instance().setContext(splashActivity.this);
                AdsManager.instance().admob_intrstl();
            }
        });
        // The wait runs on a plain thread so the UI thread stays free to draw the splash layout.
        new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    // Sleeps 100 ms at a time until 5000 ms have passed, which is 50 steps. An
                    // interrupt skips the rest of the wait and falls through to the normal
                    // navigation below.
                    while (waited < 5000) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // an interrupted wait still goes on to the main screen
                } catch (Throwable th) {
                    // When an unexpected error escapes the wait, MainScreen is still opened and
                    // the splash still finishes before the error is rethrown.
                    splashActivity.this.startActivity(new Intent(splashActivity.this.getApplicationContext(), MainScreen.class));
                    splashActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                        }
                    });
                    splashActivity.this.finish();
                    throw th;
                }
                // This is the normal path. MainScreen is started from the application context, and
                // finish() removes the splash from the back stack.
                splashActivity.this.startActivity(new Intent(splashActivity.this.getApplicationContext(), MainScreen.class));
                splashActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
                splashActivity.this.finish();
            }
        }.start();
    }

    /**
     * With no call to super, the back button is ignored while the splash is shown.
     */
    public void onBackPressed() {
    }
}
