// Stand-in for the Adapty SDK's AdaptyProfileParameters (com.adapty:android-sdk is not served
// here): custom attributes to store on the user's profile.
package com.adapty.models;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdaptyProfileParameters {
    private final Map<String, String> customAttributes;

    private AdaptyProfileParameters(Map<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public Map<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public static final class Builder {
        private final Map<String, String> customAttributes = new LinkedHashMap<>();

        public Builder withCustomAttribute(String key, String value) {
            customAttributes.put(key, value);
            return this;
        }

        public AdaptyProfileParameters build() {
            return new AdaptyProfileParameters(new LinkedHashMap<>(customAttributes));
        }
    }
}
