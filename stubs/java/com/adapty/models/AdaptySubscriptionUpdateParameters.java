// Stand-in for the Adapty SDK's AdaptySubscriptionUpdateParameters (com.adapty:android-sdk is not
// served here): which subscription a purchase replaces, and how.
package com.adapty.models;

public final class AdaptySubscriptionUpdateParameters {
    public enum ReplacementMode {
        WITH_TIME_PRORATION,
        CHARGE_PRORATED_PRICE,
        WITHOUT_PRORATION,
        DEFERRED,
        CHARGE_FULL_PRICE
    }

    private final String oldSubVendorProductId;
    private final ReplacementMode replacementMode;

    public AdaptySubscriptionUpdateParameters(String oldSubVendorProductId, ReplacementMode replacementMode) {
        this.oldSubVendorProductId = oldSubVendorProductId;
        this.replacementMode = replacementMode;
    }

    public String getOldSubVendorProductId() {
        return oldSubVendorProductId;
    }

    public ReplacementMode getReplacementMode() {
        return replacementMode;
    }
}
