/*
 * Wraps the Play billing service's AIDL interface. startSetup binds the service and confirms
 * in-app support. After that, queryInventoryAsync, launchPurchaseFlow and consumeAsync can run;
 * each first checks mSetupDone and otherwise throws IllegalStateException. Query and consume do
 * their service calls on a new thread and post the listener call to the main looper through
 * mUiHandler. The purchase flow instead hands off to an activity and ends when the caller passes
 * that activity's result to handleActivityResult. flagStartAsync and flagEndAsync set and clear
 * mAsyncInProgress, so a second operation throws IabAsyncInProgressException until the first has
 * ended.
 */
package com.brareto.IAP;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The app's helper for Play's in-app billing service, version 3. Every purchase's signature is
 * checked against the app's Base64 public key; a purchase that fails is not taken as bought.
 * One asynchronous operation runs at a time.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * The billing API version passed to every service call; isBillingSupported in startSetup
     * checks that the service accepts it for in-app items.
     */
    private static final int API_VERSION = 3;
    /**
     * Buy intents, owned-purchase queries and the setup check use only the in-app type; the
     * subscription type is used only for the detail query in queryInventoryAsync.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";

    /**
     * Codes from the service are 0 or above.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own codes run downward from -1001 without gaps, which the index arithmetic in
     * getResponseDesc relies on.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_MISSING_TOKEN = -1005;

    /**
     * Indexed directly by the service's response code, so code 7 reads "Item already owned".
     */
    private static final String[] RESPONSE_DESC = {
            "OK", "User canceled", "Service unavailable", "Billing unavailable", "Item unavailable",
            "Developer error", "Error", "Item already owned", "Item not owned"};
    /**
     * Indexed by -1001 minus the helper code, so -1001 maps to index 0 and -1005 to index 4; the
     * order must stay in step with the constants above.
     */
    private static final String[] HELPER_DESC = {
            "Remote exception", "Bad response received", "Purchase signature verification failed",
            "Send intent failed", "Missing purchase token"};

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Handler on the main looper; worker threads post their results here, so listeners and
     * flagEndAsync run on the UI thread.
     */
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every service call in this
     * class goes through it.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Becomes true only after the service connected and answered OK to isBillingSupported;
     * checkSetupDone gates the three public operations on it.
     */
    private boolean mSetupDone = false;
    /**
     * Guard for one operation at a time: flagStartAsync sets it on the caller's thread, and
     * flagEndAsync clears it.
     */
    private boolean mAsyncInProgress = false;
    /**
     * Used only to name the running operation in the IabAsyncInProgressException message.
     */
    private String mAsyncOperation = "";
    /**
     * Kept from launchPurchaseFlow until handleActivityResult, which matches the request code and
     * uses the listener once.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * The argument order here is purchase first, then result, unlike the other listeners.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown when an asynchronous operation is asked for while another one runs. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's public key, Base64, that every purchase's signature is
     *                        verified against
     */
    public IabHelper(Context context, String base64PublicKey) {
        // Keeping the application context lets the service binding and the package-name lookups
        // outlive the activity that made the helper.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the Play Store's billing service and checks that it supports in-app items. The
     * listener gets the outcome on the UI thread; no service means a failed setup.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection callbacks run on the main thread after bindService returns, so setup
        // finishes there rather than inside this method.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // asInterface gives null for a null binder; that case is reported as billing
                // unavailable, code 3.
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // A non-OK answer is passed to the listener unchanged and leaves mSetupDone
                    // false.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set before the listener runs, so the listener can start queryInventoryAsync
                // straight away.
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Android requires an explicit intent for bindService from API 21, so the package is set.
        // The test example registers its own service for an intent built from an action and a
        // package.
        serviceIntent.setPackage("com.android.vending");
        // A false return means no service matched, so the listener hears of the failure at once;
        // on true, the connection callbacks report later.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * On a thread of its own, queries the owned purchases and, with querySkuDetails, the details
     * of the listed SKUs and the owned ones; the listener gets them on the UI thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Both checks run on the caller's thread before the worker starts. A failure therefore
        // throws to the caller instead of reaching the listener.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh Inventory for each query; it reaches the listener even on error,
                // possibly partly filled.
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    int response = queryPurchases(inventory);
                    // Details are only queried when the purchase pages came back OK. The SKUs of
                    // owned purchases come first, then moreItemSkus, and duplicates pass as they
                    // are. For example, owned gems_100 plus moreItemSkus [gems_100, coins] sends
                    // [gems_100, gems_100, coins].
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        List<String> itemSkus = new ArrayList<>();
                        for (Purchase purchase : inventory.getAllPurchases()) {
                            itemSkus.add(purchase.getSku());
                        }
                        if (moreItemSkus != null) {
                            itemSkus.addAll(moreItemSkus);
                        }
                        response = querySkuDetails(ITEM_TYPE_INAPP, itemSkus, inventory);
                        // Subscription details are only asked for when the in-app query was OK and
                        // moreSubsSkus is not null; otherwise response keeps the in-app outcome.
                        if (response == BILLING_RESPONSE_RESULT_OK && moreSubsSkus != null) {
                            response = querySkuDetails(ITEM_TYPE_SUBS, moreSubsSkus, inventory);
                        }
                    }
                    // The code is that of the first step that failed, or 0 when every step
                    // succeeded.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the listener runs, so the listener may start
                        // the next operation.
                        flagEndAsync();
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the service's purchase screen for a result; handleActivityResult finishes the flow.
     *
     * @throws IllegalStateException before setup
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            // The empty last argument is the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buyIntentBundle);
            // A refused buy intent ends the operation here, and the listener gets the service's
            // code with no purchase.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The request code and listener are stored before the screen starts, so
            // handleActivityResult can match the result that comes back.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The three zeros are the flagsMask, flagsValues and extraFlags of
            // startIntentSenderForResult. The operation stays in progress until
            // handleActivityResult ends it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Finishes the purchase flow with the purchase screen's result. Results of other request
     * codes are ignored (false). The listener gets the service's response code; a purchase whose
     * signature fails is reported as a failure.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or with no purchase pending, returns false so the
        // caller can route it elsewhere. The async flag is left as it was.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared, and the operation ended, before any outcome is known,
        // so every later return path reports exactly once and a repeated result is ignored.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // Extras without RESPONSE_CODE count as OK through getResponseCode.
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // A non-OK result code from the screen and a non-OK service code both end here, reported
        // with the service's code and no purchase.
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        if (purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No purchase data in IAB result"), null);
            return true;
        }
        try {
            // Parsing comes before verification, so a failed check can still name the SKU and hand
            // the parsed purchase to the listener with code -1003. Callers must therefore check
            // the result code, not just whether a purchase arrived.
            Purchase purchase = new Purchase(purchaseData);
            if (!verifyPurchase(purchaseData, dataSignature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            // Malformed JSON, including JSON without productId, is reported as -1002 with no
            // purchase.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /** Consumes the purchase on a thread of its own; the listener gets the outcome on the UI thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                String token = purchase.getToken();
                // Purchase reads the token with optString, so a missing token arrives empty rather
                // than null. A tokenless purchase is never sent to the service, and the listener
                // gets -1005.
                if (token == null || token.isEmpty()) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: "
                            + purchase.getSku());
                } else {
                    try {
                        // Runs on the worker thread; the AIDL call returns only when the service
                        // answers.
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                }
                final IabResult finalResult = result;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /** Marks the running asynchronous operation as ended, so that another one may start. */
    public void flagEndAsync() {
        // Callable from outside this class; with nothing running, it only resets the two fields.
        mAsyncInProgress = false;
        mAsyncOperation = "";
    }

    /** Text for the billing service's response codes and this helper's own negative codes. */
    public static String getResponseDesc(int code) {
        // Codes 0 to 8 index RESPONSE_DESC directly.
        if (code >= 0 && code < RESPONSE_DESC.length) {
            return RESPONSE_DESC[code];
        }
        // Example: -1003 gives index 2, "Purchase signature verification failed". A positive code
        // past 8, such as 9, gives -1010 and falls through to the unknown text.
        int helperIndex = IABHELPER_REMOTE_EXCEPTION - code;
        if (helperIndex >= 0 && helperIndex < HELPER_DESC.length) {
            return HELPER_DESC[helperIndex];
        }
        return "Unknown response code " + code;
    }

    /**
     * Unchecked, unlike IabAsyncInProgressException, so a call made before setup fails immediately
     * rather than reaching a listener.
     */
    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // The second caller gets the running operation's name in the message, for example "refresh
        // inventory".
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncInProgress = true;
        mAsyncOperation = operation;
    }

    /** A missing RESPONSE_CODE means OK, as the service leaves it out then. */
    private static int getResponseCode(Bundle bundle) {
        // A null bundle also counts as OK. Example: a RESPONSE_CODE of 7 gives 7, while a
        // non-numeric value gives -1002.
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /** Adds the owned in-app purchases whose signature verifies; the others are left out. */
    private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        // Pages through owned purchases. The first call passes null, and each later one passes the
        // previous page's INAPP_CONTINUATION_TOKEN, until the token comes back null or empty.
        String continuationToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                    continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are read in parallel: signature i belongs to purchase data i.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                // A purchase that fails verification is logged and skipped. It is left out of the
                // inventory, while the query still returns OK.
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    // If the same SKU appears twice, the later one wins, since Inventory keys
                    // purchases by SKU.
                    inventory.addPurchase(new Purchase(purchaseDataList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification failed: " + purchaseDataList.get(i));
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null && !continuationToken.isEmpty());
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(String itemType, List<String> skus, Inventory inventory)
            throws RemoteException, JSONException {
        // An empty list skips the service call and counts as success; this happens when nothing is
        // owned and no extra SKUs were given.
        if (skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        // Copied into an ArrayList because putStringArrayList takes that type.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        int response = getResponseCode(details);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            return response;
        }
        ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
        // An OK response without DETAILS_LIST is treated as a bad response, -1002.
        if (detailsList == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        for (String json : detailsList) {
            // An entry without productId throws JSONException, which ends the whole inventory
            // query as -1002.
            inventory.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** SHA1withRSA over the purchase JSON, against the app's key; any failure is a failed check. */
    private boolean verifyPurchase(String signedData, String signature) {
        // Missing signed data, an empty or missing signature, or a missing key fails the check
        // before any decoding.
        if (signedData == null || signature == null || signature.isEmpty() || mSignatureBase64 == null) {
            return false;
        }
        try {
            // The key is decoded and rebuilt on every call; X509EncodedKeySpec expects the
            // DER-encoded public key that the Base64 string holds.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature verification failed", e);
            return false;
        }
    }
}
