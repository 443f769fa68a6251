// Stand-in for Google Play Billing, used because the real billing library and Play Store can't be
// had or run here.
package com.android.billingclient.api;

/** A store product with its formatted price and price in micros. */
public final class SkuDetails {

    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;

    SkuDetails(String sku, String price, long priceAmountMicros) {
        mSku = sku;
        mPrice = price;
        mPriceAmountMicros = priceAmountMicros;
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}
