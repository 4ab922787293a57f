// Stand-in for the Adapty SDK's AdaptyPaywallProduct (com.adapty:android-sdk is not served here):
// a store product on a paywall, with its price and store details.
package com.adapty.models;

import com.android.billingclient.api.ProductDetails;

import java.math.BigDecimal;

public final class AdaptyPaywallProduct {

    public static final class Price {
        private final BigDecimal amount;
        private final String localizedString;

        public Price(BigDecimal amount, String localizedString) {
            this.amount = amount;
            this.localizedString = localizedString;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public String getLocalizedString() {
            return localizedString;
        }
    }

    private final String vendorProductId;
    private final Price price;
    private final AdaptyProductSubscriptionDetails subscriptionDetails;
    private final ProductDetails productDetails;

    public AdaptyPaywallProduct(String vendorProductId, Price price,
                                AdaptyProductSubscriptionDetails subscriptionDetails,
                                ProductDetails productDetails) {
        this.vendorProductId = vendorProductId;
        this.price = price;
        this.subscriptionDetails = subscriptionDetails;
        this.productDetails = productDetails;
    }

    public String getVendorProductId() {
        return vendorProductId;
    }

    public Price getPrice() {
        return price;
    }

    /**
     * Null for a one-time product.
     */
    public AdaptyProductSubscriptionDetails getSubscriptionDetails() {
        return subscriptionDetails;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }
}
