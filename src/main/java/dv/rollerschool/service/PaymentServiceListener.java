/*
 * Receives the events of PaymentService, whose RevenueCat path and Play Billing path use separate
 * overloads of the price and completion callbacks; every method has an empty default.
 */
package dv.rollerschool.service;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.revenuecat.purchases.Offering;

import java.util.List;

/**
 * Callbacks fire for every listener registered with a PaymentService; start events always precede
 * the matching result. Each screen overrides only the callbacks it handles.
 */
public interface PaymentServiceListener {

    default void paymentServiceDidStartLoadingPrices() {}

    default void paymentServiceDidUpdatePricesFor(Offering offering) {}

    /**
     * Called by the Play Billing path with the queried in-app products; the Offering overload
     * serves RevenueCat.
     */
    default void paymentServiceDidUpdatePricesFor(BillingResult result, List<SkuDetails> inAppProducts) {}

    default void paymentServiceDidFailToLoadPrices(String errorMessage) {}

    default void paymentServiceDidStartPurchase() {}

    default void paymentServiceDidCompletePurchase() {}

    default void paymentServiceDidFailPurchase(String errorMessage) {}

    default void paymentServiceDidCompletePurchase(BillingResult result, String inAppId) {}

    default void paymentServiceDidRestorePurchase(BillingResult result, String inAppId) {}

    default void paymentServiceDidEndPurchaseValidation() {}

    /**
     * Sent only for new purchases; a failed validation of a restored purchase is not reported.
     */
    default void paymentServiceDidFailPurchaseValidation(Exception error) {}

    default void paymentServiceDidAcknowledgePurchase(BillingResult result, String inAppId) {}
}
