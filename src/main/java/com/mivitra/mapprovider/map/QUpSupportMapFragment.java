/*
 * Wraps the Google Maps support fragment so a caller can drive the camera, markers and polylines,
 * and is told when the map has come to rest after the user pans it. onCreateView nests the map
 * view inside a MapViewExtension, which reports touches and zoom gestures back here. Once the map
 * is ready, it applies fixed gesture settings and moves to the last stored location. A touch-up
 * starts a repeating poll that compares the focus coordinate with the last one seen and, unless a
 * zoom is under way, schedules a delayed onRequest. The gesture callbacks and the poll share
 * mIsZoom.
 */
package com.mivitra.mapprovider.map;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.database.LocationDB;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * SDK MapFragment
 * */
public class QUpSupportMapFragment extends SupportMapFragment implements QUpMapInterface,
                                                                         MapTouchEventListener,
                                                                         MapViewExtension.Listener {

    /**
     * Screen point whose map coordinate the poll tracks; while it is null, the camera target is
     * used instead.
     */
    private Point focus;
    private QUpMap.Listener listener;
    /**
     * Last coordinate the poll recorded; a tick that finds exactly this coordinate sends nothing.
     */
    private LatLng latLng;
    private MapViewExtension extension;
    /**
     * Repeating poll, started on touch-up and disposed on touch-down and in onDestroyView.
     */
    private Disposable mPingFuture;
    /**
     * Stays null until the getMapAsync callback runs; most methods use it without a check, so they
     * must be called after that.
     */
    private GoogleMap mGoogleMap;

    /**
     * Pending 600 ms delay before onRequest; each new tick and each touch move disposes it, so
     * only a pause in movement leads to a request.
     */
    private Disposable requestTimer;
    /**
     * Set by a double tap or a zoom start and cleared by touch-down or zoom end; while it is true,
     * a move is recorded but no request is scheduled.
     */
    private boolean mIsZoom;

    @Override
    public void setListener(QUpMap.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setFocus(Point point) {
        this.focus = point;
        // Converts the point now so the next tick compares against this coordinate instead of
        // counting the change of focus as a move.
        this.latLng = mGoogleMap.getProjection().fromScreenLocation(focus);
        this.extension.setCenterCoordinates(point);
    }

    @Override
    public void setGestureEnable(boolean enable) {
        if (mGoogleMap != null) {
            mGoogleMap.getUiSettings().setScrollGesturesEnabled(enable);
            mGoogleMap.getUiSettings().setZoomGesturesEnabled(enable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The real map view is nested inside the extension, and the extension is returned so that
        // touches pass through it first.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        this.extension = new MapViewExtension(getActivity());
        if (view != null) {
            extension.addView(view);
        }
        extension.addTouchEventListener(this);
        extension.addZoomListener(this);
        /* load map */
        getMapAsync((map) -> {
            this.mGoogleMap = map;
            this.setting();
            this.loadLastLocation();
            // Forwarded only if a listener has been set by the time rendering finishes.
            this.mGoogleMap.setOnMapLoadedCallback(() -> {
                if (this.listener != null) {
                    this.listener.onMapLoaded();
                }
            });
        });
        return this.extension;
    }

    @Override
    public void onDestroyView() {
        this.stopPingLocation();
        super.onDestroyView();
    }

    /**
     * Moves without animation at zoom 15; with no stored location the camera keeps its default
     * position.
     */
    private void loadLastLocation() {
        Location location = LocationDB.getInstance(getActivity()).getLastKnowLocation();
        if (location != null) {
            this.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), false);
        }
    }

    private void stopPingLocation() {
        if (mPingFuture != null && !mPingFuture.isDisposed()) {
            mPingFuture.dispose();
            mPingFuture = null;
        }
    }

    /**
     * The first tick comes after 100 ms, then one every 5000 ms: a release at 0 ms is checked at
     * 100 ms, may fire onRequest at 700 ms, and is checked again at 5100 ms. Stopping first keeps
     * a single poll alive.
     */
    private void startPingLocation() {
        stopPingLocation();
        this.mPingFuture = Observable.interval(100, 5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((tick) -> {
                    // Drops a request still pending from the previous tick before syncLocation may
                    // schedule a new one.
                    if (requestTimer != null && !requestTimer.isDisposed()) {
                        requestTimer.dispose();
                    }
                    syncLocation();
                }, Throwable::printStackTrace);
    }

    private void setting() {
        mGoogleMap.getUiSettings().setZoomGesturesEnabled(true);
        mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        mGoogleMap.getUiSettings().setTiltGesturesEnabled(false);
        mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
    }

    private void syncLocation() {
        try {
            LatLng target;
            if (this.focus != null) {
                target = mGoogleMap.getProjection().fromScreenLocation(focus);
            } else {
                target = mGoogleMap.getCameraPosition().target;
            }
            if (this.latLng != null) {
                /* a change of either latitude or longitude counts as a move */
                boolean skip = (target.latitude == this.latLng.latitude
                        && target.longitude == this.latLng.longitude);
                // Coordinates are compared for exact equality, so a pan along one axis is a move:
                // moving from (10.0, 20.0) to (10.5, 20.0) changes the latitude and sends a
                // request.
                if (skip) {
                    return;
                }
            }

            if (!mIsZoom) {
                this.requestTimer = Observable.timer(600, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tick -> {
                            if (this.listener != null) {
                                this.listener.onRequest();
                            }
                        }, Throwable::printStackTrace);
            }
            // Recorded even during a zoom, so the coordinate a zoom reaches is not reported as a
            // move on the next tick.
            this.latLng = target;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public LatLng target() {
        return mGoogleMap.getCameraPosition().target;
    }

    @Override
    public Point toScreenLocation(LatLng latLng) {
        return mGoogleMap.getProjection().toScreenLocation(latLng);
    }

    @Override
    public LatLng fromScreenLocation(Point point) {
        return mGoogleMap.getProjection().fromScreenLocation(point);
    }

    @Override
    public void scrollBy(float x, float y) {
        this.mGoogleMap.moveCamera(CameraUpdateFactory.scrollBy(x, y));
    }

    @Override
    public void zoomTo(float zoom) {
        this.mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }

    @Override
    public void newLatLngZoom(LatLng latLng, boolean isAnimate) {
        // The zoom is always set to 15, whatever the current zoom is.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
        if (isAnimate) {
            this.mGoogleMap.animateCamera(update);
        } else {
            this.mGoogleMap.moveCamera(update);
        }
    }

    @Override
    public void clear() {
        this.mGoogleMap.clear();
    }

    @Override
    public Object addMarker(QUpMarker marker) {
        MarkerOptions options = new MarkerOptions()
                .alpha(marker.getAlpha())
                .position(new LatLng(marker.getLat(), marker.getLon()));

        // An id of zero or less keeps the default marker icon.
        if (marker.getResId() > 0) {
            options.icon(BitmapDescriptorFactory.fromResource(marker.getResId()));
        }
        // The anchor is applied only when both values are positive, and the same pair, with getV
        // first, sets both the marker and info window anchors.
        if (marker.getV() > 0 && marker.getU() > 0) {
            options.anchor(marker.getV(), marker.getU())
                   .infoWindowAnchor(marker.getV(), marker.getU());
        }

        return this.mGoogleMap.addMarker(options);
    }

    @Override
    public void setOnMarkerClickListener() {
        // Returning true consumes every click, so the map's default click handling does not run;
        // an info window is shown only for a marker with a non-empty title.
        mGoogleMap.setOnMarkerClickListener(marker -> {
            if (!TextUtils.isEmpty(marker.getTitle())) {
                marker.showInfoWindow();
            }
            return true;
        });
    }

    @Override
    public void setRotateGesturesEnabled(boolean enable) {
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(enable);
    }

    @Override
    public void newLatLngBounds(LatLngBounds bounds) {
        // Fits the bounds with 100 pixels of padding on each side.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    @Override
    public Object addPolyline(PolylineOptions options) {
        // Overwrites any color and width the caller set on the options.
        options.color(Color.parseColor("#ff3a34"));
        options.width(5);
        return this.mGoogleMap.addPolyline(options);
    }

    @Override
    public int getMapId() {
        // Returns a fixed id rather than one read from the map.
        return 555;
    }

    @Override
    public void setMyLocationEnabled(boolean myLocationEnabled) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Goes on only if fine or coarse location permission is granted; otherwise it returns
        // silently and the layer is left as it was.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGoogleMap.setMyLocationEnabled(myLocationEnabled);
    }

    @Override
    public void onMapTouchDown() {
        // A new touch ends any zoom state and the poll, and tells the listener to block clicks
        // until the finger lifts.
        this.mIsZoom =  false;
        this.stopPingLocation();
        if (this.listener != null) {
            this.listener.onEnableClick(false);
        }
    }

    @Override
    public void onMapTouchMove(MotionEvent event) {
        // Cancels a pending request so that onRequest never fires while the map is being dragged.
        if (requestTimer != null && !requestTimer.isDisposed()) {
            requestTimer.dispose();
        }
    }

    @Override
    public void onMapTouchUp() {
        if (this.listener != null) {
            this.listener.onEnableClick(true);
        }
        // Polling restarts only on release, so coordinates are checked only once the user has let
        // go.
        this.startPingLocation();
    }

    @Override
    public void onTwoFingerTap() {
    }

    @Override
    public boolean onDoubleTap() {
        // Returning false leaves the double tap to the map's default handling; the flag stops
        // ticks from requesting until the next touch-down or zoom end.
        this.mIsZoom =  true;
        return false;
    }

    @Override
    public void onZoomEnd() {
        if (this.mGoogleMap != null && this.mGoogleMap.getUiSettings().isZoomGesturesEnabled()) {
            this.mIsZoom =  false;
            this.mGoogleMap.getUiSettings().setScrollGesturesEnabled(true);
        }
    }

    @Override
    public void onZoomStart() {
        // Scrolling is turned off during a pinch so the map zooms without panning, and onZoomEnd
        // turns it back on; both do this only while zoom gestures are enabled.
        if (this.mGoogleMap != null && this.mGoogleMap.getUiSettings().isZoomGesturesEnabled()) {
            this.mIsZoom =  true;
            this.mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
        }
    }
}
