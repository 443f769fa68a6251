// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases.models;

/** A store product: its id and price. */
public final class StoreProduct {

    private final String mId;
    private final Price mPrice;

    public StoreProduct(String id, Price price) {
        mId = id;
        mPrice = price;
    }

    public String getId() {
        return mId;
    }

    public Price getPrice() {
        return mPrice;
    }
}
