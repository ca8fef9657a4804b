package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's interstitial. show() opens the ad, and the user closes
 * it at once; an ad shows once.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No unit-id check; the SDK throws IllegalStateException when none is set.
     */
    public void loadAd(AdRequest request) {
        StandInAdServer.request(adUnitId, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                adListener.onAdLoaded();
            }
        }, adListener::onAdFailedToLoad);
    }

    public void show() {
        if (!loaded) {
            Log.w("InterstitialAd", "The interstitial has not loaded.");
            return;
        }
        loaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
