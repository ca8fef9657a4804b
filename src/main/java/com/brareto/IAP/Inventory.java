/*
 * Holds one query's results in two maps. IabHelper in this package fills them, and callers read
 * them through the getters. A later entry for the same SKU replaces the earlier one.
 */
package com.brareto.IAP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products' details and the owned purchases, each by SKU, as an inventory query found them.
 */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a new list, so callers can change it without touching the map; its order follows
        // the HashMap and is not fixed.
        return new ArrayList<>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }

    void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }
}
