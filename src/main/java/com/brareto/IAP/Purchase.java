/*
 * Parses the purchase JSON once in the constructor into final fields and keeps the raw string.
 * That raw string is the text IabHelper verifies the signature over.
 */
package com.brareto.IAP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase JSON that the billing service returns.
 */
public class Purchase {
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;
    private final String originalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        // productId is the only required field: without it the constructor throws JSONException,
        // while missing optional fields become empty strings.
        sku = o.getString("productId");
        developerPayload = o.optString("developerPayload");
        // Reads "token" first and falls back to "purchaseToken"; with neither present, the token
        // is empty and consumeAsync refuses the purchase.
        token = o.optString("token", o.optString("purchaseToken"));
        originalJson = jsonPurchaseInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** The token that consuming the purchase needs. */
    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
