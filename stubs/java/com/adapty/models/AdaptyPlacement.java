// Stand-in for the Adapty SDK's AdaptyPlacement (com.adapty:android-sdk is not served here).
package com.adapty.models;

public final class AdaptyPlacement {
    private final String id;
    private final String abTestName;

    public AdaptyPlacement(String id, String abTestName) {
        this.id = id;
        this.abTestName = abTestName;
    }

    public String getId() {
        return id;
    }

    public String getAbTestName() {
        return abTestName;
    }
}
