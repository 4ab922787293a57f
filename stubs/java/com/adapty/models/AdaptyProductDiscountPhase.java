// Stand-in for the Adapty SDK's AdaptyProductDiscountPhase (com.adapty:android-sdk is not served
// here): one introductory phase of a subscription.
package com.adapty.models;

public final class AdaptyProductDiscountPhase {
    public enum PaymentMode {
        PAY_AS_YOU_GO,
        PAY_UPFRONT,
        FREE_TRIAL
    }

    private final AdaptyPaywallProduct.Price price;
    private final PaymentMode paymentMode;
    private final int numberOfPeriods;

    public AdaptyProductDiscountPhase(AdaptyPaywallProduct.Price price, PaymentMode paymentMode, int numberOfPeriods) {
        this.price = price;
        this.paymentMode = paymentMode;
        this.numberOfPeriods = numberOfPeriods;
    }

    public AdaptyPaywallProduct.Price getPrice() {
        return price;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public int getNumberOfPeriods() {
        return numberOfPeriods;
    }
}
