/*
 * Robolectric tests of the AdMob bridge as the engine sees it. Each test starts AppActivity
 * through NativeCalls, calls BraretoAdMob's static methods and checks three things: the native
 * callbacks recorded in CALLS, the views in the activity and the SDK's state. The config names
 * four ads: banner, interstitial and rewarded video with working unit ids, plus broken with an
 * invalid one. The init helper waits for the adapter report and clears CALLS, so assertions see
 * only the test's own calls. idle runs the tasks queued on the main looper before a check.
 */
package brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense;

import static brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense.NativeCalls.CALLS;
import static brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense.NativeCalls.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brareto.AdMob.AdMobFormGDPR;
import com.brareto.AdMob.BraretoAdMob;
import com.brareto.AdMob.eLoadAdErrorCode;
import com.google.ads.consent.ConsentForm;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BraretoAdMobTest {
    private static final String BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";

    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        activity = NativeCalls.startApp();
    }

    /**
     * autoLoad and privacyUrl are the two settings the tests vary. broken has the interstitial
     * type with an id the SDK rejects, which gives the load error checked in
     * loadErrorsNameTheAdAndTheCode.
     */
    private static String config(boolean autoLoad, String privacyUrl) throws Exception {
        JSONObject ads = new JSONObject()
                .put("banner", new JSONObject().put("android", BANNER_ID).put("type", "banner"))
                .put("inter", new JSONObject().put("android", INTERSTITIAL_ID).put("type", "interstitial"))
                .put("reward", new JSONObject().put("android", REWARDED_ID).put("type", "rewarded_video"))
                .put("broken", new JSONObject().put("android", "not-an-ad-unit").put("type", "interstitial"));
        return new JSONObject().put("autoLoad", autoLoad).put("publisherId", "pub-3940256099942544")
                .put("privacyUrl", privacyUrl).put("ads", ads).toString();
    }

    /** Initializes the SDK through init and forgets the calls that it made. */
    private static void init(String privacyUrl) throws Exception {
        BraretoAdMob.init(config(false, privacyUrl));
        await("onAdapterData");
        CALLS.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for the first AdView; returns null when there is none.
     */
    private static AdView findAdView(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findAdView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void initReportsAdaptersAndAutoLoadsEveryAd() throws Exception {
        BraretoAdMob.init(config(true, "https://example.com/privacy"));

        // The adapter report must contain a READY state.
        String adapters = await("onAdapterData");
        assertTrue(adapters, adapters.contains("\"state\":\"READY\""));
        // Once the looper drains, all three valid ads must have loaded without any loadAd call;
        // broken is not checked.
        idle();
        assertTrue(CALLS.containsAll(Arrays.asList("onLoadAdsSuccess[banner]", "onLoadAdsSuccess[inter]",
                "onLoadAdsSuccess[reward]")));
    }

    @Test
    public void initWithoutAKeyStartsNothing() throws Exception {
        JSONObject config = new JSONObject(config(true, "https://example.com/privacy"));
        // Removing privacyUrl makes init start nothing, so even an explicit loadAd afterwards
        // records no callback at all.
        config.remove("privacyUrl");
        BraretoAdMob.init(config.toString());
        BraretoAdMob.loadAd("banner");
        idle();

        assertEquals("[]", CALLS.toString());
    }

    @Test
    public void bannerLoadsShowsAndLeavesTheAppOnClick() throws Exception {
        init("https://example.com/privacy");
        BraretoAdMob.loadAd("banner");
        await("onLoadAdsSuccess[banner]");
        // The banner is in the decor view once loaded, and it stays invisible until asked to show.
        AdView banner = findAdView(activity.getWindow().getDecorView());
        assertTrue(BraretoAdMob.isAvailable("banner"));
        assertEquals(View.INVISIBLE, banner.getVisibility());

        BraretoAdMob.setBannerVisible(true, "banner");
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The name "undefined" still hides this banner, so hiding does not depend on the banner's
        // own name.
        BraretoAdMob.setBannerVisible(false, "undefined");
        assertEquals(View.INVISIBLE, banner.getVisibility());

        assertTrue(BraretoAdMob.showAd("banner"));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A click records opening and then leaving the app, after the load callback.
        banner.performClick();
        assertEquals(Arrays.asList("onLoadAdsSuccess[banner]", "onAdOpened[banner]", "onAdLeftApplication[banner]"),
                CALLS);
    }

    @Test
    public void reloadingABannerReplacesTheOneThatWasShown() throws Exception {
        init("https://example.com/privacy");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Counting content's children before and after shows that the second load replaces the
        // shown banner: one extra view, not two.
        int views = content.getChildCount();
        BraretoAdMob.loadAd("banner");
        await("onLoadAdsSuccess[banner]");
        assertTrue(BraretoAdMob.showAd("banner"));
        CALLS.clear();

        BraretoAdMob.loadAd("banner");
        await("onLoadAdsSuccess[banner]");
        assertEquals(views + 1, content.getChildCount());
    }

    @Test
    public void askingForAnAdBeforeInitAnswersFalse() {
        // Before init, both queries answer false, and setBannerVisible must return without
        // throwing.
        assertFalse(BraretoAdMob.isAvailable("banner"));
        assertFalse(BraretoAdMob.showAd("banner"));
        BraretoAdMob.setBannerVisible(true, "banner");
    }

    @Test
    public void interstitialShowsOnceThenReloadsAndShows() throws Exception {
        init("https://example.com/privacy");
        BraretoAdMob.loadAd("inter");
        await("onLoadAdsSuccess[inter]");
        assertTrue(BraretoAdMob.isAvailable("inter"));

        assertTrue(BraretoAdMob.showAd("inter"));
        assertEquals(Arrays.asList("onLoadAdsSuccess[inter]", "onAdOpened[inter]", "onAdsClose[inter]"), CALLS);
        // A shown interstitial is used up: isAvailable stays false until it loads again.
        assertFalse(BraretoAdMob.isAvailable("inter"));

        // The reload after a failed show shows the ad as soon as it loads.
        CALLS.clear();
        // showAd answers false at once; the callbacks only appear after idle runs the queued load.
        assertFalse(BraretoAdMob.showAd("inter"));
        idle();
        assertEquals(Arrays.asList("onLoadAdsSuccess[inter]", "onAdOpened[inter]", "onAdsClose[inter]"), CALLS);
    }

    @Test
    public void rewardedVideoRewardsTheUserWithServerSideVerification() throws Exception {
        init("https://example.com/privacy");
        BraretoAdMob.setUserId("player-7");
        BraretoAdMob.loadAd("reward");
        await("onLoadAdsSuccess[reward]");

        assertTrue(BraretoAdMob.showAd("reward"));
        // onRewarded comes between opening and closing.
        assertEquals(Arrays.asList("onLoadAdsSuccess[reward]", "onAdOpened[reward]", "onRewarded[reward]",
                "onAdsClose[reward]"), CALLS);
        // The user id set before loading must show up in the first RewardedAd log entry.
        assertTrue(ShadowLog.getLogsForTag("RewardedAd").get(0).msg.contains("userId=player-7"));
    }

    @Test
    public void loadErrorsNameTheAdAndTheCode() throws Exception {
        init("https://example.com/privacy");
        BraretoAdMob.loadAd("broken");

        // The text joins the ad name, the numeric code, the enum name and its description; code 1
        // is the invalid request caused by the bad unit id.
        assertEquals("onLoadAdsError[broken, 1: ERROR_CODE_INVALID_REQUEST-The ad request was invalid; "
                + "for instance, the ad unit ID was incorrect]", await("onLoadAdsError"));
        assertEquals("3: ERROR_CODE_NO_FILL-The ad request was successful, but no ad was returned due to lack "
                + "of ad inventory", eLoadAdErrorCode.fromValue(3).toString());
        // fromValue answers null for a code with no enum constant, such as 7.
        assertNull(eLoadAdErrorCode.fromValue(7));

        // An ad id that matches no configured ad is reported as "unknown" followed by the id.
        BraretoAdMob.getInstance().adOpened("ca-app-pub-1/2");
        assertEquals("onAdOpened[unknown ca-app-pub-1/2]", CALLS.get(CALLS.size() - 1));
    }

    @Test
    public void consentFormLoadsAndShows() throws Exception {
        init("https://example.com/privacy");
        BraretoAdMob.loadFormGDPR();
        await("onLoadFormGDPRSuccess");

        BraretoAdMob.showFormGDPR();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A form built, loaded and wrapped here, apart from the bridge's own form, must show when
        // onConsentFormLoaded is called.
        ConsentForm form = new ConsentForm.Builder(activity, new URL("https://example.com/privacy")).build();
        form.load();
        idle();
        new AdMobFormGDPR(form).onConsentFormLoaded();
        assertTrue(form.isShowing());
    }

    @Test
    public void consentFormWithAMalformedPrivacyUrlFailsToLoad() throws Exception {
        // A privacy URL that cannot be parsed makes loadFormGDPR report an error callback rather
        // than throw.
        init("not a url");
        BraretoAdMob.loadFormGDPR();

        assertTrue(await("onLoadFormGDPRError").startsWith("onLoadFormGDPRError["));
    }

    @Test
    public void testDevicesAccumulateInTheRequestConfiguration() {
        // No init is needed. Each call appends to the SDK's request configuration in order instead
        // of replacing the earlier id.
        BraretoAdMob.setTestDevice("DEVICE-A");
        BraretoAdMob.setTestDevice("DEVICE-B");

        assertEquals(Arrays.asList("DEVICE-A", "DEVICE-B"), MobileAds.getRequestConfiguration().getTestDeviceIds());
    }

    @Test
    public void startingTheAppRequestsTheAdvertisingIdOnItsOwnThread() throws Exception {
        boolean answered = false;
        // Polls the UUID log every 10 ms for up to 500 rounds, about five seconds, because the
        // request made in AppActivity.onCreate finishes off the test thread.
        for (int i = 0; i < 500 && !answered; i++) {
            Thread.sleep(10);
            answered = ShadowLog.getLogsForTag("UUID").stream().anyMatch(l -> l.msg.equals("after google request"));
        }
        assertTrue(answered);
    }
}
