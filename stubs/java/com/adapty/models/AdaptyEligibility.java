// Stand-in for the Adapty SDK's AdaptyEligibility (com.adapty:android-sdk is not served here).
package com.adapty.models;

public enum AdaptyEligibility {
    ELIGIBLE,
    INELIGIBLE,
    NOT_APPLICABLE
}
