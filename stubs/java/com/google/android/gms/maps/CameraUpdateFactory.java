/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory: the camera
 * moves the project makes, computed in Web Mercator pixels (see Projection).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(projection -> new CameraPosition(projection.fromScreenLocation(
                new Point(Math.round(projection.width / 2f + xPixel), Math.round(projection.height / 2f + yPixel))),
                projection.camera.zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(projection -> new CameraPosition(projection.camera.target, zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(projection -> new CameraPosition(latLng, zoom));
    }

    /**
     * Centres the bounds and takes the highest zoom that shows them whole inside the padding. Like
     * the real map, it needs the map view to have a size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(projection -> {
            if (projection.width == 0 || projection.height == 0) {
                throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
            }
            double west = Projection.worldX(bounds.southwest.longitude, 0);
            double east = Projection.worldX(bounds.northeast.longitude, 0);
            if (east < west) {
                east += Projection.worldSize(0);
            }
            double north = Projection.worldY(bounds.northeast.latitude, 0);
            double south = Projection.worldY(bounds.southwest.latitude, 0);
            double zoomX = Math.log(Math.max(1, projection.width - 2 * padding) / Math.max(east - west, 1e-9)) / Math.log(2);
            double zoomY = Math.log(Math.max(1, projection.height - 2 * padding) / Math.max(south - north, 1e-9)) / Math.log(2);
            return new CameraPosition(Projection.fromWorld((west + east) / 2, (north + south) / 2, 0),
                    (float) Math.min(zoomX, zoomY));
        });
    }
}
