/*
 * Parses one entry of the service's DETAILS_LIST into final fields in the constructor; IabHelper
 * stores each result in an Inventory under its SKU.
 */
package com.brareto.IAP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the JSON that the billing service returns for it.
 */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String description;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        // productId is required and throws JSONException when absent; the other fields default to
        // an empty string or, for the amount, 0.
        sku = o.getString("productId");
        title = o.optString("title");
        price = o.optString("price");
        // The price in millionths of the currency unit: 990000 with USD is 0.99 dollars. The price
        // field holds the display text separately.
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        description = o.optString("description");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getDescription() {
        return description;
    }
}
