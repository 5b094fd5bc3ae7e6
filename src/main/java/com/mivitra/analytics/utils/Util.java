package com.mivitra.analytics.utils;

import android.content.Context;

import com.mivitra.taxidriver.library.util.DeviceUtils;

public class Util {

    /**
     * The device id (IMEI, or serial without telephony) as DeviceUtils reads it.
     */
    public static String getDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }
}
