/*
 * Stand-in for Tencent's location SDK com.tencent.map.geolocation.TencentLocationListener: receives
 * the fixes TencentLocationManager passes on (error 0 with each fix).
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
