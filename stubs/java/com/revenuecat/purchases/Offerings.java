// Stand-in for the RevenueCat Purchases SDK, used because the real SDK and its backend can't be
// had or run here.
package com.revenuecat.purchases;

import java.util.Map;

/** All offerings by id, plus the one marked current. */
public final class Offerings {

    private final Offering mCurrent;
    private final Map<String, Offering> mAll;

    public Offerings(Offering current, Map<String, Offering> all) {
        mCurrent = current;
        mAll = Map.copyOf(all);
    }

    /** Null if there is no offering with this id. */
    public Offering getOffering(String identifier) {
        return identifier == null ? null : mAll.get(identifier);
    }

    /** Null if no current offering is set. */
    public Offering getCurrent() {
        return mCurrent;
    }
}
