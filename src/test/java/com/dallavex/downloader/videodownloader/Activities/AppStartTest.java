/*
 * Robolectric tests for the app's first screens: the launcher activity, the splash handing over to
 * MainScreen while AdsManager requests an interstitial, the main screen's two buttons, and the
 * help page with its banner. startApp is also used by the browser tests, which need a MainScreen
 * reached through the splash with AdsManager already set up.
 */
package com.dallavex.downloader.videodownloader.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dallavex.downloader.videodownloader.R;
import com.dallavex.downloader.videodownloader.helpers.AdsManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Launches the manifest's MAIN/LAUNCHER activity as a launcher would. */
    static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dallavex.downloader.videodownloader");
        // The launch intent names its activity only by class name, so the class is loaded by
        // reflection; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible, as a
        // real launch would.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    /**
     * Reads a private field of the AdsManager.instance() singleton by reflection; a renamed field
     * makes getDeclaredField throw NoSuchFieldException.
     */
    static Object adsManagerField(String name) throws Exception {
        Field field = AdsManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(AdsManager.instance());
    }

    /**
     * Starts the app and waits, idling the main looper, until the splash has opened the main
     * screen and MobileAds' init listener has requested the interstitial (about 9 s offline; at most 30 s here).
     */
    static Intent startAndWait(Activity splash) throws Exception {
        Intent next = null;
        // 300 rounds of 100 ms cap the wait at about 30 s. The loop stops early only once the
        // started activity is caught and the interstitial field is non-null.
        for (int i = 0; i < 300 && (next == null || adsManagerField("mInterstitialAd") == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes the intent it returns, so it is asked only while none
            // has been caught yet.
            if (next == null) {
                next = shadowOf(splash).getNextStartedActivity();
            }
            // A real sleep, not just idling, lets background threads such as the ads SDK's
            // initialization make progress between idles.
            Thread.sleep(100);
        }
        // May be null if the splash started nothing within the cap.
        return next;
    }

    static MainScreen startApp() throws Exception {
        return Robolectric.buildActivity(MainScreen.class, startAndWait(launch())).setup().get();
    }

    @Test
    public void launcherShowsSplashThenMainScreenAndRequestsInterstitial() throws Exception {
        Activity splash = launch();
        assertEquals(splashActivity.class, splash.getClass());
        // Back on the splash must be ignored: the activity keeps running and keeps its content
        // view.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        assertNotNull(shadowOf(splash).getContentView());

        Intent next = startAndWait(splash);
        assertEquals(MainScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The splash itself must be the context AdsManager holds, which shows the splash is what
        // set it up.
        assertSame(splash, adsManagerField("context"));
        assertEquals("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                ((PublisherInterstitialAd) adsManagerField("mInterstitialAd")).getAdUnitId());
    }

    @Test
    public void mainScreenButtonsOpenBrowserAndHelp() {
        // Built directly rather than through the splash, so this test does not wait on the ads
        // SDK.
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        main.findViewById(R.id.browser_button).performClick();
        // Each click queues one started intent and getNextStartedActivity pops them in order, so
        // the second check sees the help intent.
        assertEquals(vimeoBrowserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.help_button).performClick();
        assertEquals(helpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpShowsBundledPageAndLoadsBanner() throws Exception {
        helpActivity help = Robolectric.buildActivity(helpActivity.class).setup().get();
        WebView webView = help.findViewById(R.id.webView1);
        // Robolectric's WebView only records URLs, so the asset is also opened to show that the
        // bundled page exists and is not empty.
        assertEquals("file:///android_asset/help.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        try (InputStream page = help.getAssets().open("help.html")) {
            assertTrue(page.read() != -1);
        }
        assertTrue(((AdView) help.findViewById(R.id.adview)).isLoading());
    }
}
