/*
 * Stand-in for Tencent's location SDK com.tencent.map.geolocation.TencentLocationManager (not
 * served): passes on what Android's LocationManager reports (GPS and network providers), no faster
 * than the request's interval, on the main thread.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class TencentLocationManager {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static TencentLocationManager instance;

    private final Context application;
    private final LocationManager manager;
    private final Map<TencentLocationListener, android.location.LocationListener> forwarders = new HashMap<>();

    private TencentLocationManager(Context application) {
        this.application = application;
        manager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * One manager per application.
     */
    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new TencentLocationManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return 0: the request was accepted
     */
    public synchronized int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        android.location.LocationListener old = forwarders.remove(listener);
        if (old != null) {
            manager.removeUpdates(old);
        }
        android.location.LocationListener forwarder = location -> listener.onLocationChanged(new TencentLocation(location), 0, "OK");
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, request.interval, 0, forwarder, Looper.getMainLooper());
            }
        }
        forwarders.put(listener, forwarder);
        return 0;
    }

    /**
     * Stops the updates that requestLocationUpdates started for listener.
     */
    public synchronized void removeUpdates(TencentLocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            manager.removeUpdates(forwarder);
        }
    }

    /**
     * The newest fix any provider has, or null when there is none.
     */
    public TencentLocation getLastKnownLocation() {
        Location last = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last == null ? null : new TencentLocation(last);
    }
}
