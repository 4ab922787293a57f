// Stand-in for Google Play Billing's Purchase (the billing library under Adapty is not served
// here): the store's record of one purchase.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    /**
     * Purchase states as the store numbers them.
     */
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final List<String> products;
    private final int purchaseState;
    private final long purchaseTime;
    private final String purchaseToken;

    /**
     * The billing library builds a Purchase from the store's JSON and its signature; this stub
     * takes the fields directly.
     */
    public Purchase(List<String> products, int purchaseState, long purchaseTime, String purchaseToken) {
        this.products = products;
        this.purchaseState = purchaseState;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
