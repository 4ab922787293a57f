// Stand-in for the Adapty SDK's AdaptyPurchaseParameters (com.adapty:android-sdk is not served
// here).
package com.adapty.models;

public final class AdaptyPurchaseParameters {
    private final AdaptySubscriptionUpdateParameters subscriptionUpdateParams;

    private AdaptyPurchaseParameters(AdaptySubscriptionUpdateParameters subscriptionUpdateParams) {
        this.subscriptionUpdateParams = subscriptionUpdateParams;
    }

    /**
     * Null when the purchase replaces no subscription.
     */
    public AdaptySubscriptionUpdateParameters getSubscriptionUpdateParams() {
        return subscriptionUpdateParams;
    }

    public static final class Builder {
        private AdaptySubscriptionUpdateParameters subscriptionUpdateParams;

        public Builder withSubscriptionUpdateParams(AdaptySubscriptionUpdateParameters params) {
            this.subscriptionUpdateParams = params;
            return this;
        }

        public AdaptyPurchaseParameters build() {
            return new AdaptyPurchaseParameters(subscriptionUpdateParams);
        }
    }
}
