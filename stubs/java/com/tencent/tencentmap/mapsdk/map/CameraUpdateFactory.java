/*
 * Stand-in for Tencent's raster map SDK com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory: the
 * camera moves the project makes, computed in Web Mercator pixels (see Projection).
 */
package com.tencent.tencentmap.mapsdk.map;

import android.graphics.Point;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(p -> new Projection(p.fromScreenLocation(
                new Point(Math.round(p.width / 2f + xPixel), Math.round(p.height / 2f + yPixel))), p.zoom, p.width, p.height));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(p -> new Projection(p.center, zoom, p.width, p.height));
    }

    /**
     * Zooms by the given levels keeping the map point under focus where it is (the centre when
     * focus is null).
     */
    public static CameraUpdate zoomBy(float amount, Point focus) {
        return new CameraUpdate(p -> {
            float zoom = p.zoom + amount;
            if (focus == null) {
                return new Projection(p.center, zoom, p.width, p.height);
            }
            LatLng fixed = p.fromScreenLocation(focus);
            double x = Projection.worldX(fixed.getLongitude(), zoom) - (focus.x - p.width / 2.0);
            double y = Projection.worldY(fixed.getLatitude(), zoom) - (focus.y - p.height / 2.0);
            return new Projection(Projection.fromWorld(x, y, zoom), zoom, p.width, p.height);
        });
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, int zoom) {
        return new CameraUpdate(p -> new Projection(latLng, zoom, p.width, p.height));
    }

    /**
     * Centres the bounds and takes the highest zoom that shows them whole inside the padding.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(p -> {
            double west = Projection.worldX(bounds.getSouthwest().getLongitude(), 0);
            double east = Projection.worldX(bounds.getNortheast().getLongitude(), 0);
            double north = Projection.worldY(bounds.getNortheast().getLatitude(), 0);
            double south = Projection.worldY(bounds.getSouthwest().getLatitude(), 0);
            double zoomX = Math.log(Math.max(1, p.width - 2 * padding) / Math.max(east - west, 1e-9)) / Math.log(2);
            double zoomY = Math.log(Math.max(1, p.height - 2 * padding) / Math.max(south - north, 1e-9)) / Math.log(2);
            return new Projection(Projection.fromWorld((west + east) / 2, (north + south) / 2, 0),
                    (float) Math.min(zoomX, zoomY), p.width, p.height);
        });
    }
}
