/*
 * Shows banner ads pinned to the top of the screen, one per ad unit id. loadAd builds an AdView on
 * the UI thread and wraps it in its own full-screen LinearLayout over the activity's content. Any
 * earlier banner for that id is removed and destroyed, and the new one starts loading while
 * hidden. adByUnitId lists banners that have loaded and are not yet shown, opened or closed, and
 * isAvailable and showAd read only that map. viewByUnitId lets setBannerVisible reach every
 * attached banner. showAd only makes the banner visible and drops its id from the available map,
 * and listener events are passed to BraretoAdMob.
 */
package com.brareto.AdMob;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

// BANNER
public class AdMobBanner implements IAdMob {
    /**
     * Filled only by onAdLoaded and emptied by showAd, onAdOpened and onAdClosed, so an entry
     * means a banner that loaded and has not been used yet.
     */
    private Map<String,AdView> adByUnitId = new HashMap<>();
    // The last view added for each unit id, shown or not.
    private Map<String,AdView> viewByUnitId = new HashMap<>();
    /**
     * Supplies the activity and receives every load and ad event; each method here returns early
     * when it has no activity.
     */
    private final BraretoAdMob braretoAdMob;

    public AdMobBanner(BraretoAdMob braretoAdMob)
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
        // View creation and attachment must happen on the UI thread, so all of it is posted and
        // loadAd returns before any view exists.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(adUnitId);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Only a successful load makes the id available; with show true the banner
                        // becomes visible at once through showAd.
                        adByUnitId.put(adUnitId,adView);
                        braretoAdMob.notifyLoadSuccess(adUnitId);
                        if(show)
                            showAd(adUnitId);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        braretoAdMob.notifyLoadError(adUnitId, errorCode);
                    }

                    @Override
                    public void onAdOpened() {adByUnitId.remove(adUnitId); braretoAdMob.adOpened(adUnitId);}

                    @Override
                    public void onAdClosed() { adByUnitId.remove(adUnitId); braretoAdMob.notifyAdClosed(adUnitId); }

                    @Override
                    public void onAdLeftApplication() {braretoAdMob.notifyAdLeftApplication(adUnitId);}
                });

                // Full width, natural height, so the banner spans the top edge of its wrapper.
                adView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                LinearLayout layout = new LinearLayout(activity);
                layout.addView(adView);
                layout.setGravity(Gravity.TOP);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                // Each load adds a new full-screen layout to the activity, in place of the one
                // that an earlier load of the same unit id added.
                activity.addContentView(layout, params);
                // put returns the view this id held before. That view's parent is its wrapper
                // LinearLayout, and the wrapper's parent is the container addContentView used, so
                // the whole wrapper is detached. The new layout is already added when the old one
                // goes, and destroy then releases the old AdView.
                AdView oldView = viewByUnitId.put(adUnitId, adView);
                if(oldView != null)
                {
                    ((ViewGroup) oldView.getParent().getParent()).removeView((View) oldView.getParent());
                    oldView.destroy();
                }

                final AdRequest adRequest = new AdRequest.Builder().build();
                // Stays hidden until showAd makes it visible
                adView.setVisibility(View.INVISIBLE);
                // The outcome arrives in the listener above; nothing is shown until onAdLoaded,
                // with show true, or a later showAd.
                adView.loadAd(adRequest);
            }
        });
    }

    @Override
    public boolean showAd(String unitId)
    {
        // Fails for ids with no loaded, unused banner; the null check below tests the same map
        // again.
        if(!isAvailable(unitId))
        {
            return false;
        }
        final AdView view = adByUnitId.get(unitId);
        if(view == null)
        {
            return false;
        }

        Cocos2dxActivity activity = braretoAdMob.getActivity();
        if(activity == null)
        {
            return false;
        }
        setBannerVisible(true,unitId);
        // Removal happens before the queued UI runnable runs. That is fine, because the runnable
        // holds its own reference to the view, and setBannerVisible can still hide it.
        adByUnitId.remove(unitId);
        return true;
    }

    @Override
    public boolean isAvailable(String unitId)
    {
        // True only between onAdLoaded and the first showAd, onAdOpened or onAdClosed for that id.
        return adByUnitId.get(unitId) != null;
    }

    /**
     * A null unitId applies the change to every banner, shown or not.
     */
    public void setBannerVisible(final boolean visible, String unitId) {
        // Recurses once per attached id, and each call posts its own UI runnable. With two
        // banners, setBannerVisible(false, null) posts two hides.
        if(unitId == null)
        {
            for(String id : viewByUnitId.keySet())
            {
                setBannerVisible(visible,id);
            }
            return;
        }
        final AdView view = viewByUnitId.get(unitId);
        if(view == null)
        {
            // Ids that never started a load are ignored.
            return;
        }

        final Cocos2dxActivity activity = braretoAdMob.getActivity();
        if(activity == null)
        {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // INVISIBLE hides the banner but keeps its space in the layout, unlike GONE.
                int visibility = visible ? View.VISIBLE : View.INVISIBLE;
                view.setVisibility(visibility);
            }
        });
    }
}
