/*
 * Stand-in for Google IMA PAL's NonceRequest (com.google.ads.interactivemedia.pal), which no registry
 * serves: the player and session values a nonce is requested for.
 */
package com.google.ads.interactivemedia.pal;

public class NonceRequest {
    private String descriptionURL;
    private String omidVersion;
    private String omidPartnerName;
    private String playerType;
    private String playerVersion;
    private String sessionId;
    private int videoPlayerHeight;
    private int videoPlayerWidth;
    private boolean willAdAutoPlay;
    private boolean willAdPlayMuted;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final NonceRequest request = new NonceRequest();

        public Builder descriptionURL(String descriptionURL) {
            request.descriptionURL = descriptionURL;
            return this;
        }

        public Builder omidVersion(String omidVersion) {
            request.omidVersion = omidVersion;
            return this;
        }

        public Builder omidPartnerName(String omidPartnerName) {
            request.omidPartnerName = omidPartnerName;
            return this;
        }

        public Builder playerType(String playerType) {
            request.playerType = playerType;
            return this;
        }

        public Builder playerVersion(String playerVersion) {
            request.playerVersion = playerVersion;
            return this;
        }

        public Builder sessionId(String sessionId) {
            request.sessionId = sessionId;
            return this;
        }

        public Builder videoPlayerHeight(int videoPlayerHeight) {
            request.videoPlayerHeight = videoPlayerHeight;
            return this;
        }

        public Builder videoPlayerWidth(int videoPlayerWidth) {
            request.videoPlayerWidth = videoPlayerWidth;
            return this;
        }

        public Builder willAdAutoPlay(boolean willAdAutoPlay) {
            request.willAdAutoPlay = willAdAutoPlay;
            return this;
        }

        public Builder willAdPlayMuted(boolean willAdPlayMuted) {
            request.willAdPlayMuted = willAdPlayMuted;
            return this;
        }

        /**
         * Each call returns the builder's one shared request, so setter calls made after build()
         * also change requests already built; PAL's builder returns a separate value.
         */
        public NonceRequest build() {
            return request;
        }
    }
}
