/*
 * Stand-in for Tencent's location SDK com.tencent.map.geolocation.TencentLocation (not served): a
 * fix, as Android's LocationManager reported it.
 */
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocation {
    /** The error code of a good fix. */
    public static final int ERROR_OK = 0;

    private final Location location;

    TencentLocation(Location location) {
        this.location = location;
    }

    public String getProvider() {
        return location.getProvider();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getAccuracy() {
        return location.getAccuracy();
    }

    public float getBearing() {
        return location.getBearing();
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    /**
     * Milliseconds since boot when the fix was made.
     */
    public long getElapsedRealtime() {
        return location.getElapsedRealtimeNanos() / 1000000;
    }
}
