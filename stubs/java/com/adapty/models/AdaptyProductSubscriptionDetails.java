// Stand-in for the Adapty SDK's AdaptyProductSubscriptionDetails (com.adapty:android-sdk is not
// served here): base plan, offer and introductory phases of a subscription product.
package com.adapty.models;

import com.adapty.utils.ImmutableList;

public final class AdaptyProductSubscriptionDetails {
    private final String basePlanId;
    private final String offerId;
    private final AdaptyEligibility introductoryOfferEligibility;
    private final ImmutableList<AdaptyProductDiscountPhase> introductoryOfferPhases;

    public AdaptyProductSubscriptionDetails(String basePlanId, String offerId,
                                            AdaptyEligibility introductoryOfferEligibility,
                                            ImmutableList<AdaptyProductDiscountPhase> introductoryOfferPhases) {
        this.basePlanId = basePlanId;
        this.offerId = offerId;
        this.introductoryOfferEligibility = introductoryOfferEligibility;
        this.introductoryOfferPhases = introductoryOfferPhases;
    }

    public String getBasePlanId() {
        return basePlanId;
    }

    public String getOfferId() {
        return offerId;
    }

    public AdaptyEligibility getIntroductoryOfferEligibility() {
        return introductoryOfferEligibility;
    }

    public ImmutableList<AdaptyProductDiscountPhase> getIntroductoryOfferPhases() {
        return introductoryOfferPhases;
    }
}
