// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases;

/** An offering with optional annual and monthly packages. */
public final class Offering {

    /**
     * Only annual and monthly here, unlike the SDK's Offering.
     */
    private final String mIdentifier;
    private final Package mAnnual;
    private final Package mMonthly;

    public Offering(String identifier, Package annual, Package monthly) {
        mIdentifier = identifier;
        mAnnual = annual;
        mMonthly = monthly;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    /** Null when the offering has no annual package. */
    public Package getAnnual() {
        return mAnnual;
    }

    /** Null when the offering has no monthly package. */
    public Package getMonthly() {
        return mMonthly;
    }
}
