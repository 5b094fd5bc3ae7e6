/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.MarkerOptions: what a new
 * marker looks like and where it sits.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    float alpha = 1;
    BitmapDescriptor icon;
    /**
     * The anchors keep the real defaults, but nothing in these stubs reads them, since the stub
     * map draws nothing.
     */
    float anchorU = 0.5f;
    float anchorV = 1;
    float infoWindowAnchorU = 0.5f;
    float infoWindowAnchorV;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        infoWindowAnchorU = u;
        infoWindowAnchorV = v;
        return this;
    }
}
