// Stand-in for the Adapty SDK's AdaptyPaywall (com.adapty:android-sdk is not served here): the
// products offered at one placement.
package com.adapty.models;

import java.util.List;

public final class AdaptyPaywall {
    private final AdaptyPlacement placement;
    private final String name;
    private final List<String> vendorProductIds;

    public AdaptyPaywall(AdaptyPlacement placement, String name, List<String> vendorProductIds) {
        this.placement = placement;
        this.name = name;
        this.vendorProductIds = vendorProductIds;
    }

    public AdaptyPlacement getPlacement() {
        return placement;
    }

    public String getName() {
        return name;
    }

    public List<String> getVendorProductIds() {
        return vendorProductIds;
    }
}
