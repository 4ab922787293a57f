// Stand-in for the Adapty SDK's AdaptyProfile (com.adapty:android-sdk is not served here): the
// user's access levels, subscriptions and one-time purchases.
package com.adapty.models;

import com.adapty.utils.ImmutableList;
import com.adapty.utils.ImmutableMap;

public final class AdaptyProfile {

    public static final class AccessLevel {
        private final boolean active;
        private final String vendorProductId;
        private final String activatedAt;
        private final String expiresAt;

        public AccessLevel(boolean active, String vendorProductId, String activatedAt, String expiresAt) {
            this.active = active;
            this.vendorProductId = vendorProductId;
            this.activatedAt = activatedAt;
            this.expiresAt = expiresAt;
        }

        public boolean isActive() {
            return active;
        }

        public String getVendorProductId() {
            return vendorProductId;
        }

        public String getActivatedAt() {
            return activatedAt;
        }

        public String getExpiresAt() {
            return expiresAt;
        }

        @Override
        public String toString() {
            return "AccessLevel(" + vendorProductId + ", active=" + active + ", " + activatedAt + " - " + expiresAt + ")";
        }
    }

    public static final class Subscription {
        private final boolean active;
        private final String activatedAt;
        private final String expiresAt;
        private final String vendorTransactionId;

        public Subscription(boolean active, String activatedAt, String expiresAt, String vendorTransactionId) {
            this.active = active;
            this.activatedAt = activatedAt;
            this.expiresAt = expiresAt;
            this.vendorTransactionId = vendorTransactionId;
        }

        public boolean isActive() {
            return active;
        }

        public String getActivatedAt() {
            return activatedAt;
        }

        public String getExpiresAt() {
            return expiresAt;
        }

        public String getVendorTransactionId() {
            return vendorTransactionId;
        }

        @Override
        public String toString() {
            return "Subscription(active=" + active + ", " + activatedAt + " - " + expiresAt + ")";
        }
    }

    public static final class NonSubscription {
        private final boolean refund;
        private final String purchasedAt;

        public NonSubscription(boolean refund, String purchasedAt) {
            this.refund = refund;
            this.purchasedAt = purchasedAt;
        }

        public boolean isRefund() {
            return refund;
        }

        public String getPurchasedAt() {
            return purchasedAt;
        }
    }

    private final String profileId;
    private final ImmutableMap<String, AccessLevel> accessLevels;
    private final ImmutableMap<String, Subscription> subscriptions;
    private final ImmutableMap<String, ImmutableList<NonSubscription>> nonSubscriptions;

    public AdaptyProfile(String profileId,
                         ImmutableMap<String, AccessLevel> accessLevels,
                         ImmutableMap<String, Subscription> subscriptions,
                         ImmutableMap<String, ImmutableList<NonSubscription>> nonSubscriptions) {
        this.profileId = profileId;
        this.accessLevels = accessLevels;
        this.subscriptions = subscriptions;
        this.nonSubscriptions = nonSubscriptions;
    }

    public String getProfileId() {
        return profileId;
    }

    public ImmutableMap<String, AccessLevel> getAccessLevels() {
        return accessLevels;
    }

    public ImmutableMap<String, Subscription> getSubscriptions() {
        return subscriptions;
    }

    public ImmutableMap<String, ImmutableList<NonSubscription>> getNonSubscriptions() {
        return nonSubscriptions;
    }
}
