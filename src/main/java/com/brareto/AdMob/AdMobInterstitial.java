/*
 * Loads and shows full-screen interstitial ads keyed by ad unit id. loadAd posts creation to the
 * UI thread, and the listener stores the ad in adByUnitId once it loads. The listener also passes
 * load, open, close and leave-app events to BraretoAdMob. showAd takes the stored ad out of the
 * map before posting show, so a loaded ad is shown at most once through this class. A new loadAd
 * is needed before the next show, and the map entry is also cleared on load failure, open and
 * close.
 */
package com.brareto.AdMob;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

// INTERSTITIAL
public class AdMobInterstitial implements IAdMob {
    /**
     * Holds at most one loaded, unshown ad per unit id; isAvailable and showAd read only this map.
     */
    private Map<String, InterstitialAd> adByUnitId = new HashMap<>();
    private final BraretoAdMob braretoAdMob;

    public AdMobInterstitial(BraretoAdMob braretoAdMob)
    {
        this.braretoAdMob = braretoAdMob;
    }

    @Override
    public void loadAd(String adUnitId, boolean show)
    {
        final Cocos2dxActivity activity = braretoAdMob.getActivity();
        if(activity == null)
        {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A loaded ad that has not been shown makes a new load for the same id do nothing.
                // A load still in progress has no entry yet, so it does not block another one.
                if (adByUnitId.containsKey(adUnitId)) {
                    return;
                }
                else
                    {
                    final InterstitialAd ad = new InterstitialAd(braretoAdMob.getActivity());
                    ad.setAdUnitId(adUnitId);

                    ad.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            adByUnitId.put(adUnitId, ad);
                            braretoAdMob.notifyLoadSuccess(adUnitId);
                            // With show true the ad is displayed as soon as it loads; showAd,
                            // called here on the UI thread, still posts show as a separate
                            // runnable.
                            if (show)
                                showAd(adUnitId);
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Keeps the id unavailable after a failure, so the next loadAd for it
                            // is not skipped by the check above.
                            adByUnitId.remove(adUnitId);
                            braretoAdMob.notifyLoadError(adUnitId, errorCode);
                        }

                        @Override
                        public void onAdClosed() {
                            // Clearing on close lets a later loadAd for this id go ahead.
                            adByUnitId.remove(adUnitId);
                            braretoAdMob.notifyAdClosed(adUnitId);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            braretoAdMob.notifyAdLeftApplication(adUnitId);
                        }

                        @Override
                        public void onAdOpened() {
                            // Clearing on open means the ad counts as used however it was shown.
                            adByUnitId.remove(adUnitId);
                            braretoAdMob.adOpened(adUnitId);
                        }
                    });

                    AdRequest adRequest = new AdRequest.Builder().build();
                    ad.loadAd(adRequest);
                }
            }
        });
    }

    @Override
    public boolean showAd(final String adUnitId)
    {
        if (!isAvailable(adUnitId)) {
            return false;
        }

        final InterstitialAd ad = adByUnitId.get(adUnitId);
        if (ad == null) {
            return false;
        }
        final Cocos2dxActivity activity = braretoAdMob.getActivity();
        if(activity == null)
        {
            return false;
        }

        // Removal runs before show is posted so that a repeated showAd cannot show the same
        // single-use ad twice.
        adByUnitId.remove(adUnitId);
        // show is posted to the UI thread, so true means only that the show was queued, not that
        // the ad appeared.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ad.show();
            }
        });
        return true;
    }

    @Override
    public boolean isAvailable(String adUnitId)
    {
        // True only for an ad that loaded and has not been taken by showAd or cleared by a
        // listener event.
        return adByUnitId.get(adUnitId) != null;
    }

    private enum eShowAdErrorCode
    {
        ERROR_CODE_INTERNAL_ERROR(0,"Something happened internally; for instance, an invalid response was received from the ad server"),
        ERROR_CODE_INVALID_REQUEST(1,"The ad request was invalid; for instance, the ad unit ID was incorrect"),
        ERROR_CODE_NETWORK_ERROR(2,"The ad request was unsuccessful due to network connectivity"),
        ERROR_CODE_NO_FILL(3,"The ad request was successful, but no ad was returned due to lack of ad inventory.");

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
            return value+ ": " + name() + "-"+msg;
        }
    };
}
