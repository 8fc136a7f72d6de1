/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AdManagerAdRequest, which no
 * registry serves in a usable form: the targeting sent with an ad request.
 */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The stub keeps its fields but offers no getters such as getCustomTargeting or getContentUrl,
 * which Google's AdManagerAdRequest has.
 */
public class AdManagerAdRequest {

    private final Map<String, String> customTargeting;
    private final String contentUrl;
    private final Map<Class<?>, Bundle> networkExtras;

    private AdManagerAdRequest(Builder builder) {
        customTargeting = new HashMap<>(builder.customTargeting);
        contentUrl = builder.contentUrl;
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    public static class Builder {
        private final Map<String, String> customTargeting = new HashMap<>();
        private String contentUrl;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
