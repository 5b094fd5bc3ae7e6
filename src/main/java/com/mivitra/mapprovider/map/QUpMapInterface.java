package com.mivitra.mapprovider.map;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * One map provider's fragment as QUpMap drives it. Implementations are support Fragments and take
 * Google model types whatever the provider.
 */
public interface QUpMapInterface {
    void setListener(QUpMap.Listener listener);

    void setFocus(Point point);

    void setGestureEnable(boolean enable);

    LatLng target();

    Point toScreenLocation(LatLng latLng);

    LatLng fromScreenLocation(Point point);

    void scrollBy(float x, float y);

    void zoomTo(float zoom);

    void newLatLngZoom(LatLng latLng, boolean isAnimate);

    void newLatLngBounds(LatLngBounds bounds);

    void clear();

    /**
     * @return the provider's own marker object
     */
    Object addMarker(QUpMarker marker);

    /**
     * @return the provider's own polyline object
     */
    Object addPolyline(PolylineOptions options);

    int getMapId();

    void setMyLocationEnabled(boolean enable);

    void setOnMarkerClickListener();

    void setRotateGesturesEnabled(boolean enable);
}
