/*
 * Singleton that loads and shows interstitial ads through the Google Play Services publisher ad
 * classes. Callers must call setContext, then admob_intrstl to create and load the ad, before
 * showAdmobInterstitalAds. The ad object and counter are static and shared. Closing an ad starts a
 * fresh load.
 */
package com.dallavex.downloader.videodownloader.helpers;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class AdsManager {

    private static AdsManager ourInstance = new AdsManager();

    static PublisherInterstitialAd mInterstitialAd;

    Context context;

    private String admob_intr_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Starting at 1, the first show call reaches 2 and shows; after the reset to 0, every second
     * call shows.
     */
    public static int ad_count = 1;


    public static AdsManager instance(){
        return ourInstance;
    }

    public void setContext(Context context){
        this.context = context;
    }

    // Shows the interstitial on every second call, if one is loaded
    public void showAdmobInterstitalAds(){
        ad_count++;
        if(ad_count==2){
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            ad_count = 0;
        }
    }


    public void admob_intrstl() {
        mInterstitialAd = new PublisherInterstitialAd(context);
        mInterstitialAd.setAdUnitId(admob_intr_id);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        final AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Builds a new ad object each time, so the next show uses a freshly loaded ad.
                reload_interstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
    }


    public void reload_interstitial() {
        admob_intrstl();
    }

}
