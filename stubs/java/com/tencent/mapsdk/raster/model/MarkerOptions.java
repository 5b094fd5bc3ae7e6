/*
 * Stand-in for Tencent's raster map SDK com.tencent.mapsdk.raster.model.MarkerOptions: what a new
 * marker looks like and where it sits.
 */
package com.tencent.mapsdk.raster.model;

public final class MarkerOptions {
    LatLng position;
    float alpha = 1;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1;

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
}
