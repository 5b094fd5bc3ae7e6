/*
 * Hosts a map fragment inside this layout and picks the map implementation from the device's first
 * location fix. The three-argument initialize stores the listener and connects a Google API client
 * for fused location. With switching off and the view not paused it builds the Google-backed
 * fragment at once; otherwise it waits for the first fix. That fix comes from fused location, or
 * from Tencent when Play services fails with an error the user cannot resolve and switching is on.
 * It builds QUpMapBoxFragment only when switching is on and the fix lies in the region
 * MathUtils.contains tests. Map calls are forwarded to the current QUpMapInterface and do nothing
 * or return null until it exists.
 */
package com.mivitra.mapprovider.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivitra.mapprovider.R;
import com.mivitra.mapprovider.database.LocationDB;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class QUpMap extends FrameLayout implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, TencentLocationListener {
    /**
     * PAUSE and RESUME are the only values of state, which starts as RESUME so a map can be built
     * before onPause is ever called.
     */
    private final int PAUSE = 1;
    private final int RESUME = 2;
    /**
     * The update interval is also reused for the Tencent request in onConnectionFailed.
     */
    private final long UPDATE_INTERVAL = 700; // 700 ms
    private final long FASTEST_INTERVAL = 500; // 500 ms
    private final int SMALLEST_DISPLACEMENT = 3; // 3m

    /**
     * This class itself calls only requestPermission and onLocationChanged; the whole listener is
     * also handed to the map fragment through setListener.
     */
    public interface Listener {
        void onEnableClick(boolean enable);
        void onLocationChanged(Location location);
        void onMapLoaded();
        void onRequest();
        void requestPermission();
    }
    private Listener listener;
    private QUpMapInterface mapInterface;
    private int state = RESUME;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    /**
     * Null until a region has been decided; isInChina() reads null as false.
     */
    private Boolean isInChina;
    /**
     * High-accuracy request with a 700 ms interval, 500 ms fastest interval and 3 m smallest
     * displacement.
     */
    private final LocationRequest mLocationRequest = LocationRequest.create()
            .setFastestInterval(FASTEST_INTERVAL)
            .setInterval(UPDATE_INTERVAL)
            .setSmallestDisplacement(SMALLEST_DISPLACEMENT)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private boolean mIsNewInstance;
    private FragmentManager fragmentManager;
    /**
     * When false, the Google support fragment is always used and the Tencent fallback is never
     * started.
     */
    private boolean mIsSwitchMap;

    public QUpMap(Context context) {
        super(context);
        initLayout();
    }

    public QUpMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public QUpMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    /**
     * Returns true only when the availability check reports SUCCESS; every other status gives
     * false.
     */
    private boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    private void initLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.qup_map_view, this);
    }

    public void initialize(FragmentManager fragmentManager, Listener listener, boolean isSwitchMap) {
        this.listener = listener;
        this.fragmentManager = fragmentManager;
        // Stays true until a map fragment is attached, and while true a location callback first
        // triggers building the map and reaches the listener only once the map is built.
        mIsNewInstance = true;
        mIsSwitchMap = isSwitchMap;
        // Without switching, the map type never depends on location, so the Google map is built
        // now with no center. With switching, or while paused, mIsNewInstance stays true and
        // building waits for onLocationChanged or onResume.
        if (!isSwitchMap && state != PAUSE) {
            initialize(fragmentManager, (LatLng) null);
        }
        // Location is connected in every case, so the listener receives fixes even when the map
        // was built here.
        connectLocation();
    }

    /**
     * A null center leaves isInChina false and so always gives the Google fragment. For example,
     * with switching on and a center inside the region, the MapBox fragment is chosen and true is
     * stored in LocationDB.
     */
    public void initialize(FragmentManager fragmentManager, LatLng fallbackCenter) {
        QUpMapInterface mapInterface;
        isInChina = false;
        // Cleared before the fragment is built, so later fixes are passed to the listener instead
        // of rebuilding the map.
        mIsNewInstance = false;
        if (fallbackCenter != null) {
            isInChina = MathUtils.contains(getContext(), fallbackCenter);
            LocationDB.getInstance(getContext()).setIsInChina(isInChina);
        }
        if (mIsSwitchMap && isInChina) {
            mapInterface = new QUpMapBoxFragment();
        } else {
            mapInterface = new QUpSupportMapFragment();
        }
        initialize(fragmentManager, mapInterface);
    }

    private void initialize(FragmentManager    fragmentManager,
                            QUpMapInterface    mapInterface) {
        // Throws IllegalArgumentException when no fragment manager was stored, for example if a
        // fix arrives before the three-argument initialize has run.
        if (mapInterface == null || fragmentManager == null) {
            throw new IllegalArgumentException("Either mapInterface or fragmentManager is null");
        }

        this.mapInterface = mapInterface;
        if (listener != null) {
            this.mapInterface.setListener(listener);
        }
        // The fragment replaces whatever sits in the container carrying this view's own id.
        // executePendingTransactions runs the commit synchronously, so the fragment is attached
        // when this method returns.
        fragmentManager.beginTransaction().replace(getId(), (Fragment) this.mapInterface).commit();
        fragmentManager.executePendingTransactions();
    }

    private void connectLocation() {
        // Registers this view for connection callbacks; onConnected starts updates and
        // onConnectionFailed may start the Tencent fallback.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Like the other map operations below, this does nothing until a map fragment has been
     * created.
     */
    public void setFocus(Point focus)
    {
        if (mapInterface != null) {
            mapInterface.setFocus(focus);
        }
    }

    public void setGestureEnable(boolean isGestureScrollEnabled)
    {
        if (mapInterface != null) {
            mapInterface.setGestureEnable(isGestureScrollEnabled);
        }
    }

    /**
     * Returns null before the map fragment exists, as do the other getters below.
     */
    public LatLng target()
    {
        return mapInterface == null ? null : mapInterface.target();
    }

    public Point toScreenLocation(LatLng location) {
        return mapInterface == null ? null : mapInterface.toScreenLocation(location);
    }

    public LatLng fromScreenLocation(Point point) {
        return mapInterface == null ? null : mapInterface.fromScreenLocation(point);
    }

    public void scrollBy(float xPixel, float yPixel)
    {
        if (mapInterface != null) {
            mapInterface.scrollBy(xPixel, yPixel);
        }
    }

    public void zoomTo(float zoom)
    {
        if (mapInterface != null) {
            mapInterface.zoomTo(zoom);
        }
    }

    public void newLatLngZoom(LatLng latLng, boolean animate)
    {
        if (mapInterface != null) {
            mapInterface.newLatLngZoom(latLng, animate);
        }
    }

    public void newLatLngBounds(LatLngBounds latLngBounds) {
        if (mapInterface != null) {
            mapInterface.newLatLngBounds(latLngBounds);
        }
    }

    public void clear() {
        if (mapInterface != null) {
            mapInterface.clear();
        }
    }

    public Object addMarker(QUpMarker marker) {
        return mapInterface == null ? null : mapInterface.addMarker(marker);
    }

    public void setMyLocationEnabled(boolean enable)
    {
        if (mapInterface != null) {
            mapInterface.setMyLocationEnabled(enable);
        }
    }

    public void setOnMarkerClickListener()
    {
        if (mapInterface != null) {
            mapInterface.setOnMarkerClickListener();
        }
    }

    public void setRotateGesturesEnabled(boolean enable)
    {
        if (mapInterface != null) {
            mapInterface.setRotateGesturesEnabled(enable);
        }
    }

    public Object addPolyline(PolylineOptions options) {
        return mapInterface == null ? null : mapInterface.addPolyline(options);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        startUpdateLocation();
    }

    private void startUpdateLocation() {
        // Either fine or coarse permission is enough. Without both, the listener is asked to
        // request permission and locationAccept is the way back in once it is granted.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                ) {
            if (listener != null) {
                listener.requestPermission();
            }
            return;
        }
        // Fixes are delivered to onLocationChanged(Location) on this view.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Meant to be called after permission is granted; it repeats the permission check before
     * requesting updates.
     */
    public void locationAccept() {
        startUpdateLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting leads back to onConnected, which requests updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // User-resolvable errors, and any error while switching is off, leave the view without
        // location.
        if (mIsSwitchMap && !googleAPI.isUserResolvableError(connectionResult.getErrorCode())) {
            TencentLocation location = TencentLocationManager.getInstance(getContext()).getLastKnownLocation();
            if (location != null) {
                // Only provider, latitude and longitude are copied into the Android Location
                // before it takes the same path as a fused fix.
                mLastLocation = new Location(location.getProvider());
                mLastLocation.setLatitude(location.getLatitude());
                mLastLocation.setLongitude(location.getLongitude());
                onLocationChanged(mLastLocation);
            } else {
                // Without a cached Tencent fix, geo-level updates are requested and arrive in the
                // Tencent onLocationChanged below.
                TencentLocationRequest request = TencentLocationRequest.create().setInterval(UPDATE_INTERVAL).setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_GEO);
                TencentLocationManager.getInstance(getContext()).requestLocationUpdates(request, this);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Every fix is stored, including the first one, which also builds the map.
        LocationDB.getInstance(getContext()).addLastKnowLocation(location);
        mLastLocation = location;

        // Exceptions from building the map are printed and swallowed, so the fix is still stored,
        // delivered and checked for its region.
        try {
            if (state != PAUSE && mIsNewInstance) {
                initialize(fragmentManager, new LatLng(location.getLatitude(), location.getLongitude()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While paused, mIsNewInstance stays true, so fixes are withheld from the listener until
        // the map is built.
        if (listener != null && !mIsNewInstance) {
            listener.onLocationChanged(location);
        }

        if (mGoogleApiClient.isConnected()) {
            // Updates stop after the first fix, so this path acts as a one-shot request. The
            // displacement and interval settings only affect how soon that fix arrives. Tencent
            // updates are removed in their own callback.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

        // The region is rechecked on every fix and stored only when it changes: null to true
        // writes, true to true does not. The map type chosen at creation is not changed here.
        boolean isInChina = MathUtils.contains(getContext(), new LatLng(location.getLatitude(), location.getLongitude()));
        if (this.isInChina == null || this.isInChina != isInChina) {
            this.isInChina = isInChina;
            LocationDB.getInstance(getContext()).setIsInChina(isInChina);
        }
    }

    public void onPause() {
        // Only flips the state; location requests keep running and a fix that arrives while paused
        // is stored but builds no map.
        state = PAUSE;
    }

    public void onResume() {
        try {
            state = RESUME;
            // If the map is still unbuilt, the last stored fix builds it. If there is none,
            // getCurrentLocation starts fetching one and onLocationChanged builds the map later.
            if (mIsNewInstance) {
                Location location = getCurrentLocation();
                if (location != null) {
                    initialize(fragmentManager, new LatLng(location.getLatitude(), location.getLongitude()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override //region TencentLocationListener override methods
    public void onLocationChanged(TencentLocation location, int errorNo, String reason) {
        // Failed Tencent fixes are ignored and the updates stay registered.
        if (errorNo != TencentLocation.ERROR_OK) {
            return;
        }
        // The first good fix removes Tencent updates, making this a one-shot request like the
        // fused path.
        TencentLocationManager.getInstance(getContext()).removeUpdates(this);
        mLastLocation = new Location(location.getProvider());
        mLastLocation.setLatitude(location.getLatitude());
        mLastLocation.setLongitude(location.getLongitude());
        onLocationChanged(mLastLocation);
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }
    // endregion

    public Location getCurrentLocation() {
        // Returns the last stored fix, or null. On null it also starts obtaining one: it connects
        // if the client is neither connected nor connecting, or requests updates if it is already
        // connected. While connecting it does nothing, because onConnected will request updates.
        Location currentLocation = null;
        if (mLastLocation != null) {
            currentLocation = mLastLocation;
        } else if (!mGoogleApiClient.isConnecting()) {
            if (!mGoogleApiClient.isConnected()) {
                mGoogleApiClient.connect();
            } else {
                startUpdateLocation();
            }
        }
        return currentLocation;
    }

    public boolean isInChina() {
        // A null region counts as outside.
        return isInChina != null && isInChina;
    }
}
