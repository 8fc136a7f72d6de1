/*
 * Stand-in for Google IMA PAL's ConsentSettings (com.google.ads.interactivemedia.pal), which no
 * registry serves: the consent settings a NonceLoader is created with.
 */
package com.google.ads.interactivemedia.pal;

public class ConsentSettings {
    private final boolean allowStorage;

    private ConsentSettings(boolean allowStorage) {
        this.allowStorage = allowStorage;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean allowStorage;

        public Builder allowStorage(boolean allowStorage) {
            this.allowStorage = allowStorage;
            return this;
        }

        public ConsentSettings build() {
            return new ConsentSettings(allowStorage);
        }
    }
}
