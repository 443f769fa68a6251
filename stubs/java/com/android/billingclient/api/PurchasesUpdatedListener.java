// Stand-in for Google Play Billing, used because the real billing library and Play Store can't be
// had or run here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
