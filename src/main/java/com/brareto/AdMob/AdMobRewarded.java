/*
 * Loads and shows rewarded ads keyed by ad unit id and reports the reward back to the game. loadAd
 * creates a new RewardedAd on the UI thread, attaches server-side verification when BraretoAdMob
 * has a user id, and stores the ad in adByUnitId once it loads. showAd removes the stored ad and
 * posts show with a callback. That callback forwards open and close events, sends the reward
 * notice to the Cocos2d-x GL thread, and logs show failures before reporting them as load errors.
 * Each stored ad can be shown once, and a new loadAd is needed before the next one.
 */
package com.brareto.AdMob;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

// REWARDED
public class AdMobRewarded implements IAdMob {
    /**
     * A ConcurrentHashMap rejects null keys, so a null adUnitId throws NullPointerException in
     * isAvailable, showAd and the load callbacks.
     */
    private Map<String, RewardedAd> adByUnitId = new ConcurrentHashMap<>();
    private final BraretoAdMob braretoAdMob;

    public AdMobRewarded(BraretoAdMob braretoAdMob)
    {
        this.braretoAdMob = braretoAdMob;
    }

    @Override
    public void loadAd(final String adUnitId, final boolean show)
    {
        final Cocos2dxActivity activity = braretoAdMob.getActivity();
        if(activity == null)
        {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every call builds a fresh ad with no check for a stored one, so a later
                // successful load replaces the ad already kept for that id.
                final RewardedAd ad = new RewardedAd(activity,adUnitId );
                // Verification options are set only when a user id exists; the custom data is a
                // fixed string.
                if(braretoAdMob.getUserId() != null)
                {
                    ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                            .setCustomData("AD_MOB")
                            .setUserId(braretoAdMob.getUserId())
                            .build();
                    ad.setServerSideVerificationOptions(options);
                }

                RewardedAdLoadCallback callback = new RewardedAdLoadCallback()
                {
                    @Override
                    public void onRewardedAdLoaded()
                    {
                        // Only a finished load makes the id available; with show true showAd runs
                        // immediately from this callback.
                        adByUnitId.put(adUnitId,ad);
                        braretoAdMob.notifyLoadSuccess(adUnitId);
                        if(show)
                            showAd(adUnitId);
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(int errorCode)
                    {
                        // After a failure no ad remains for the id, so isAvailable returns false.
                        adByUnitId.remove(adUnitId);
                        braretoAdMob.notifyLoadError(adUnitId, errorCode);
                    }
                };

                AdRequest adRequest = new AdRequest.Builder().build();
                ad.loadAd(adRequest, callback);
            }
        });
    }

    @Override
    public boolean showAd(final String adUnitId)
    {
        final Cocos2dxActivity activity = braretoAdMob.getActivity();
        if(activity == null)
        {
            return false;
        }
        // The activity is checked before availability. If either check fails, false is returned
        // and the map is left as it was.
        if (!isAvailable(adUnitId)) {
            return false;
        }
        final RewardedAd rewardedAd = adByUnitId.get(adUnitId);
        if (rewardedAd == null) {
            return false;
        }

        // The entry is removed before show is posted, so the ad is consumed even if it fails to
        // show, and a repeated showAd cannot show it twice. A RewardedAd is single-use.
        adByUnitId.remove(adUnitId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show needs the activity to display the full-screen ad.
                rewardedAd.show(activity, new RewardedAdCallback() {
                    @Override
                    public void onRewardedAdOpened() {
                        // showAd has already removed this ad's entry, so these removes only drop
                        // an ad that a later loadAd stored for the same id in the meantime.
                        adByUnitId.remove(adUnitId);
                        braretoAdMob.adOpened(adUnitId);
                    }

                    @Override
                    public void onRewardedAdClosed() {
                        adByUnitId.remove(adUnitId);
                        braretoAdMob.notifyAdClosed(adUnitId);
                    }

                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        adByUnitId.remove(adUnitId);
                        // The reward notice is handed to the Cocos2d-x GL thread, while the open
                        // and close notices are called directly from this callback.
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                braretoAdMob.notifyRewarded(adUnitId);
                            }
                        });

                    }
                    @Override
                    public void onRewardedAdFailedToShow(int errorCode) {
                        // fromValue returns null for unknown codes, so the log falls back to the
                        // raw number. For example, 3 logs "3: ERROR_CODE_APP_NOT_FOREGROUND-The ad
                        // can not be shown when the app is not in foreground.", and 7 logs
                        // "errorCode: 7".
                        eShowAdErrorCode showAdErrorCode = eShowAdErrorCode.fromValue(errorCode);
                        Log.d(BraretoAdMob.TAG, "onRewardedAdFailedToShow " + ((showAdErrorCode == null) ? "errorCode: " + errorCode : showAdErrorCode.toString()));
                        // A show failure is reported through the same load-error notice as a
                        // failed load, with the raw code.
                        braretoAdMob.notifyLoadError(adUnitId, errorCode);
                    }
                });
            }
        });
        return true;
    }

    @Override
    public boolean isAvailable(String adUnitId)
    {
        return adByUnitId.get(adUnitId) != null;
    }

    /**
     * Used only to turn a show-failure code into readable log text; fromValue scans the constants
     * for a matching value.
     */
    private enum eShowAdErrorCode
    {
        ERROR_CODE_INTERNAL_ERROR(0,"Something happened internally"),
        ERROR_CODE_AD_REUSED(1,"The rewarded ad has already been shown. RewardedAd objects are one-time use objects and can only be shown once. Instantiate and load a new RewardedAd to display a new ad"),
        ERROR_CODE_NOT_READY(2,"The ad has not been successfully loaded"),
        ERROR_CODE_APP_NOT_FOREGROUND(3,"The ad can not be shown when the app is not in foreground.");

        private final int value;
        private final String msg;
        eShowAdErrorCode(int value,String msg)
        {
            this.value  = value;
            this.msg = msg;

        }

        public static eShowAdErrorCode fromValue(int value)
        {
            for(eShowAdErrorCode v : values())
            {
                if(v.value == value)
                {
                    return v;
                }
            }
            return null;
        }

        @Override
        @NonNull
        public String toString()
        {
            // Gives the form value, then ": ", then the constant name, then "-" and the message.
            return value+ ": " + name() + "-"+msg;
        }
    };
}
