// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreProduct;

/** One package of an offering (e.g. "$rc_annual") and the product it sells. */
public final class Package {

    private final String mIdentifier;
    private final StoreProduct mProduct;

    public Package(String identifier, StoreProduct product) {
        mIdentifier = identifier;
        mProduct = product;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public StoreProduct getProduct() {
        return mProduct;
    }
}
