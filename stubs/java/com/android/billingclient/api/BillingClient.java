// Stand-in for Google Play Billing, used because the real billing library and Play Store can't be
// had or run here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import standin.StoreCatalogue;

/**
 * Products come from the shared store catalogue. Nothing is ever paid: every purchase flow is
 * cancelled unless a test called {@link #approveNextPurchase()}. Owned purchases are kept for the
 * whole process. All listener calls are posted to the main looper.
 */
public final class BillingClient {

    private static final String kPackageName = "dv.rollerschool";
    private static final String kSignature = "stand-in-signature-not-verifiable";

    private static final List<Purchase> mOwned = new ArrayList<>();
    private static boolean mApproveNext;

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test-only: the next purchase flow, and only that one, ends in a purchase. */
    public static synchronized void approveNextPurchase() {
        mApproveNext = true;
    }

    /** Test-only: forgets all owned purchases and any pending approval. */
    public static synchronized void resetStore() {
        mOwned.clear();
        mApproveNext = false;
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        JSONArray inapp = StoreCatalogue.data().optJSONArray(SkuType.INAPP);
        if (SkuType.INAPP.equals(params.getSkuType()) && inapp != null) {
            for (int i = 0; i < inapp.length(); i++) {
                JSONObject item = inapp.optJSONObject(i);
                if (item != null && params.getSkusList().contains(item.optString("id"))) {
                    found.add(new SkuDetails(item.optString("id"), item.optString("price"),
                            item.optLong("micros")));
                }
            }
        }
        post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Shows the flow (returns OK); its outcome reaches the PurchasesUpdatedListener later. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        boolean approved;
        synchronized (BillingClient.class) {
            approved = mApproveNext;
            mApproveNext = false;
        }
        if (approved) {
            Purchase purchase = newPurchase(params.getSkuDetails().getSku());
            synchronized (BillingClient.class) {
                mOwned.add(purchase);
            }
            post(() -> mListener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    List.of(purchase)));
        } else {
            post(() -> mListener.onPurchasesUpdated(new BillingResult(
                    BillingResponseCode.USER_CANCELED, "The purchase was canceled"), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        BillingResult outcome = new BillingResult(BillingResponseCode.ERROR, "Unknown purchase token");
        synchronized (BillingClient.class) {
            for (int i = 0; i < mOwned.size(); i++) {
                if (mOwned.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    mOwned.set(i, mOwned.get(i).acknowledged());
                    outcome = result(BillingResponseCode.OK);
                }
            }
        }
        BillingResult answer = outcome;
        post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = SkuType.INAPP.equals(skuType) ? List.copyOf(mOwned) : List.of();
        }
        post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    private static Purchase newPurchase(String sku) {
        String token = UUID.randomUUID().toString();
        Random random = new Random();
        String orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        String json;
        try {
            json = new JSONObject().put("orderId", orderId).put("packageName", kPackageName)
                    .put("productId", sku).put("purchaseToken", token).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new Purchase(sku, token, orderId, kPackageName, kSignature, json, false);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {

        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener is required");
            }
            return new BillingClient(mListener);
        }
    }
}
