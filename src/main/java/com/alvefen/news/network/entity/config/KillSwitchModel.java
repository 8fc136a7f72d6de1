package com.alvefen.news.network.entity.config;

/**
 * Gson model of the kill-switch file: for Android, the lowest build number that may still run and
 * the upgrade dialog's texts.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class KillSwitchModel {

    // Null when the file has no android section.
    private Platform android;

    public Platform getAndroid() {
        return android;
    }

    public class Platform {
        // "" when no upgrade is asked for, else a version code.
        private String buildNumber;
        /**
         * False when the key is missing.
         */
        private boolean forceUpgrade;
        private String forcedMessageTitle;
        private String forcedMessageBody;

        /**
         * Compare it as a number: as text, "9" sorts after "10".
         */
        public String getBuildNumber() {
            return buildNumber;
        }

        public boolean getForceUpgrade() {
            return forceUpgrade;
        }

        public String getForcedMessageTitle() {
            return forcedMessageTitle;
        }

        public String getForcedMessageBody() {
            return forcedMessageBody;
        }
    }
}
