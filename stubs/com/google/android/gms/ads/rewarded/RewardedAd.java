package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInAdServer;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded ad. show() opens the ad, the user earns the
 * reward and closes it; an ad shows once, and a second show fails with code 1. There is no ad
 * server to call back, so the server-side verification that the reward would get is logged.
 */
public class RewardedAd {
    private static final String TAG = "RewardedAd";
    private static final int ERROR_CODE_AD_REUSED = 1;
    private static final int ERROR_CODE_NOT_READY = 2;

    private final String adUnitId;
    private ServerSideVerificationOptions options;
    private boolean loaded;
    private boolean shown;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        StandInAdServer.request(adUnitId, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        }, callback::onRewardedAdFailedToLoad);
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (shown || !loaded) {
            callback.onRewardedAdFailedToShow(shown ? ERROR_CODE_AD_REUSED : ERROR_CODE_NOT_READY);
            return;
        }
        shown = true;
        callback.onRewardedAdOpened();
        if (options != null) {
            Log.i(TAG, "server-side verification: userId=" + options.getUserId()
                    + ", customData=" + options.getCustomData());
        }
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
