/*
 * Stand-in for Taboola's com.taboola.android.TBLPublisherInfo, which no registry serves: the
 * publisher the SDK is started for.
 */
package com.taboola.android;

public class TBLPublisherInfo {

    private final String publisherId;

    public TBLPublisherInfo(String publisherId) {
        this.publisherId = publisherId;
    }
}
