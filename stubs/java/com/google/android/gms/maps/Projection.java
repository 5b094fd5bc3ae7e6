/*
 * Stand-in for Google Play services' com.google.android.gms.maps.Projection: converts between map
 * points and pixels of the map view with the Web Mercator projection (256-pixel world at zoom 0),
 * for the camera and view size it was made with.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    final CameraPosition camera;
    final int width;
    final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Pixels come from the target and zoom alone, with no bearing or tilt, unlike the real
     * projection, which follows the rendered camera.
     */
    public Point toScreenLocation(LatLng point) {
        float zoom = camera.zoom;
        return new Point((int) Math.round(worldX(point.longitude, zoom) - worldX(camera.target.longitude, zoom) + width / 2.0),
                (int) Math.round(worldY(point.latitude, zoom) - worldY(camera.target.latitude, zoom) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        float zoom = camera.zoom;
        return fromWorld(worldX(camera.target.longitude, zoom) + point.x - width / 2.0,
                worldY(camera.target.latitude, zoom) + point.y - height / 2.0, zoom);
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
