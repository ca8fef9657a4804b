/*
 * Bridges in-app billing to native game code through one lazily created instance that owns an
 * IabHelper and the last queried Inventory. IAPInit parses a JSON config into a key and product
 * ids. initWithKey then sets up the helper on the UI thread and queries the inventory.
 * mGotInventoryListener stores the result, reports the product list and replays each owned
 * purchase as a record. IAPPurchase and IAPFinishTransaction need that inventory and return
 * silently until it exists. Purchase results come back through onActivityResult into the helper
 * and mPurchaseFinishedListener, consumes end in mConsumeFinishedListener, and each report to
 * native code is posted to the GL thread.
 */
package com.brareto.IAP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brareto.BraretoPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraretoIAP extends BraretoPlugin
{

    private static final String TAG = "BraretoIAP";
    /**
     * getInstance creates the instance on first use, both from the static entry points and from
     * the listeners below.
     */
    @SuppressLint("StaticFieldLeak")
    private static BraretoIAP instance;


    public static BraretoIAP getInstance()
    {
        if (instance == null)
        {
            instance = new BraretoIAP();
        }
        return instance;
    }

    /**
     * Sends the exception to logcat and also prints its stack trace to standard error.
     */
    private static void LogE(String msg, Exception e){
        Log.e(TAG, msg,e);
        e.printStackTrace();
    }

    private static void LogD(String msg){
            Log.d(TAG, msg);
    }

    /**
     * Request code that IAPPurchase passes to launchPurchaseFlow.
     */
    private static final int RC_REQUEST = 10001;
    /**
     * Created by initWithKey and null before then. IAPPurchase, IAPFinishTransaction,
     * onActivityResult and the inventory listener all check it.
     */
    private IabHelper mHelper;
    /**
     * Set only after a successful inventory query. Successful purchases add to it and successful
     * consumes erase from it, so IAPFinishTransaction finds exactly the purchases still owned.
     */
    private Inventory mInventory = null;
    /**
     * Every native callback here takes JSON text built by jsonFromSku or jsonFromPurchaseAndSku.
     * The exceptions are the product list, which is a JSON array of such objects, and the product
     * request failure, which is plain text.
     */
    public static native void IAPOnProductRequestSuccess(String availableProducts);

    public static native void IAPOnProductRequestFailure(String message);

    public static native void IAPOnSuccess(String transaction);

    public static native void IAPOnFailure(String transaction);

    public static native void IAPOnCancelled(String transaction);

    public static native void IAPOnRestored(String transaction);

    public static native void IAPOnRestoreComplete(boolean ok, String message);

    public static native void IAPOnRecord(String record);

    /**
     * Product id of the purchase in flight. It lets mPurchaseFinishedListener find the product
     * when the helper returns no Purchase, and it is cleared when the flow ends or fails to start.
     */
    private String purchasingSku = null;

    /**
     * Expects JSON such as {"key":"K","items":{"coins":{"id":"coins_100"}}}. Item names are
     * arbitrary, and only object values add their "id", so {"a":{"id":"x"},"b":5} yields ["x"].
     * "items" is read before "key". A JSON error before "key" is read stops everything, while an
     * error afterwards still runs init with the ids gathered so far.
     */
    public static void IAPInit(String jsonInitInfo){
        LogD("IAPInit");
        String developerInfo = null;
        List<String> skuList = new ArrayList<String>();
        try {
            LogD("IAPInit 3" + jsonInitInfo);
            JSONObject info = new JSONObject(jsonInitInfo);
            JSONObject itemsJson = info.getJSONObject("items");
            developerInfo = info.getString("key");
            Iterator<String> keys = itemsJson.keys();
            while( keys.hasNext() ) {
                String key = keys.next();

                if (itemsJson.get(key) instanceof JSONObject ) {
                    String skuId = itemsJson.getJSONObject(key).getString("id");
                    LogD(skuId);
                    skuList.add(skuId);
                }
            }
            LogD("IAPInit 4");
        } catch (JSONException  e) {
            e.printStackTrace();
        }

        if (developerInfo == null) {
            return;
        }
        getInstance().init(developerInfo, skuList);
    }

    /**
     * Wraps the context cast and the posting in a catch that only logs. The helper itself is
     * created later, on the UI thread.
     */
    public void init(final String key, final List<String> skuList){
        LogD("init highday IAP invoked ");
        try {
            Cocos2dxActivity cocosActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            if (cocosActivity == null)
                return;

            cocosActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initWithKey(key, skuList);
                }
            });
        }catch(Exception ex){
            LogE("Developer info is wrong!",ex);
        }

    }

    /**
     * Each call builds a new helper that replaces mHelper. A failed setup is only logged and
     * leaves mInventory null, so purchases stay disabled.
     */
    private void initWithKey(final String key, final List<String> skuList){
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(Cocos2dxActivity.getContext(), key);

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // In-app Billing is set up, now query the inventory.
                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    // The query result goes to mGotInventoryListener. A query already in progress
                    // just prints its stack trace and reports nothing.
                    mHelper.queryInventoryAsync(true, skuList, null,mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void IAPPurchase(final String productId){
        LogD("purchase invoked ");
        final Cocos2dxActivity app = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        if (app == null)
            return;

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The helper and the inventory are both needed, so a purchase requested before the
                // inventory query succeeds is dropped without any callback.
                Cocos2dxActivity cocosActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
                if (getInstance().mInventory == null || getInstance().mHelper == null || cocosActivity == null)
                    return;

                final SkuDetails sku = getInstance().mInventory.getSkuDetails(productId);
                // The failure JSON is built from the cached product details before the network
                // check. An offline device therefore still gets product info, with empty
                // transaction fields.
                final JSONObject finalMsg = jsonFromSku(sku);

                if (!getInstance().networkReachable()) {
                    cocosActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            IAPOnFailure(finalMsg.toString());
                        }
                    });
                    return;
                }
                final String productIdForPurchase = sku.getSku();

                try {
                    // Set before launching so the finish listener can recover the id. Both catch
                    // branches reset it because no result will follow.
                    getInstance().purchasingSku = productIdForPurchase;
                    getInstance().mHelper.launchPurchaseFlow(cocosActivity, productIdForPurchase, RC_REQUEST,
                            getInstance().mPurchaseFinishedListener);

                } catch (IllegalStateException e) {
                    LogD("Please retry in a few seconds.");
                    getInstance().purchasingSku = null;
                    // The helper is told its async operation has ended before the failure is
                    // reported.
                    getInstance().mHelper.flagEndAsync();
                    cocosActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            IAPOnFailure(finalMsg.toString());
                        }
                    });

                } catch (IabHelper.IabAsyncInProgressException e) {
                    getInstance().purchasingSku = null;
                    e.printStackTrace();
                    cocosActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            IAPOnFailure(finalMsg.toString());
                        }
                    });

                }
            }
        });
    }


    /**
     * Common JSON shape for product info, with empty transaction fields. Micros become a decimal
     * price, so 1990000 micros gives 1.99.
     */
    private static JSONObject jsonFromSku(SkuDetails sku) {
        JSONObject transaction = new JSONObject();

        try {
            transaction.put("id", sku.getSku());
            transaction.put("name", sku.getTitle());
            //price

            double priceValue = sku.getPriceAmountMicros() / 1000000.0;
            transaction.put("priceValue", priceValue);
            transaction.put("price", sku.getPrice());
            transaction.put("currencyCode", sku.getPriceCurrencyCode());
            transaction.put("description", sku.getDescription());
            transaction.put("transactionID", "");
            transaction.put("receipt", "");
            transaction.put("receiptCipheredPayload", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return transaction;
    }

    /**
     * Uses the same keys as jsonFromSku, filling the transaction fields with the order id, the
     * purchase's original JSON and its developer payload.
     */
    private static JSONObject jsonFromPurchaseAndSku(Purchase purchase, SkuDetails sku) {
        JSONObject transaction = new JSONObject();

        try {
            transaction.put("id", sku.getSku());
            transaction.put("name", sku.getTitle());
            double priceValue = sku.getPriceAmountMicros() / 1000000.0;
            transaction.put("priceValue", priceValue);
            transaction.put("price", sku.getPrice());
            transaction.put("currencyCode", sku.getPriceCurrencyCode());
            transaction.put("description", sku.getDescription());
            transaction.put("transactionID", purchase.getOrderId());
            transaction.put("receipt", purchase.getOriginalJson());
            transaction.put("receiptCipheredPayload", purchase.getDeveloperPayload());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return transaction;
    }

    /**
     * A missing connectivity service, no active network, or any exception while reading network
     * state all count as unreachable.
     */
    private boolean networkReachable() {
        boolean bIsReachable = false;
        try {
            ConnectivityManager conMan = (ConnectivityManager)
                    ((Cocos2dxActivity)Cocos2dxActivity.getContext()).
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = null;
            if (conMan != null) {
                netInfo = conMan.getActiveNetworkInfo();
            }

            if (netInfo != null && netInfo.isAvailable()) {
                bIsReachable = true;
            }
        } catch (Exception e) {
            LogE("Fail to check network status", e);
        }
        LogD("NetWork reachable : " + bIsReachable);
        return bIsReachable;
    }

    /**
     * Runs when the inventory query ends. On failure only a plain-text failure goes to native
     * code, and mInventory keeps its previous value.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
            if (mHelper == null) return;

            final Cocos2dxActivity cocosActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                cocosActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        IAPOnProductRequestFailure("Failed to query inventory");
                    }
                });

                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            mInventory = inventory;
            final JSONArray products = new JSONArray();
            // Sends one array holding every entry in the inventory's product map. It is queued on
            // the GL thread before the purchase records below.
            for (Map.Entry<String, SkuDetails> entry : mInventory.mSkuMap.entrySet()) {

                Log.d(TAG, entry.getKey() + "/" + entry.getValue().getPrice());
                products.put(jsonFromSku(entry.getValue()));

            }

            cocosActivity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "IAPOnProductRequestSuccess::325 co vao day ne ");
                    IAPOnProductRequestSuccess(products.toString());
                }
            });

            List<Purchase> purchaseList = mInventory.getAllPurchases();
            Log.d(TAG, "purchase history:..." + purchaseList.size());
            // Replays each owned purchase as a record, skipping any whose product has no cached
            // details.
            for(final Purchase p:purchaseList){
                SkuDetails skuDetail=mInventory.getSkuDetails(p.getSku());

                if (skuDetail==null) {
                    continue;
                }
                final String record = jsonFromPurchaseAndSku(p, skuDetail).toString();
                Log.d(TAG, "record:..." + record);
                cocosActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        IAPOnRecord(record);
                    }
                });
            }

        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase pPurchase) {
            // With no Purchase from the helper, the id comes from purchasingSku. It is cleared
            // here so a later purchase starts clean.
            String productId = pPurchase == null ? BraretoIAP.getInstance().purchasingSku : pPurchase.getSku();
            BraretoIAP.getInstance().purchasingSku = null;

            SkuDetails skuDetails = mInventory.getSkuDetails(productId);
            // A product id with no cached details ends the flow with no callback to native code.
            if (skuDetails == null)
                return;

            final Cocos2dxActivity cocosActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
            if (cocosActivity == null)
                return;

            if (result.isSuccess() && pPurchase != null) {
                Log.d(TAG, "Success!");
                final String purchaseInfo = jsonFromPurchaseAndSku(pPurchase, skuDetails).toString();

                // update mInventory
                getInstance().mInventory.addPurchase(pPurchase);

                cocosActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // IAPOnSuccess and IAPOnRecord receive the same JSON string, in that
                        // order.
                        BraretoIAP.IAPOnSuccess(purchaseInfo);
                        BraretoIAP.IAPOnRecord(purchaseInfo);
                    }
                });
            } else {
                Log.d(TAG, "Error purchasing: " + result);
                // Failures carry only product info, since there is no purchase to describe.
                final String msg = jsonFromSku(skuDetails).toString();

                // response 1: the user cancelled the purchase
                if (result.getResponse() == 1) {
                    cocosActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            BraretoIAP.IAPOnCancelled(msg);
                        }
                    });

                } else {
                    // Any response other than 0 and 1, or a success without a Purchase, is
                    // reported as a failure.
                    cocosActivity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            BraretoIAP.IAPOnFailure(msg);
                        }
                    });
                }

            }
        }
    };


    @SuppressLint("ApplySharedPref")
    public static void IAPFinishTransaction(final String productId){
        Log.d(TAG, "IAPFinishTransaction:.." + productId);
        final Cocos2dxActivity app = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        if (app == null)
            return;

        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (getInstance().mHelper == null || getInstance().mInventory == null)
                    return;
                final Purchase purchasedItem=getInstance().mInventory.getPurchase(productId);
                if(purchasedItem!=null){
                    try {
                        getInstance().mHelper.consumeAsync(purchasedItem, getInstance().mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    Log.d(TAG, "finish transaction error");
                }

            }
        });
    }

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // On success the purchase is erased from mInventory, so a second finish for the same id
        // finds nothing. A failed consume leaves it there so it can be retried.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                // update mInventory
                if (purchase != null) {
                    mInventory.erasePurchase(purchase.getSku());
                }

            } else {
                Log.e(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        LogD("onActivityResult(" + requestCode + ", " + resultCode + ", data)");
        if (mHelper != null) {
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }



}
