// Stand-in for Google Play Billing, used because the real billing library and Play Store can't be
// had or run here.
package com.android.billingclient.api;

/** A response code from BillingClient.BillingResponseCode plus a debug message. */
public final class BillingResult {

    private final int mResponseCode;
    private final String mDebugMessage;

    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }
}
