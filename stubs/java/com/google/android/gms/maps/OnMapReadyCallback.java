/*
 * Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback: receives the
 * map once SupportMapFragment has made it.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
