// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases.models;

/** A product price as the store shows it. */
public final class Price {

    private final String mFormatted;
    /**
     * No currency code, unlike the SDK's Price.
     */
    private final long mAmountMicros;

    public Price(String formatted, long amountMicros) {
        mFormatted = formatted;
        mAmountMicros = amountMicros;
    }

    public String getFormatted() {
        return mFormatted;
    }

    public long getAmountMicros() {
        return mAmountMicros;
    }
}
