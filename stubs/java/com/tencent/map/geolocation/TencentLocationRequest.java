/*
 * Stand-in for Tencent's location SDK com.tencent.map.geolocation.TencentLocationRequest: how often
 * fixes are wanted and how much place detail with them (the stand-in gives coordinates only, which
 * is the GEO level).
 */
package com.tencent.map.geolocation;

public final class TencentLocationRequest {
    public static final int REQUEST_LEVEL_GEO = 0;

    long interval = 10000;
    int requestLevel = REQUEST_LEVEL_GEO;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int level) {
        requestLevel = level;
        return this;
    }
}
