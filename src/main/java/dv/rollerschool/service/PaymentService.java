/*
 * Sells access through two paths that share one set of token-keyed listeners. Subscriptions go
 * through the RevenueCat Purchases singleton: loadPricesIfNeeded fetches and caches an offering,
 * purchaseItem(Activity, Package) buys a package, and the restore and status checks turn customer
 * info into the pro flag on CurrentProfile. In-app products go through a Play BillingClient that
 * connects lazily, so requests queue until setup finishes. Each of these purchases is then sent to
 * the backend for validation, and the access the backend grants is written to CurrentProfile
 * before the purchase is acknowledged.
 */
package dv.rollerschool.service;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.PurchaseParams;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import dv.rollerschool.R;
import dv.rollerschool.service.locator.ServiceLocator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PaymentService {

    /**
     * The app-wide instance, which also sells the in-app products through Google Play Billing.
     */
    public static PaymentService instance = new PaymentService(ServiceLocator.context, null);

    /**
     * Cached offering; it is set only after a load that found both an annual and a monthly
     * package, so a failed load is tried again by the next loadPricesIfNeeded call.
     */
    private Offering offering;
    /**
     * Keyed by the random token that addListener returns; the same listener added twice sits under
     * two tokens and is called twice for each event.
     */
    private HashMap<String, PaymentServiceListener> listeners = new HashMap<>();
    private Analytics analytics = Analytics.instance;
    /**
     * Screen name from the constructor, sent to analytics with each completed RevenueCat purchase;
     * it is null for the shared instance.
     */
    private String analyticsSource;
    private Context context;
    /**
     * Null until the first billing request, and set back to null after a failed setup or a
     * disconnect, so the next request builds a new client.
     */
    private BillingClient billingClient;
    /**
     * True only between a successful setup and a disconnect; while it is false, withBillingClient
     * queues requests instead of running them.
     */
    private boolean billingConnected;
    /**
     * Billing requests made before the connection is set up, run once it is.
     */
    private ArrayList<Runnable> billingRequests = new ArrayList<>();

    public PaymentService(Context context, String parentScreen) {
        this.context = context;
        analyticsSource = parentScreen;
    }

    /**
     * Tokens come from random UUIDs, so each call yields a new one, even for a listener that is
     * already registered.
     */
    public String addListener(PaymentServiceListener listener) {
        String listenerToken = UUID.randomUUID().toString();
        listeners.put(listenerToken, listener);
        return listenerToken;
    }

    public void removeListener(String listenerToken) {
        listeners.remove(listenerToken);
    }

    public void removeListener(PaymentServiceListener listener) {
        // Removing through the values view also drops the map entry, but Collection.remove takes
        // out only one entry, so a listener added twice stays registered once.
        listeners.values().remove(listener);
    }

    public void loadPricesIfNeeded() {
        // A live view of the map, so the callbacks below also reach listeners added after this
        // call and miss those removed in the meantime.
        Collection<PaymentServiceListener> listeners = this.listeners.values();
        for (PaymentServiceListener l : listeners) {
            l.paymentServiceDidStartLoadingPrices();
        }
        if (this.offering != null) {
            for (PaymentServiceListener l : listeners) {
                l.paymentServiceDidUpdatePricesFor(offering);
            }
        } else {
            PaymentService paymentService = this;

            Purchases.getSharedInstance().getOfferings(
                    new ReceiveOfferingsCallback() {
                        @Override
                        public void onError(@NonNull PurchasesError purchasesError) {
                            for (PaymentServiceListener l : listeners) {
                                l.paymentServiceDidFailToLoadPrices(purchasesError.getMessage());
                            }
                        }

                        @Override
                        public void onReceived(@NonNull Offerings offerings) {
                            // The offering named by remote config wins; if the fetched offerings
                            // lack that id, RevenueCat's current offering is used instead.
                            Offering targetOffering = offerings.getOffering(RemoteConfig.instance.offeringToShow());

                            if (targetOffering == null)
                                targetOffering = offerings.getCurrent();

                            // An offering missing either its annual or its monthly package is
                            // reported as a failure and is not cached; for example, one with only
                            // a monthly package yields "Can't load purchases".
                            if (targetOffering == null
                                    || targetOffering.getAnnual() == null
                                    || targetOffering.getMonthly() == null) {
                                for (PaymentServiceListener l : listeners) {
                                    l.paymentServiceDidFailToLoadPrices("Can't load purchases");
                                }
                            } else {
                                paymentService.offering = targetOffering;
                                for (PaymentServiceListener l : listeners) {
                                    l.paymentServiceDidUpdatePricesFor(targetOffering);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Restores by reading RevenueCat customer info again. Any active subscription or
     * non-subscription transaction counts as a successful restore. Owning nothing is reported as a
     * failed purchase with the nothing_to_restore string, taken from the context argument.
     */
    public void tryToRestorePurchases(Context context) {
        for (PaymentServiceListener l : listeners.values()) {
            l.paymentServiceDidStartPurchase();
        }
        PaymentService paymentService = this;
        Purchases.getSharedInstance().getCustomerInfo(
                new ReceiveCustomerInfoCallback() {
                    @Override
                    public void onReceived(@NonNull CustomerInfo customerInfo) {
                        boolean hasPurchases = paymentService.handleCustomerInfoResponse(customerInfo);
                        if (hasPurchases) {
                            for (PaymentServiceListener l : paymentService.listeners.values()) {
                                l.paymentServiceDidCompletePurchase();
                            }
                        } else {
                            for (PaymentServiceListener l : paymentService.listeners.values()) {
                                l.paymentServiceDidFailPurchase(context.getResources().getString(R.string.nothing_to_restore));
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull PurchasesError purchasesError) {
                        for (PaymentServiceListener l : paymentService.listeners.values()) {
                            l.paymentServiceDidFailPurchase(purchasesError.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * Refreshes the pro flag from RevenueCat without telling listeners; on error the flag keeps
     * its last value.
     */
    public void checkSubscriptionStatus() {
        PaymentService paymentService = this;
        Purchases.getSharedInstance().getCustomerInfo(
                new ReceiveCustomerInfoCallback() {
                    @Override
                    public void onReceived(@NonNull CustomerInfo customerInfo) {
                        paymentService.handleCustomerInfoResponse(customerInfo);
                    }

                    @Override
                    public void onError(@NonNull PurchasesError purchasesError) {

                    }
                }
        );
    }

    /**
     * Listeners get a start event, then either completion or failure. A user cancel arrives
     * through onError like any other failure, and the userCancelled flag is not passed on. The pro
     * flag is updated from the returned customer info before listeners hear of completion.
     */
    public void purchaseItem(final Activity activity, com.revenuecat.purchases.Package pkg) {
        for (PaymentServiceListener l : listeners.values()) {
            l.paymentServiceDidStartPurchase();
        }
        PaymentService paymentService = this;
        Purchases.getSharedInstance().purchase(new PurchaseParams.Builder(activity, pkg).build(),
                new PurchaseCallback() {
                    @Override
                    public void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo) {
                        paymentService.handleCustomerInfoResponse(customerInfo);
                        for (PaymentServiceListener l : paymentService.listeners.values()) {
                            l.paymentServiceDidCompletePurchase();
                        }
                        paymentService.analytics.purchaseCompleted(pkg.getIdentifier(), paymentService.analyticsSource);
                    }

                    @Override
                    public void onError(@NonNull PurchasesError purchasesError, boolean userCancelled) {
                        for (PaymentServiceListener l : paymentService.listeners.values()) {
                            l.paymentServiceDidFailPurchase(purchasesError.getMessage());
                        }
                        paymentService.analytics.purchaseFailed(pkg.getIdentifier(), purchasesError.getMessage());
                    }
                });
    }

    /***** Google Play Billing: in-app products, validated by the backend *****/

    /**
     * A copy, so that a listener may remove itself while it is being called.
     */
    private List<PaymentServiceListener> listenersSnapshot() {
        return new ArrayList<>(listeners.values());
    }

    /**
     * Connects on first use; on connecting, the purchases the user owns are validated as restored.
     */
    private void withBillingClient(Runnable request) {
        if (billingConnected) {
            request.run();
            return;
        }
        // Queued before the client check, so a request made while a connection is already starting
        // runs when that setup finishes.
        billingRequests.add(request);
        // A non-null client that is not connected means setup is in progress, so no second
        // startConnection is begun.
        if (billingClient != null) {
            return;
        }
        // Purchases from the billing flow come back through onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                // On a failed setup every queued request is dropped, and listeners hear of it
                // through paymentServiceDidFailToLoadPrices whether the requests were price loads
                // or purchases; clearing the client lets the next request try again.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    billingClient = null;
                    billingRequests.clear();
                    for (PaymentServiceListener l : listenersSnapshot()) {
                        l.paymentServiceDidFailToLoadPrices(result.getDebugMessage());
                    }
                    return;
                }
                billingConnected = true;
                // This query starts before the queued requests run and its results arrive
                // asynchronously, so restore callbacks may come after the results of those
                // requests.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (queryResult, purchases) -> {
                    for (Purchase purchase : purchases) {
                        validatePurchase(queryResult, purchase, true);
                    }
                });
                // The queue is copied and cleared before running, and billingConnected is already
                // true, so a request that calls withBillingClient again runs at once instead of
                // joining the list being iterated.
                ArrayList<Runnable> requests = new ArrayList<>(billingRequests);
                billingRequests.clear();
                for (Runnable r : requests) {
                    r.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nulling the client makes the next withBillingClient call build a fresh client
                // and reconnect; requests already queued stay in the list.
                billingConnected = false;
                billingClient = null;
            }
        });
    }

    /**
     * Listeners get the start event before any connection exists. The SKU query runs once billing
     * is connected, and each listener then gets either the details or the debug message; a null
     * details list with an OK code also counts as a failure.
     */
    public void updatePrices(List<String> inAppIds) {
        for (PaymentServiceListener l : listenersSnapshot()) {
            l.paymentServiceDidStartLoadingPrices();
        }
        withBillingClient(() -> {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(inAppIds)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            billingClient.querySkuDetailsAsync(params, (result, skuDetails) -> {
                for (PaymentServiceListener l : listenersSnapshot()) {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetails != null) {
                        l.paymentServiceDidUpdatePricesFor(result, skuDetails);
                    } else {
                        l.paymentServiceDidFailToLoadPrices(result.getDebugMessage());
                    }
                }
            });
        });
    }

    /**
     * No start event is sent here; the result comes back later through onPurchasesUpdated.
     */
    public void purchaseItem(final Activity activity, SkuDetails product) {
        withBillingClient(() -> billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(product).build()));
    }

    private void onPurchasesUpdated(@NonNull BillingResult result, List<Purchase> purchases) {
        // A non-OK code, including a user cancel, or a null list is reported to every listener as
        // a failed purchase with the billing debug message.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            for (PaymentServiceListener l : listenersSnapshot()) {
                l.paymentServiceDidFailPurchase(result.getDebugMessage());
            }
            return;
        }
        for (Purchase purchase : purchases) {
            validatePurchase(result, purchase, false);
        }
    }

    /**
     * The backend checks the receipt and answers the access it grants; a validated purchase is
     * then acknowledged.
     */
    private void validatePurchase(BillingResult result, Purchase purchase, boolean restored) {
        // Only the first product id of the purchase is sent and reported, so a purchase holding
        // several products is tracked under that one id.
        String inAppId = purchase.getSkus().get(0);
        HashMap<String, String> receipt = new HashMap<>();
        receipt.put("productId", inAppId);
        receipt.put("orderId", purchase.getOrderId());
        receipt.put("packageName", purchase.getPackageName());
        receipt.put("purchaseToken", purchase.getPurchaseToken());
        receipt.put("signature", purchase.getSignature());
        receipt.put("originalJson", purchase.getOriginalJson());

        // The backend reply decides access: isPro and the paid categories replace the profile's
        // values, whatever they were before.
        RollerschoolAPI.sharedInstance().validateReceipt(receipt, restored, (isPro, paidCategories, error) -> {
            List<PaymentServiceListener> listeners = listenersSnapshot();
            if (error != null) {
                // A restore that fails is tried again on the next connection; only a purchase
                // reports it.
                if (!restored) {
                    for (PaymentServiceListener l : listeners) {
                        l.paymentServiceDidFailPurchaseValidation(error);
                    }
                }
                return;
            }
            CurrentProfile.instance.setPro(isPro);
            CurrentProfile.instance.setPaidCategories(paidCategories);
            // A restored purchase gets only the restore event; a new purchase gets completion,
            // followed by the end of validation.
            for (PaymentServiceListener l : listeners) {
                if (restored) {
                    l.paymentServiceDidRestorePurchase(result, inAppId);
                } else {
                    l.paymentServiceDidCompletePurchase(result, inAppId);
                    l.paymentServiceDidEndPurchaseValidation();
                }
            }
            // Acknowledgement happens only after the backend has accepted the receipt, and is
            // skipped for purchases Play already marks as acknowledged.
            if (purchase.isAcknowledged()) {
                return;
            }
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // Listeners see the acknowledgement result whatever its response code.
            billingClient.acknowledgePurchase(params, ackResult -> {
                for (PaymentServiceListener l : listenersSnapshot()) {
                    l.paymentServiceDidAcknowledgePurchase(ackResult, inAppId);
                }
            });
        });
    }

    boolean handleCustomerInfoResponse(@NonNull CustomerInfo customerInfo) {
        // Pro if anything is owned. For example, with no active subscriptions but one
        // non-subscription transaction, 0 > 0 gives false, the OR then gives true, and the profile
        // becomes pro.
        boolean hasPurchases = customerInfo.getActiveSubscriptions().size() > 0;
        hasPurchases |= customerInfo.getNonSubscriptionTransactions().size() > 0;
        CurrentProfile.instance.setPro(hasPurchases);

        return hasPurchases;
    }
}
