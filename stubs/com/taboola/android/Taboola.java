/*
 * Stand-in for Taboola's com.taboola.android.Taboola (recommendation SDK entry point), which no
 * registry serves. It keeps the publisher it was started with; nothing is fetched.
 */
package com.taboola.android;

public class Taboola {

    private static TBLPublisherInfo publisherInfo;

    public static void init(TBLPublisherInfo info) {
        publisherInfo = info;
    }
}
