// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases.models;

import java.util.List;

/** A completed store transaction; holds the ids of the products bought. */
public final class StoreTransaction {

    private final List<String> mProductIds;

    public StoreTransaction(List<String> productIds) {
        mProductIds = List.copyOf(productIds);
    }

    public List<String> getProductIds() {
        return mProductIds;
    }
}
