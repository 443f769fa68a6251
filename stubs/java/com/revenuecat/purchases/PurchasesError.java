// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases;

/** An error reported by the Purchases SDK. */
public final class PurchasesError {

    private final String mMessage;

    public PurchasesError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
