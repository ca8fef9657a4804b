/*
 * Tests the in-app purchase bridge against PlayStoreBillingService, a billing service built per
 * test that sells two products priced in micros. registerPlayStore makes bindService hand out that
 * service, IAPInit is given a JSON config with the signing key and the items, and the results are
 * read from the native calls recorded in CALLS. A purchase starts the buy intent's sender for a
 * result; finishPurchaseScreen then builds that screen, which sets its result at once, and passes
 * the result back to the activity under the request code that was used.
 */
package brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense;

import static brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense.NativeCalls.CALLS;
import static brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense.NativeCalls.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.brareto.IAP.BraretoIAP;
import com.brareto.IAP.IabHelper;
import com.brareto.IAP.IabResult;

import java.io.File;
import java.security.KeyStore;
import java.security.PublicKey;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BraretoIAPTest {
    private AppActivity activity;
    private PlayStoreBillingService playStore;

    @Before
    public void startApp() throws Exception {
        activity = NativeCalls.startApp();
        // A new service per test, so products and owned purchases don't carry over between tests.
        playStore = new PlayStoreBillingService(activity);
        // Prices are in micros: 990000 / 1000000 gives 0.99, which the service formats as "$0.99"
        // with the default locale's currency format.
        playStore.addProduct("gems_100", "100 gems", "A bag of gems", 990000, "USD");
        playStore.addProduct("gems_500", "500 gems", "A chest of gems", 4990000, "USD");
    }

    /** Lets the host bind the Play Store's billing service. */
    private void registerPlayStore() {
        // Maps the bind intent (action plus Play Store package) to this service; without it the
        // bind fails, as setupWithoutTheBillingServiceFails shows.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PlayStoreBillingService.BIND_ACTION).setPackage(PlayStoreBillingService.PACKAGE),
                new ComponentName(PlayStoreBillingService.PACKAGE, PlayStoreBillingService.class.getName()),
                playStore);
    }

    /**
     * The public key of a certificate authority that the JDK trusts: a real key whose private half
     * nobody here has, so no signature verifies against it.
     */
    private static String publicKey() throws Exception {
        // Opens the JDK's own cacerts file; a null password loads it without an integrity check.
        KeyStore cacerts = KeyStore.getInstance(new File(System.getProperty("java.home"), "lib/security/cacerts"),
                (char[]) null);
        for (String alias : Collections.list(cacerts.aliases())) {
            PublicKey key = cacerts.getCertificate(alias).getPublicKey();
            if (key.getAlgorithm().equals("RSA")) {
                // getEncoded gives the X.509 SubjectPublicKeyInfo bytes, sent Base64-encoded as
                // the config's key.
                return Base64.getEncoder().encodeToString(key.getEncoded());
            }
        }
        // Reached only if cacerts holds no RSA key, which would leave these tests with no key to
        // give.
        throw new IllegalStateException("no RSA certificate in cacerts");
    }

    private JSONArray initWithProducts() throws Exception {
        registerPlayStore();
        // Config shape: {"key": ..., "items": {"small": {"id": "gems_100"}, "big": {"id":
        // "gems_500"}}}; each item's id is the SKU that the service sells.
        BraretoIAP.IAPInit(new JSONObject().put("key", publicKey()).put("items", new JSONObject()
                .put("small", new JSONObject().put("id", "gems_100"))
                .put("big", new JSONObject().put("id", "gems_500"))).toString());
        String call = await("IAPOnProductRequestSuccess");
        // Strips "IAPOnProductRequestSuccess[" and the closing bracket, leaving the JSON array of
        // products.
        return new JSONArray(call.substring("IAPOnProductRequestSuccess[".length(), call.length() - 1));
    }

    /** Runs the purchase screen that the purchase started and hands its result to the activity. */
    private void finishPurchaseScreen() {
        // The intent sender request holds the request code that the result must come back with.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // create() runs onCreate, where the screen sets its result and finishes, so its result
        // code and intent are ready at once.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(PurchaseActivity.class, screenIntent).create().get());
        shadowOf(activity).callOnActivityResult(request.requestCode, screen.getResultCode(), screen.getResultIntent());
    }

    @Test
    public void initReportsEachListedProduct() throws Exception {
        JSONArray products = initWithProducts();

        assertEquals(2, products.length());
        // The array's order isn't relied on; the gems_100 entry is picked out by id.
        JSONObject small = products.getJSONObject(0).getString("id").equals("gems_100")
                ? products.getJSONObject(0) : products.getJSONObject(1);
        assertEquals("100 gems", small.getString("name"));
        assertEquals(0.99, small.getDouble("priceValue"), 1e-9);
        assertEquals("$0.99", small.getString("price"));
        assertEquals("USD", small.getString("currencyCode"));
        assertEquals("A bag of gems", small.getString("description"));
        // A product that has not been bought carries an empty transactionID.
        assertEquals("", small.getString("transactionID"));
    }

    @Test
    public void initWithoutAKeyStartsNothing() throws Exception {
        registerPlayStore();
        BraretoIAP.IAPInit(new JSONObject().put("items", new JSONObject()).toString());
        // Runs the posted main-thread tasks so that any callback would have been recorded.
        shadowOf(Looper.getMainLooper()).idle();

        // With no key, not even a failure callback is made.
        assertEquals("[]", CALLS.toString());
    }

    @Test
    public void cancelledPurchaseScreenGivesCancelled() throws Exception {
        initWithProducts();
        BraretoIAP.IAPPurchase("gems_100");
        finishPurchaseScreen();

        String call = await("IAPOnCancelled");
        assertEquals("gems_100", new JSONObject(call.substring("IAPOnCancelled[".length(), call.length() - 1))
                .getString("id"));
    }

    @Test
    public void offlinePurchaseFailsWithoutAScreen() throws Exception {
        initWithProducts();
        // No active network, so the purchase should fail before any screen starts.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        BraretoIAP.IAPPurchase("gems_100");

        assertTrue(await("IAPOnFailure").contains("gems_100"));
        // Null shows that no purchase screen was started.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void purchasesThatFailVerificationAreNotBought() throws Exception {
        // This signature doesn't verify against the CA key, so the owned purchase must not be
        // reported.
        playStore.recordOwnedPurchase("gems_500", "c2lnbmVkIGJ5IG5vYm9keQ==");
        initWithProducts();
        assertFalse(CALLS.toString().contains("IAPOnRecord"));

        // The next purchase screen returns a purchase with the same signature, which also fails
        // verification.
        playStore.completeNextPurchase("c2lnbmVkIGJ5IG5vYm9keQ==");
        BraretoIAP.IAPPurchase("gems_100");
        finishPurchaseScreen();

        assertTrue(await("IAPOnFailure").contains("gems_100"));
        assertFalse(CALLS.toString().contains("IAPOnSuccess"));
    }

    @Test
    public void finishingATransactionWithNothingOwnedOnlyLogs() throws Exception {
        initWithProducts();
        // Cleared so the check below sees only what the finish call records.
        CALLS.clear();
        BraretoIAP.IAPFinishTransaction("gems_100");

        // ShadowLog keeps the Log calls made under each tag.
        assertTrue(ShadowLog.getLogsForTag("BraretoIAP").stream().anyMatch(l -> l.msg.equals("finish transaction error")));
        assertEquals("[]", CALLS.toString());
    }

    @Test
    public void setupWithoutTheBillingServiceFails() {
        IabResult[] setup = new IabResult[1];
        // No service is registered for the bind, so setup must fail; the array lets the lambda
        // store its result, since a lambda can capture only effectively final locals.
        new IabHelper(activity, "key").startSetup(result -> setup[0] = result);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(setup[0].isFailure());
        // The message is the given text followed by "(response: <description>)".
        assertEquals("Billing service unavailable on device. (response: Billing unavailable)", setup[0].getMessage());
    }

    @Test
    public void resultMessagesDescribeTheResponse() {
        // With an empty message only the description of code 1 is given.
        assertEquals("User canceled", new IabResult(1, "").getMessage());
        assertEquals("Problem purchasing item. (response: Item not owned)",
                new IabResult(8, "Problem purchasing item.").getMessage());
        assertEquals("Purchase signature verification failed", IabHelper.getResponseDesc(-1003));
        assertEquals("Unknown response code 42", IabHelper.getResponseDesc(42));
    }
}
