/*
 * Stand-in for Tencent's raster map SDK com.tencent.tencentmap.mapsdk.map.Projection: converts
 * between map points and pixels of the map view with the Web Mercator projection (256-pixel world
 * at zoom 0), for the centre, zoom and view size it was made with.
 */
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;

public final class Projection {
    final LatLng center;
    final float zoom;
    final int width;
    final int height;

    Projection(LatLng center, float zoom, int width, int height) {
        this.center = center;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(worldX(point.getLongitude(), zoom) - worldX(center.getLongitude(), zoom) + width / 2.0),
                (int) Math.round(worldY(point.getLatitude(), zoom) - worldY(center.getLatitude(), zoom) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(worldX(center.getLongitude(), zoom) + point.x - width / 2.0,
                worldY(center.getLatitude(), zoom) + point.y - height / 2.0, zoom);
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    static double worldY(double latitude, float zoom) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static LatLng fromWorld(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / size)));
        return new LatLng(latitude, x / size * 360 - 180);
    }
}
