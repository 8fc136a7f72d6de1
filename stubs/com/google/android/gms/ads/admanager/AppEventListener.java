/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.admanager.AppEventListener, which no
 * registry serves in a usable form: receives app events that an ad sends.
 */
package com.google.android.gms.ads.admanager;

public interface AppEventListener {

    void onAppEvent(String name, String info);
}
