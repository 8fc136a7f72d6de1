/*
 * Stand-in for Urban Airship's com.urbanairship.AirshipConfigOptions, which no registry serves: the
 * options the app hands to its notification provider.
 */
package com.urbanairship;

public class AirshipConfigOptions {

    public final boolean inProduction;
    public final String notificationChannel;

    private AirshipConfigOptions(Builder builder) {
        inProduction = builder.inProduction;
        notificationChannel = builder.notificationChannel;
    }

    public static class Builder {
        private boolean inProduction;
        private String notificationChannel;

        public Builder setInProduction(boolean inProduction) {
            this.inProduction = inProduction;
            return this;
        }

        public Builder setNotificationChannel(String notificationChannel) {
            this.notificationChannel = notificationChannel;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
