package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store's billing service, which the host binds for the action
 * com.android.vending.billing.InAppBillingService.BIND. It supports in-app items and sells the
 * products that the host lists with addProduct. It answers unpaid: it owns nothing, and its
 * purchase screen returns the user's cancel. Only a test's own call records an owned purchase
 * (recordOwnedPurchase) or makes the screen return a purchase (completeNextPurchase).
 */
public class PlayStoreBillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_ALREADY_OWNED = 7;
    private static final int RESULT_ITEM_NOT_OWNED = 8;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context context;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, Bundle> owned = new LinkedHashMap<>();
    private String nextPurchaseSignature;
    private int purchaseCount;

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String sku, String title, String description, long priceMicros, String currencyCode)
            throws JSONException {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        products.put(sku, new JSONObject().put("productId", sku).put("type", ITEM_TYPE_INAPP)
                .put("title", title).put("description", description)
                .put("price", format.format(priceMicros / 1000000.0))
                .put("price_amount_micros", priceMicros).put("price_currency_code", currencyCode));
    }

    /** For tests: records that the user owns sku, bought with a purchase signed by signature. */
    public void recordOwnedPurchase(String sku, String signature) throws JSONException {
        own(context.getPackageName(), sku, "", signature);
    }

    /** For tests: the purchase screen next returns a purchase signed by signature. */
    public void completeNextPurchase(String signature) {
        nextPurchaseSignature = signature;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only the inapp type is accepted; the Play Store also answers for the subs type, which
        // this gives billing unavailable (3).
        return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (ITEM_TYPE_INAPP.equals(type) && products.containsKey(sku)) {
                details.add(products.get(sku).toString());
            }
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku) || !ITEM_TYPE_INAPP.equals(type)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        if (owned.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        Intent screen = new Intent(context, PurchaseActivity.class).putExtra("sku", sku);
        if (nextPurchaseSignature != null) {
            try {
                // The purchase is recorded as owned here, before the screen runs, whereas the Play
                // Store records a purchase only after the user pays on its screen.
                screen.putExtras(own(packageName, sku, developerPayload, nextPurchaseSignature));
            } catch (JSONException e) {
                return response(RESULT_ITEM_UNAVAILABLE);
            }
            nextPurchaseSignature = null;
        }
        Bundle answer = response(RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, purchaseCount, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if (ITEM_TYPE_INAPP.equals(type)) {
            for (Bundle purchase : owned.values()) {
                skus.add(purchase.getString("sku"));
                data.add(purchase.getString(INAPP_PURCHASE_DATA));
                signatures.add(purchase.getString(INAPP_DATA_SIGNATURE));
            }
        }
        Bundle answer = response(RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, Bundle> entry : owned.entrySet()) {
            if (entry.getValue().getString("token").equals(purchaseToken)) {
                owned.remove(entry.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    private Bundle own(String packageName, String sku, String developerPayload, String signature)
            throws JSONException {
        purchaseCount++;
        String token = UUID.randomUUID().toString();
        JSONObject data = new JSONObject().put("orderId", "GPA.STAND-IN." + purchaseCount)
                .put("packageName", packageName).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("purchaseToken", token);
        Bundle purchase = new Bundle();
        purchase.putString("sku", sku);
        purchase.putString("token", token);
        purchase.putString(INAPP_PURCHASE_DATA, data.toString());
        purchase.putString(INAPP_DATA_SIGNATURE, signature);
        owned.put(sku, purchase);
        return purchase;
    }

    private static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, code);
        return answer;
    }
}
