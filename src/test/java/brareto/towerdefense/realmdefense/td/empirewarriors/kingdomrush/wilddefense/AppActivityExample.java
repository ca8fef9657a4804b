/*
 * Drives a Robolectric run of the whole app. It starts AppActivity through NativeCalls and
 * registers a PlayStoreBillingService for the billing bind intent. It then makes the engine's
 * AdMob, in-app purchase and Facebook calls in order. Each step is followed by await on the native
 * callback it should produce, so the next step builds on it. At the end, every callback recorded
 * in CALLS is printed, along with the activity the Facebook login started.
 */
package brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense;

import static brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense.NativeCalls.CALLS;
import static brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense.NativeCalls.await;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.brareto.AdMob.BraretoAdMob;
import com.brareto.Facebook.BraretoFacebook;
import com.brareto.IAP.BraretoIAP;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app and makes the engine's calls into the bridges, printing each native callback
 * that comes back. Run it with: mvn test -Dtest=AppActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityExample {
    @Test
    public void run() throws Exception {
        AppActivity activity = NativeCalls.startApp();

        // The Play Store's part: its billing service, selling one product.
        PlayStoreBillingService playStore = new PlayStoreBillingService(activity);
        // One product: SKU gems_100, title and description, 990000 micros (0.99) and the currency
        // code.
        playStore.addProduct("gems_100", "100 gems", "A bag of gems", 990000, "USD");
        // The shadow answers any bindService call with an equal intent by connecting this
        // in-process service, so no real store is needed.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreBillingService.BIND_ACTION).setPackage(PlayStoreBillingService.PACKAGE),
                new ComponentName(PlayStoreBillingService.PACKAGE, PlayStoreBillingService.class.getName()),
                playStore);

        // The engine's part.
        BraretoAdMob.init(new JSONObject().put("autoLoad", false).put("publisherId", "pub-3940256099942544")
                .put("privacyUrl", "https://example.com/privacy")
                .put("ads", new JSONObject().put("level_end", new JSONObject()
                        .put("android", "ca-app-pub-3940256099942544/1033173712").put("type", "interstitial")))
                .toString());
        await("onAdapterData");
        BraretoAdMob.loadAd("level_end");
        await("onLoadAdsSuccess");
        BraretoAdMob.showAd("level_end");

        // items maps the engine's name small_bag to the store SKU gems_100 that was added above.
        BraretoIAP.IAPInit(new JSONObject().put("key", "the app's Base64 public key")
                .put("items", new JSONObject().put("small_bag", new JSONObject().put("id", "gems_100")))
                .toString());
        await("IAPOnProductRequestSuccess");

        BraretoFacebook.FBInit("1234567890");
        BraretoFacebook.FBLogin("public_profile,email");
        // Runs the tasks queued on the main looper, so results posted there, including the login
        // start, happen before the printing.
        shadowOf(Looper.getMainLooper()).idle();

        for (String call : CALLS) {
            System.out.println("native callback: " + call);
        }
        // Robolectric records activities started for a result; the next one recorded is expected
        // to be the Facebook login screen.
        System.out.println("Facebook login screen started: "
                + shadowOf(activity).getNextStartedActivityForResult().intent);
    }
}
