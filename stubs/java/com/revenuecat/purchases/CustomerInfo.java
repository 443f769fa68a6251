// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases;

import com.revenuecat.purchases.models.StoreTransaction;

import java.util.List;
import java.util.Set;

/** What the customer owns: active subscription product ids and one-time transactions. */
public final class CustomerInfo {

    private final Set<String> mActiveSubscriptions;
    private final List<StoreTransaction> mNonSubscriptionTransactions;

    public CustomerInfo(Set<String> activeSubscriptions,
            List<StoreTransaction> nonSubscriptionTransactions) {
        mActiveSubscriptions = Set.copyOf(activeSubscriptions);
        mNonSubscriptionTransactions = List.copyOf(nonSubscriptionTransactions);
    }

    public Set<String> getActiveSubscriptions() {
        return mActiveSubscriptions;
    }

    public List<StoreTransaction> getNonSubscriptionTransactions() {
        return mNonSubscriptionTransactions;
    }
}
