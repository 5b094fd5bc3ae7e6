/*
 * Stand-in for Tencent's raster map SDK com.tencent.mapsdk.raster.model.Polyline: a line on a
 * TencentMap stand-in, kept as plain points, colour and width.
 */
package com.tencent.mapsdk.raster.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /**
     * Made by TencentMap.addPolyline, which passes its own line list.
     */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public void remove() {
        map.remove(this);
    }
}
