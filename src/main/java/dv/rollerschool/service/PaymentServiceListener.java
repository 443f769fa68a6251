package dv.rollerschool.service;

import com.revenuecat.purchases.Offering;

/**
 * Callbacks fire for every listener registered with a PaymentService; start events always precede
 * the matching result.
 */
public interface PaymentServiceListener {

    void paymentServiceDidStartLoadingPrices();

    void paymentServiceDidUpdatePricesFor(Offering offering);

    void paymentServiceDidFailToLoadPrices(String errorMessage);

    void paymentServiceDidStartPurchase();

    void paymentServiceDidCompletePurchase();

    void paymentServiceDidFailPurchase(String errorMessage);
}
