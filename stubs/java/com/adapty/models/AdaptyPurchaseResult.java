// Stand-in for the Adapty SDK's AdaptyPurchaseResult (com.adapty:android-sdk is not served here):
// a purchase that went through, was cancelled by the user, or waits for payment.
package com.adapty.models;

import com.android.billingclient.api.Purchase;

public abstract sealed class AdaptyPurchaseResult
        permits AdaptyPurchaseResult.Success, AdaptyPurchaseResult.UserCanceled, AdaptyPurchaseResult.Pending {

    public static final class Success extends AdaptyPurchaseResult {
        private final AdaptyProfile profile;
        private final Purchase purchase;

        public Success(AdaptyProfile profile, Purchase purchase) {
            this.profile = profile;
            this.purchase = purchase;
        }

        public AdaptyProfile getProfile() {
            return profile;
        }

        public Purchase getPurchase() {
            return purchase;
        }
    }

    public static final class UserCanceled extends AdaptyPurchaseResult {
    }

    public static final class Pending extends AdaptyPurchaseResult {
    }
}
