/*
 * Wraps a map view in a touch-aware container and exposes it through QUpMapInterface, converting
 * Google Maps model types to and from the Tencent map SDK's own types on each call. Touch and zoom
 * callbacks from MapViewExtension drive a polling loop: touch down stops it, touch up restarts it,
 * and each tick checks whether the coordinate under the focus point has moved. A move, outside a
 * zoom, schedules listener.onRequest after a short delay. The latLng, mIsZoom, mPingFuture and
 * syncDisposable fields carry that state between the touch callbacks, the timers and syncLocation,
 * all on the main thread.
 */
package com.mivitra.mapprovider.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.database.LocationDB;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.CameraUpdate;
import com.tencent.tencentmap.mapsdk.map.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.map.TencentMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class QUpMapBoxFragment extends Fragment implements QUpMapInterface, MapTouchEventListener, MapViewExtension.Listener {

    /**
     * Root view returned to the host; it holds mapView and reports touch and zoom events back to
     * this fragment.
     */
    private MapViewExtension extension;
    private QUpMapView mapView;

    /**
     * Receives load, click-enable and request callbacks; every use checks for null, so it may be
     * set late or never.
     */
    private QUpMap.Listener listener;
    /**
     * Screen point whose map coordinate is tracked; when null, syncLocation falls back to the map
     * centre.
     */
    private Point focus;
    /**
     * Last coordinate seen by syncLocation, used as the baseline for move detection.
     */
    private LatLng latLng;

    /**
     * The SDK map taken from mapView in onCreateView; calls that use it need onCreateView to have
     * run and found a map.
     */
    private TencentMap mGoogleMap;
    /**
     * Pending 600 ms timer that fires onRequest; cancelled when the finger moves or the next poll
     * tick starts.
     */
    private Disposable syncDisposable;
    /**
     * Repeating poll started on touch up and stopped on touch down and in onDestroy.
     */
    private Disposable mPingFuture;
    /**
     * True while a pinch or double-tap zoom is running, which stops syncLocation from scheduling a
     * request.
     */
    private boolean mIsZoom;

    @Override
    public void setListener(QUpMap.Listener listener) {
        this.listener = listener;
    }

    /**
     * Needs onCreateView to have run, since mapView is used directly.
     */
    @Override
    public void setFocus(Point point) {
        focus = point;
        mapView.setFocus(focus);
        extension.setCenterCoordinates(point);
        // Resets the move baseline to the new focus coordinate, so changing the focus alone does
        // not look like a pan at the next poll.
        latLng = mapView.getProjection().fromScreenLocation(focus);
    }

    @Override
    public void setGestureEnable(boolean pIsGestureScrollEnabled) {
        if (mapView == null) {
            return;
        }
        mapView.getUiSettings().setScrollGesturesEnabled(pIsGestureScrollEnabled);
        mapView.getUiSettings().setZoomGesturesEnabled(pIsGestureScrollEnabled);
    }

    public QUpMapBoxFragment() {

    }

    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view tree in code: mapView goes inside extension, and extension becomes the
        // fragment's root.
        Activity activity = getActivity();
        mapView = new QUpMapView(activity);
        mapView.onCreate(savedInstanceState);
        extension = new MapViewExtension(activity);
        extension.addView(mapView);
        extension.addTouchEventListener(this);
        extension.addZoomListener(this);
        mGoogleMap = mapView.getMap();
        // With no map, the gesture settings, the jump to the last location and the load callback
        // are all skipped.
        if (mGoogleMap != null) {
            setting();
            loadLastLocation();
            mGoogleMap.setOnMapLoadedListener(() -> {
                if (listener != null) {
                    listener.onMapLoaded();
                }
            });
        }
        return extension;
    }

    /**
     * Moves to the stored location at zoom 15 without animation; nothing happens when no location
     * has been stored.
     */
    private void loadLastLocation() {
        Location location = LocationDB.getInstance(getActivity()).getLastKnowLocation();
        if (location != null) {
            newLatLngZoom(new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude()), false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Reads the map centre, not the focus point, and copies it into the Google LatLng type.
     */
    @Override
    public com.google.android.gms.maps.model.LatLng target() {
        LatLng latLng = mGoogleMap.getMapCenter();
        return new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    @Override
    public Point toScreenLocation(com.google.android.gms.maps.model.LatLng latLng) {
        LatLng boxLatLng = new LatLng(latLng.latitude, latLng.longitude);
        return mapView.getProjection().toScreenLocation(boxLatLng);
    }

    @Override
    public com.google.android.gms.maps.model.LatLng fromScreenLocation(Point point) {
        LatLng latLng = mapView.getProjection().fromScreenLocation(point);
        return new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude());
    }

    @Override
    public void scrollBy(float scrollX, float scrollY) {
        mGoogleMap.moveCamera(CameraUpdateFactory.scrollBy(scrollX, scrollY));
    }

    @Override
    public void zoomTo(float zoom) {
        mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    /**
     * Zoom is fixed at level 15, whatever the current zoom.
     */
    @Override
    public void newLatLngZoom(com.google.android.gms.maps.model.LatLng latLng, boolean pIsAnimate) {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 15);
        if (pIsAnimate) {
            mGoogleMap.animateCamera(cameraUpdate);
        } else {
            mGoogleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Converts the corners one by one and fits them with a padding of 100.
     */
    @Override
    public void newLatLngBounds(LatLngBounds googleBound) {
        LatLng swLatlng = new LatLng(googleBound.southwest.latitude, googleBound.southwest.longitude);
        LatLng neLatlng = new LatLng(googleBound.northeast.latitude, googleBound.northeast.longitude);
        com.tencent.mapsdk.raster.model.LatLngBounds boxBound = new com.tencent.mapsdk.raster.model.LatLngBounds(swLatlng, neLatlng);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boxBound, 100));
    }

    /**
     * Only the points are read from the options; colour and width are set here, so any given in
     * rectOptions are not applied.
     */
    @Override
    public Object addPolyline(PolylineOptions rectOptions) {
        com.tencent.mapsdk.raster.model.PolylineOptions polyLine = new com.tencent.mapsdk.raster.model.PolylineOptions();
        List<LatLng> pointLatlng = new ArrayList<>();
        List<com.google.android.gms.maps.model.LatLng> latLngs = rectOptions.getPoints();
        for (com.google.android.gms.maps.model.LatLng latLng : latLngs) {
            LatLng latLngBox = new LatLng(latLng.latitude, latLng.longitude);
            pointLatlng.add(latLngBox);
        }
        polyLine.color(Color.parseColor("#ff3a34"));
        polyLine.width(5);
        polyLine.addAll(pointLatlng);
        // Returns the SDK polyline as Object, for the caller to hold.
        return mGoogleMap.addPolyline(polyLine);
    }

    @Override
    public int getMapId() {
        return 559;
    }

    @Override
    public void clear() {
        mGoogleMap.clearAllOverlays();
    }

    /**
     * A resource id of 0 or less keeps the default icon, and the anchor is set only when both
     * values are positive, so 0 on either axis keeps the SDK default.
     */
    @Override
    public Object addMarker(QUpMarker qUpMarker) {
        MarkerOptions marker = new MarkerOptions().alpha(qUpMarker.getAlpha())
                .position(new LatLng(qUpMarker.getLat(), qUpMarker.getLon()));
        if (qUpMarker.getResId() > 0) {
            marker.icon(BitmapDescriptorFactory.fromResource(qUpMarker.getResId()));
        }
        if (qUpMarker.getV() > 0 && qUpMarker.getU() > 0) {
            marker.anchor(qUpMarker.getV(), qUpMarker.getU());
        }
        return mGoogleMap.addMarker(marker);
    }

    @Override
    public void setMyLocationEnabled(boolean pIsEnable) {

    }

    /**
     * Returning true consumes the click; an info window opens only for markers with a non-empty
     * title.
     */
    @Override
    public void setOnMarkerClickListener() {
        mGoogleMap.setOnMarkerClickListener(marker -> {
            if (!TextUtils.isEmpty(marker.getTitle())) {
                marker.showInfoWindow();
            }
            return true;
        });
    }

    @Override
    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
    }

    @Override
    public void onDestroy() {
        // Stops the poll first, so no tick runs against a destroyed map view.
        stopPingLocation();
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Nulls the handle only when it was still live; a disposed handle stays in place but is
     * harmless.
     */
    private void stopPingLocation() {
        if (mPingFuture != null && !mPingFuture.isDisposed()) {
            mPingFuture.dispose();
            mPingFuture = null;
        }
    }

    /**
     * Stopping first keeps at most one poll running; a touch up followed by another yields one
     * poll, not two.
     */
    @SuppressLint("CheckResult")
    private void startPingLocation() {
        stopPingLocation();
        // The first tick comes at 100 ms and then every 5000 ms, so a pan is checked almost at
        // once after release and again each five seconds.
        mPingFuture = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    if (syncDisposable != null && !syncDisposable.isDisposed()) {
                        syncDisposable.dispose();
                    }
                    syncLocation();
                }, Throwable::printStackTrace);
    }

    private void setting() {
        mapView.getUiSettings().setZoomGesturesEnabled(true);
        mapView.getUiSettings().setScrollGesturesEnabled(true);
        mapView.getUiSettings().setScaleControlsEnabled(false);
    }

    @SuppressLint("CheckResult")
    private void syncLocation() {
        try {
            LatLng boxLatLng;
            if (focus == null) {
                boxLatLng = mGoogleMap.getMapCenter();
            } else {
                boxLatLng = mapView.getProjection().fromScreenLocation(focus);
            }
            // A move counts when latitude or longitude differs exactly from the last value, so a
            // pan along one axis is reported too.
            if (latLng == null || (boxLatLng.getLatitude() != latLng.getLatitude() || boxLatLng.getLongitude() != latLng.getLongitude())) {
                if (!mIsZoom) {
                    syncDisposable = Observable.timer(600, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aLong -> {
                                if (listener != null) {
                                    listener.onRequest();
                                }
                            }, Throwable::printStackTrace);
                }
                latLng = boxLatLng;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMapTouchDown() {
        mIsZoom = false;
        stopPingLocation();
        if (listener != null) {
            listener.onEnableClick(false);
        }
    }

    /**
     * Any drag cancels a pending request, so a request fires only after the map has settled.
     */
    @Override
    public void onMapTouchMove(MotionEvent event) {
        if (syncDisposable != null && !syncDisposable.isDisposed()) {
            syncDisposable.dispose();
        }
    }

    /**
     * Re-enables clicks and restarts polling, which detects where the drag left the map.
     */
    @Override
    public void onMapTouchUp() {
        if (listener != null) {
            listener.onEnableClick(true);
        }
        startPingLocation();
    }

    @Override
    public void onTwoFingerTap() {
    }

    /**
     * Marks a zoom so that syncLocation skips the request; the flag is cleared by onMapTouchDown
     * or onZoomEnd.
     */
    @Override
    public boolean onDoubleTap() {
        mIsZoom = true;
        return true;
    }

    @Override
    public void onZoomEnd() {
        mIsZoom = false;
        mapView.getUiSettings().setScrollGesturesEnabled(true);
    }

    /**
     * Scrolling is disabled during a pinch so that the pan does not fight the zoom; onZoomEnd
     * turns it back on.
     */
    @Override
    public void onZoomStart() {
        mIsZoom = true;
        mapView.getUiSettings().setScrollGesturesEnabled(false);
    }
}
