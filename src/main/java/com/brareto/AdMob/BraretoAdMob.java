/*
 * Bridges a Cocos2d-x game's native code to the Google Mobile Ads SDK and the consent SDK through
 * one lazily created instance. init reads a JSON config whose "ads" object maps each ad name to an
 * Android unit id and a type. Later calls by name look that entry up and hand the unit id to the
 * handler registered for the type. Handlers report back by unit id, which is turned back into the
 * name before a native callback is posted. SDK and form work runs on the UI thread, every native
 * callback is posted to the GL thread, and loads, shows and availability checks do nothing useful
 * until init has stored the config.
 */
package com.brareto.AdMob;

import android.app.Activity;
import android.util.Log;

import com.brareto.BraretoPlugin;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraretoAdMob extends BraretoPlugin {
    public static final String TAG = "BraretoAdMob";

    /**
     * Set by setUserId and handed out by getUserId; null until set.
     */
    private String userId;
    /**
     * Every id passed to setTestDevice, in call order; duplicates are kept.
     */
    private List<String> testDevices;
    /**
     * Consent form built by loadFormGDPR; null before the first load and after a load error, which
     * turns showFormGDPR into a no-op.
     */
    private ConsentForm form;
    /**
     * Copied from the config by init and parsed into a URL only when loadFormGDPR runs.
     */
    private String privacyUrl;
    private String publisherId;
    private static BraretoAdMob instance = null;

    /**
     * Ad type from the config to its handler, filled once in the constructor, so a type other than
     * these three keys is rejected by load, show and isAvailable.
     */
    private Map<String, IAdMob> adMobMap;
    /**
     * Reverse of the ads config, unit id to ad name, used to translate handler callbacks; if two
     * names share a unit id, the one put last wins.
     */
    private Map<String, String> adNameByAdUnit;
    /**
     * The "ads" object stored by init; while it is null each public lookup by name returns early.
     */
    private JSONObject adsObj;


    /**
     * Each handler receives this instance; the types a config may name are exactly the three keys
     * registered here.
     */
    private BraretoAdMob() {
        adNameByAdUnit = new HashMap<>();
        adMobMap = new HashMap<>();
        testDevices = new ArrayList<>();
        adMobMap.put("banner", new AdMobBanner(this));
        adMobMap.put("interstitial", new AdMobInterstitial(this));
        adMobMap.put("rewarded_video", new AdMobRewarded(this));
    }

    public static BraretoAdMob getInstance() {
        if (instance == null) instance = new BraretoAdMob();
        return instance;
    }

    /**
     * The advertising id lookup blocks and is rejected on the main thread, so it runs on a new
     * thread; the returned info is not kept, only progress is logged, and every exception is
     * caught and logged.
     */
    public void startGoogleAdvertisingIdRequest(final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("UUID", "before google request");
                    AdvertisingIdClient.getAdvertisingIdInfo(activity);
                    Log.i("UUID", "after google request");
                } catch (IOException e) {
                    Log.w("UUID", "getAdvertisingIdInfo IOException: " + e.getMessage());
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.w("UUID", "GooglePlayServicesNotAvailableException: " + e.getMessage());
                } catch (Exception e) {
                    Log.w("UUID", "GooglePlayServicesException: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Any JSONException ends init as a whole: fields set before the failing step keep their
     * values, and no SDK setup or auto load happens. For example, if the second of three ads lacks
     * "android", the config and the first mapping are stored but init stops there.
     */
    public static void init(String data) {
        try {

            JSONObject obj = new JSONObject(data);
            // getBoolean throws when autoLoad is missing, so the flag is required, as are
            // publisherId, privacyUrl and ads below.
            final boolean autoLoad = obj.getBoolean("autoLoad");

            getInstance().publisherId = obj.getString("publisherId");
            getInstance().privacyUrl = obj.getString("privacyUrl");
            getInstance().adsObj = obj.getJSONObject("ads");

            // names() is null for an empty "ads" object, which configures no ads.
            final JSONArray adNames = getInstance().adsObj.length() == 0 ? new JSONArray() : getInstance().adsObj.names();

            // Every entry must hold an "android" string here; its "type" is checked only later,
            // when the ad is loaded or shown.
            for (int i = 0; i < adNames.length(); i++) {
                String adName = adNames.getString(i);
                String key = getInstance().adsObj.getJSONObject(adName).getString("android");
                getInstance().adNameByAdUnit.put(key, adName);
            }

            // The activity is read only after the config is stored, so loads in either branch
            // below find adsObj set.
            final Cocos2dxActivity activity = getInstance().getActivity();

            // Without an activity there is nothing to run SDK setup on, so ads are auto loaded
            // directly on the calling thread and no adapter data is reported.
            if (activity == null) {
                if (autoLoad) {
                    for (int i = 0; i < adNames.length(); i++) {
                        loadAd(adNames.getString(i));
                    }
                }
                return;
            }


            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Initialization starts on the UI thread; its callback builds one JSON object
                    // per adapter with the state name, latency and description.
                    MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            final JSONArray adapters = new JSONArray();

                            // If a put fails, adapters added before it are still reported.
                            try {
                                for (Map.Entry<String, AdapterStatus> entry : initializationStatus.getAdapterStatusMap().entrySet()) {
                                    String key = entry.getKey();
                                    AdapterStatus status = entry.getValue();
                                    JSONObject obj = new JSONObject();
                                    obj.put("key", key);
                                    obj.put("state", status.getInitializationState().name());
                                    obj.put("latency", status.getLatency());
                                    obj.put("description", status.getDescription());
                                    adapters.put(obj);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.d(TAG, "onInitializationComplete adapter " + adapters.toString());

                            // Auto load and the adapter report wait for initialization to finish
                            // and then run on the GL thread, so in this branch ads are requested
                            // only after the SDK is set up.
                            activity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (autoLoad) {

                                        for (int i = 0; i < adNames.length(); i++) {
                                            try {
                                                loadAd(adNames.getString(i));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    onAdapterData(adapters.toString());
                                }
                            });
                        }
                    });
                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "init", e);
        }
    }

    public static void setGDPR(boolean child) {
    }

    public static void setUserId(String value) {
        getInstance().userId = value;
    }

    /**
     * Each call rebuilds the whole request configuration from the full list, so earlier ids stay
     * in effect; adding the same id twice lists it twice.
     */
    public static void setTestDevice(String id) {
        getInstance().testDevices.add(id);


        RequestConfiguration conf = new RequestConfiguration.Builder().setTestDeviceIds(getInstance().testDevices).build();
        MobileAds.setRequestConfiguration(conf);
    }

    /**
     * Does nothing without an activity. The form is built and loaded on the UI thread, and its
     * outcome reaches native code on the GL thread as onLoadFormGDPRSuccess or
     * onLoadFormGDPRError; a new call replaces any earlier form.
     */
    public static void loadFormGDPR() {

        final Cocos2dxActivity activity = getInstance().getActivity();

        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {


                URL privacyUrl = null;

                // A malformed privacyUrl builds no form and is reported as a load error.
                try {
                    privacyUrl = new URL(getInstance().privacyUrl);
                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFormGDPRError(e.getMessage());
                        }
                    });
                    return;
                }

                // The listener overrides only the loaded and error callbacks, so opening, closing
                // and the user's choice are not reported from here.
                getInstance().form = new ConsentForm.Builder(activity, privacyUrl)
                        .withListener(new ConsentFormListener() {
                            @Override
                            public void onConsentFormLoaded() {
                                activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onLoadFormGDPRSuccess();
                                    }
                                });
                            }

                            @Override
                            public void onConsentFormError(final String errorDescription) {

                                activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onLoadFormGDPRError(errorDescription);
                                    }
                                });

                                // Clearing the form keeps showFormGDPR from showing one that
                                // failed to load.
                                getInstance().form = null;
                            }
                        })
                        .withPersonalizedAdsOption()
                        .withNonPersonalizedAdsOption()
                        .withAdFreeOption()
                        .build();

                // The outcome of loading arrives through the listener above.
                getInstance().form.load();
            }
        });
    }

    /**
     * Does not check that the form finished loading: the field is set as soon as loadFormGDPR
     * builds the form, before the load outcome is known.
     */
    public static void showFormGDPR() {

        final Cocos2dxActivity activity = getInstance().getActivity();

        if (activity == null)
            return;

        if (getInstance().form == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A load error may have cleared the form since the check above.
                if (getInstance().form == null || getInstance().form.isShowing())
                    return;

                getInstance().form.show();
            }
        });

    }

    /**
     * Plain load, without the failure flag that showAd sets after a failed show.
     */
    public static void loadAd(String name) {
        loadAd(name, false);
    }

    /**
     * Looks up the named entry and passes its unit id and isFail to the handler for its type. A
     * name missing from the config makes getJSONObject throw, which is logged here; a missing
     * "android" or "type" takes the same path.
     */
    public static void loadAd(final String name, final boolean isFail) {
        try {

            if (getInstance().adsObj == null) {
                return;
            }

            final JSONObject adObj = getInstance().adsObj.getJSONObject(name);

            if (adObj == null) {
                return;
            }

            final String key = adObj.getString("android");
            final String type = adObj.getString("type");

            IAdMob adMob = getInstance().adMobMap.get(type);

            if (adMob == null) {
                Log.e(TAG, "loadAd not define adName " + name + " type: " + type);
                return;
            }

            adMob.loadAd(key, isFail);

        } catch (JSONException e) {
            Log.e(TAG, "loadAd " + name, e);
        }


    }

    /**
     * Returns false before init, and for an unknown name, an unknown type, or a failed show. A
     * failed show triggers a reload with isFail set.
     */
    public static boolean showAd(String name) {

        try {

            // Calls made before init has stored the ads config return false.
            if (getInstance().adsObj == null) {
                return false;
            }

            final JSONObject adObj = getInstance().adsObj.getJSONObject(name);

            if (adObj == null) {
                return false;
            }

            final String key = adObj.getString("android");
            final String type = adObj.getString("type");

            IAdMob adMob = getInstance().adMobMap.get(type);

            if (adMob == null) {
                Log.e(TAG, "showAd not define adName " + name + " type: " + type);
                return false;
            }

            boolean result = adMob.showAd(key);
            if (!result) loadAd(name, true);
            return result;

        } catch (JSONException e) {
            Log.e(TAG, "showAd " + name, e);
            return false;
        }

    }

    /**
     * Reports readiness of the configured unit id. A call before init, an unknown name or an
     * unknown type yields false.
     */
    public static boolean isAvailable(String name) {

        try {

            if (getInstance().adsObj == null) {
                return false;
            }

            final JSONObject adObj = getInstance().adsObj.getJSONObject(name);

            if (adObj == null) {
                return false;
            }

            final String key = adObj.getString("android");
            final String type = adObj.getString("type");


            IAdMob adMob = getInstance().adMobMap.get(type);

            if (adMob == null) {
                Log.e(TAG, "isAvailable not define adName " + name + " type: " + type);
                return false;
            }

            // Availability is asked by unit id, so two names sharing one unit id report the same
            // state.
            return adMob.isAvailable(key);

        } catch (JSONException e) {
            Log.e(TAG, "isAvailable " + name, e);
            return false;
        }

    }

    /**
     * The engine passes the string "undefined" when no name is given, and that becomes null for
     * the banner. The banner keys its views by ad unit id, so a configured name is turned into its
     * unit id.
     */
    public static void setBannerVisible(boolean visible, String name) {
        // optJSONObject gives null for an unconfigured name, which is then used as the unit id
        // itself, and optString gives "" when "android" is absent. For example, "top" configured
        // with android "X" becomes "X", an unconfigured "X" stays "X", and "undefined" becomes
        // null whatever the config holds.
        JSONObject adObj = getInstance().adsObj == null ? null : getInstance().adsObj.optJSONObject(name);
        String unitId = adObj == null ? name : adObj.optString("android");
        ((AdMobBanner) getInstance().adMobMap.get("banner")).setBannerVisible(visible, name.equals("undefined") ? null : unitId);
    }

    /**
     * Callers treat a null result as no activity and skip their work.
     */
    Cocos2dxActivity getActivity(){
        return (Cocos2dxActivity) Cocos2dxActivity.getContext();
    }

    /**
     * A unit id missing from the config comes back as "unknown " plus the id, so its callbacks
     * still reach native code.
     */
    private String getAdNameByAdUnitId(String id) {
        String name = adNameByAdUnit.get(id);

        if (name == null)
            return "unknown " + id;

        return name;
    }

    String getUserId() {
        return this.userId;
    }

    /**
     * Like the other event methods, translates the unit id on the calling thread and posts the
     * native callback to the GL thread; with no activity the event is dropped.
     */
    void notifyLoadSuccess(String id) {
        final Cocos2dxActivity activity = getActivity();

        if (activity == null)
            return;

        final String name = getAdNameByAdUnitId(id);

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onLoadAdsSuccess(name);
            }
        });
    }

    void notifyLoadError(String id, int code) {
        final Cocos2dxActivity activity = getActivity();

        if (activity == null)
            return;

        final String name = getAdNameByAdUnitId(id);
        // Codes 0 to 3 become the enum's text, e.g. 3 gives "3: ERROR_CODE_NO_FILL-" and its
        // message; any other code, e.g. 9, gives "error : 9".
        eLoadAdErrorCode errCode = eLoadAdErrorCode.fromValue(code);

        final String msg = errCode == null ? "error : " + code : errCode.toString();

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onLoadAdsError(name, msg);
            }
        });
    }

    void notifyRewarded(String id) {
        final Cocos2dxActivity activity = getActivity();

        if (activity == null)
            return;

        final String name = getAdNameByAdUnitId(id);

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onRewarded(name);
            }
        });
    }

    void notifyAdClosed(String id) {
        final Cocos2dxActivity activity = getActivity();

        if (activity == null)
            return;

        final String name = getAdNameByAdUnitId(id);

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAdsClose(name);
            }
        });
    }

    void notifyAdLeftApplication(String id) {
        final Cocos2dxActivity activity = getActivity();

        if (activity == null)
            return;

        final String name = getAdNameByAdUnitId(id);

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAdLeftApplication(name);
            }
        });
    }

    /**
     * Same translation and GL-thread posting as the notify methods.
     */
    public void adOpened(String id) {
        final Cocos2dxActivity activity = getActivity();

        if (activity == null)
            return;

        final String name = getAdNameByAdUnitId(id);

        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onAdOpened(name);
            }
        });
    }

    /**
     * Implemented in native code through JNI; this class calls each of them only from a runnable
     * posted to the GL thread.
     */
    public static native void onLoadAdsError(String name, String code);
    public static native void onLoadAdsSuccess(String name);
    public static native void onAdsClose(String name);
    public static native void onAdOpened(String name);
    public static native void onAdLeftApplication(String name);
    public static native void onAdapterData(String data);
    public static native void onLoadFormGDPRError(String error);
    public static native void onLoadFormGDPRSuccess();
    public static native void onRewarded(String name);
}
