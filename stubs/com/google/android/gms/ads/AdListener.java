/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener, which no registry serves in
 * a usable form: told when a banner loaded or failed to load.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
