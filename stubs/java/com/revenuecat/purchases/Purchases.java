// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.StoreTransaction;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StoreCatalogue;

/**
 * Offerings come from the shared store catalogue. Nothing is ever paid: purchases fail unless a
 * test called {@link #approveNextPurchase()}. All callbacks are posted to the main looper.
 */
public final class Purchases {

    private static final String kNotCompleted = "Purchase was not completed";

    private static Purchases mSharedInstance;
    private static boolean mApproveNext;

    private final Set<String> mActiveSubscriptions = new LinkedHashSet<>();

    private Purchases() {
    }

    /** Makes a fresh shared instance that owns nothing. */
    public static synchronized Purchases configure(Context context) {
        mSharedInstance = new Purchases();
        return mSharedInstance;
    }

    public static synchronized Purchases getSharedInstance() {
        if (mSharedInstance == null) {
            throw new IllegalStateException("Purchases.configure() has not been called");
        }
        return mSharedInstance;
    }

    /** Test-only: the next purchase() call, and only that one, succeeds. */
    public static synchronized void approveNextPurchase() {
        mApproveNext = true;
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        Offerings offerings = readOfferings();
        post(() -> callback.onReceived(offerings));
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        CustomerInfo info = customerInfo();
        post(() -> callback.onReceived(info));
    }

    public void purchase(PurchaseParams params, PurchaseCallback callback) {
        boolean approved;
        synchronized (Purchases.class) {
            approved = mApproveNext;
            mApproveNext = false;
        }
        if (!approved) {
            post(() -> callback.onError(new PurchasesError(kNotCompleted), false));
            return;
        }
        String productId = params.getPackage().getProduct().getId();
        synchronized (this) {
            // Granted subscriptions live only in this in-memory set, so a later configure()
            // forgets them, unlike the real SDK, which gets customer info from its backend.
            mActiveSubscriptions.add(productId);
        }
        StoreTransaction transaction = new StoreTransaction(List.of(productId));
        CustomerInfo info = customerInfo();
        post(() -> callback.onCompleted(transaction, info));
    }

    private synchronized CustomerInfo customerInfo() {
        return new CustomerInfo(mActiveSubscriptions, List.of());
    }

    private static Offerings readOfferings() {
        JSONObject all = StoreCatalogue.data().optJSONObject("offerings");
        Map<String, Offering> offerings = new HashMap<>();
        String current = null;
        if (all != null) {
            current = all.optString("current", null);
            for (Iterator<String> keys = all.keys(); keys.hasNext(); ) {
                String id = keys.next();
                JSONObject packages = all.optJSONObject(id);
                if (packages != null) {
                    // Only annual and monthly packages are read from the catalogue, while real
                    // offerings can also carry other package types, such as weekly or lifetime.
                    offerings.put(id, new Offering(id, readPackage(packages, "annual"),
                            readPackage(packages, "monthly")));
                }
            }
        }
        return new Offerings(current == null ? null : offerings.get(current), offerings);
    }

    /** Package "annual" becomes "$rc_annual" selling the entry's product id at its price. */
    private static Package readPackage(JSONObject packages, String key) {
        JSONObject entry = packages.optJSONObject(key);
        if (entry == null) {
            return null;
        }
        Price price = new Price(entry.optString("price"), entry.optLong("micros"));
        return new Package("$rc_" + key, new StoreProduct(entry.optString("id"), price));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
