/*
 * Stand-in for Google IMA PAL's NonceManager (com.google.ads.interactivemedia.pal), which no registry
 * serves: holds a nonce and takes the playback start/end signals.
 */
package com.google.ads.interactivemedia.pal;

public class NonceManager {
    private final String nonce;

    NonceManager(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    /**
     * Both signals are ignored here, unlike PAL.
     */
    public void sendPlaybackStart() {
    }

    public void sendPlaybackEnd() {
    }
}
