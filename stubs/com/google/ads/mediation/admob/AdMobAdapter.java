/*
 * Stand-in for Google Mobile Ads' com.google.ads.mediation.admob.AdMobAdapter, which no registry
 * serves in a usable form: the class an ad request's network extras are keyed by.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
