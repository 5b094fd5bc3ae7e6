/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.Tracker: keeps the current
 * screen name and drops every hit (there is no analytics service here).
 */
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    private String screenName;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
