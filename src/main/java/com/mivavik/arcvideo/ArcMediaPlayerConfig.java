/*
 * Settings are made through the Builder, which fills one private instance, and build returns that
 * same instance. Setter calls after build therefore change a config already given out.
 * ArcMediaPlayer reads the frame, activity, stream type, controls, mute, ad switches, user agent
 * and ad params through the getters. Defaults: HLS streams, controls shown automatically with a -1
 * timeout, a visible progress bar, and every other flag false.
 */
package com.mivavik.arcvideo;

import android.app.Activity;

import com.mivavik.arcvideo.views.ArcVideoFrame;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How ArcMediaPlayer plays: the activity and frame it shows the video in, the controls, and the ad
 * settings. Ads are not served here: the ad settings are kept, and server-side-ad beacons are fired
 * from the stream's ad session.
 */
public class ArcMediaPlayerConfig {

    /** The kind of stream picked from an ArcVideoStream's streams. */
    public enum PreferredStreamType {
        /**
         * The only stream type. Its extension is matched as a substring of each stream URL, not as
         * a strict suffix.
         */
        HLS(".m3u8");

        /**
         * The text searched for in stream URLs, e.g. ".m3u8".
         */
        private final String extension;

        PreferredStreamType(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return extension;
        }
    }

    private Activity activity;
    private ArcVideoFrame videoFrame;
    private PreferredStreamType preferredStreamType = PreferredStreamType.HLS;
    private boolean showClosedCaption;
    private boolean showClosedCaptionTrackSelection;
    private boolean autoShowControls = true;
    /**
     * The default -1 matches "until hidden" in the setter's comment.
     */
    private int controlsShowTimeoutMs = -1;
    private boolean disableControlsToggleWithTouch;
    private boolean showProgressBar = true;
    private boolean showCountdown;
    private boolean showSeekButton;
    private boolean disableErrorOverlay;
    private boolean startMuted;
    private boolean enableAds;
    private boolean serverSideAds;
    private boolean clientSideAds;
    private boolean enablePAL;
    private boolean enableOpenMeasurement;
    private String adUrl;
    private String adConfigUrl;
    private String userAgent;
    /**
     * LinkedHashMap keeps insertion order, so query parameters are added to the session URL in the
     * order addAdParam was called.
     */
    private final Map<String, String> adParams = new LinkedHashMap<>();

    /**
     * Private so the Builder is the only way to create a config.
     */
    private ArcMediaPlayerConfig() {
    }

    public Activity getActivity() {
        return activity;
    }

    public ArcVideoFrame getVideoFrame() {
        return videoFrame;
    }

    public PreferredStreamType getPreferredStreamType() {
        return preferredStreamType;
    }

    public boolean isAutoShowControls() {
        return autoShowControls;
    }

    public int getControlsShowTimeoutMs() {
        return controlsShowTimeoutMs;
    }

    public boolean isDisableControlsToggleWithTouch() {
        return disableControlsToggleWithTouch;
    }

    public boolean isStartMuted() {
        return startMuted;
    }

    public boolean isEnableAds() {
        return enableAds;
    }

    public boolean isServerSideAds() {
        return serverSideAds;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Returns the map itself, not a copy, so changes to it show up in the next session request.
     */
    public Map<String, String> getAdParams() {
        return adParams;
    }

    public static class Builder {
        /**
         * Each Builder owns one config, created with the builder and filled in place by its
         * setters.
         */
        private final ArcMediaPlayerConfig config = new ArcMediaPlayerConfig();

        public Builder setActivity(Activity activity) {
            config.activity = activity;
            return this;
        }

        public Builder setVideoFrame(ArcVideoFrame videoFrame) {
            config.videoFrame = videoFrame;
            return this;
        }

        public Builder setPreferredStreamType(PreferredStreamType preferredStreamType) {
            config.preferredStreamType = preferredStreamType;
            return this;
        }

        public Builder showClosedCaption(boolean show) {
            config.showClosedCaption = show;
            return this;
        }

        public Builder setShowClosedCaptionTrackSelection(boolean show) {
            config.showClosedCaptionTrackSelection = show;
            return this;
        }

        public Builder setAutoShowControls(boolean autoShowControls) {
            config.autoShowControls = autoShowControls;
            return this;
        }

        /** How long the controls stay up; -1: until hidden. */
        public Builder setControlsShowTimeoutMs(int ms) {
            config.controlsShowTimeoutMs = ms;
            return this;
        }

        /** A touch then only reports ON_PLAYER_TOUCHED and leaves the controls alone. */
        public Builder setDisableControlsToggleWithTouch(boolean disable) {
            config.disableControlsToggleWithTouch = disable;
            return this;
        }

        public Builder showProgressBar(boolean show) {
            config.showProgressBar = show;
            return this;
        }

        public Builder showCountdown(boolean show) {
            config.showCountdown = show;
            return this;
        }

        public Builder showSeekButton(boolean show) {
            config.showSeekButton = show;
            return this;
        }

        public Builder setDisableErrorOverlay(boolean disable) {
            config.disableErrorOverlay = disable;
            return this;
        }

        public Builder setStartMuted(boolean startMuted) {
            config.startMuted = startMuted;
            return this;
        }

        public Builder setEnableAds(boolean enableAds) {
            config.enableAds = enableAds;
            return this;
        }

        public Builder setServerSideAds(boolean serverSideAds) {
            config.serverSideAds = serverSideAds;
            return this;
        }

        public Builder setClientSideAds(boolean clientSideAds) {
            config.clientSideAds = clientSideAds;
            return this;
        }

        public Builder enablePAL(boolean enable) {
            config.enablePAL = enable;
            return this;
        }

        public Builder enableOpenMeasurement(boolean enable) {
            config.enableOpenMeasurement = enable;
            return this;
        }

        public Builder setAdUrl(String adUrl) {
            config.adUrl = adUrl;
            return this;
        }

        public Builder setAdConfigUrl(String adConfigUrl) {
            config.adConfigUrl = adConfigUrl;
            return this;
        }

        public Builder setUserAgent(String userAgent) {
            config.userAgent = userAgent;
            return this;
        }

        /** A parameter sent with the server-side-ad session request. */
        public Builder addAdParam(String key, String value) {
            // Adding a key a second time replaces its earlier value and keeps its first position.
            config.adParams.put(key, value);
            return this;
        }

        public ArcMediaPlayerConfig build() {
            // Returns the same object on each call, with no checks or copying.
            return config;
        }
    }
}
