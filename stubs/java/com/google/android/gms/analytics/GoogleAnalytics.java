/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.GoogleAnalytics (its service
 * is Google's and its -impl library is not served): makes trackers that send nowhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The tracker configuration (an xml resource with the tracking id) is not needed to send
     * nowhere.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
