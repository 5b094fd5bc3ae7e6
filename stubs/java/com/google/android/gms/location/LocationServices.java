/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices: the location
 * service and its fused provider, which here passes on Android's LocationManager fixes.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
