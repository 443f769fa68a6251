// Stand-in for Google Play Billing, used because the real billing library and Play Store can't be
// had or run here.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** A snapshot of one owned purchase of one sku. */
public final class Purchase {

    private final String mSku;
    private final String mPurchaseToken;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSignature;
    private final String mOriginalJson;
    private final boolean mAcknowledged;

    Purchase(String sku, String purchaseToken, String orderId, String packageName,
            String signature, String originalJson, boolean acknowledged) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
        mOrderId = orderId;
        mPackageName = packageName;
        mSignature = signature;
        mOriginalJson = originalJson;
        mAcknowledged = acknowledged;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(List.of(mSku));
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    /** The same purchase, acknowledged. */
    Purchase acknowledged() {
        return new Purchase(mSku, mPurchaseToken, mOrderId, mPackageName, mSignature,
                mOriginalJson, true);
    }
}
