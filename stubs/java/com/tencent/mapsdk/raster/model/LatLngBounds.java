/*
 * Stand-in for Tencent's raster map SDK com.tencent.mapsdk.raster.model.LatLngBounds: the box
 * between a south-west and a north-east corner.
 */
package com.tencent.mapsdk.raster.model;

public final class LatLngBounds {
    private final LatLng southwest;
    private final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }
}
