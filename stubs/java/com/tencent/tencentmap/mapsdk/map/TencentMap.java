/*
 * Stand-in for Tencent's raster map SDK com.tencent.tencentmap.mapsdk.map.TencentMap: draws
 * nothing; keeps the camera, markers and lines in plain objects, and works out screen positions
 * from the size of its MapView. Camera moves take effect at once (animated ones too).
 */
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.mapsdk.raster.model.Polyline;
import com.tencent.mapsdk.raster.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class TencentMap {
    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 18;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng center = new LatLng(39.9087, 116.3975);
    private float zoom = 11;
    private OnMarkerClickListener markerClickListener;

    TencentMap(MapView view) {
        this.view = view;
    }

    /**
     * The map counts as loaded once its view is attached and the main thread is free.
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        view.post(listener::onMapLoaded);
    }

    Projection getProjection() {
        return new Projection(center, zoom, view.getWidth(), view.getHeight());
    }

    public LatLng getMapCenter() {
        return center;
    }

    public void moveCamera(CameraUpdate update) {
        Projection moved = update.move.apply(getProjection());
        center = moved.center;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, moved.zoom));
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public void clearAllOverlays() {
        markers.clear();
        polylines.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
