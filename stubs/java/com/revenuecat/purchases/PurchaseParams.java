// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases;

import android.app.Activity;

/** What to buy and from which screen. */
public final class PurchaseParams {

    private final Package mPackage;

    private PurchaseParams(Package pkg) {
        mPackage = pkg;
    }

    Package getPackage() {
        return mPackage;
    }

    public static final class Builder {

        private final Package mPackage;

        /** The activity is only needed by the real store UI; the stand-in ignores it. */
        public Builder(Activity activity, Package pkg) {
            mPackage = pkg;
        }

        public PurchaseParams build() {
            return new PurchaseParams(mPackage);
        }
    }
}
