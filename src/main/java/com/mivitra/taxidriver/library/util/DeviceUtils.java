/*
 * Works out a device identifier and an upper-case country code, and answers questions about the
 * app's own tasks, screen state and running services. getDeviceId tries the telephony IMEI through
 * getTelephonyDeviceId before falling back. getCountry tries the SIM line-1 number, parsed by
 * parseNumber with libphonenumber, then the network country, then the default locale. The
 * remaining checks each make one ActivityManager or PowerManager query and share no state, so they
 * can be called in any order.
 */
package com.mivitra.taxidriver.library.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Locale;

public class DeviceUtils {
    /**
     * Get device id (IMEI, serial)
     *
     * @param context
     * @return IMEI or serial for devices without telephony
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context){
        // Falls back in order: the telephony IMEI, then Build.SERIAL, then a fixed error text, so
        // callers always get a non-empty string.
        String deviceId = getTelephonyDeviceId(context);

        if(TextUtils.isEmpty(deviceId)){
            deviceId = Build.SERIAL;
            if(TextUtils.isEmpty(deviceId)) {
                deviceId = "Error getting deviceId";
            }
        }
        return deviceId;
    }

    /**
     * Get device id from TelephonyManager (IMEI)
     * @param context
     * @return IMEI for devices with telephony
     */
    @SuppressLint("HardwareIds")
    private static String getTelephonyDeviceId(Context context){
        String deviceId = null;
        // Without READ_PHONE_STATE the telephony lookup is skipped and null comes back, which
        // sends getDeviceId on to its serial fallback.
        if ( ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ) {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Resolves a country from three sources in turn: the region of the SIM's line-1 number, the
     * network country ISO, and the default locale's country. Each later source is tried only when
     * the earlier one yields nothing, and the result is upper-cased.
     */
    @SuppressLint("HardwareIds")
    public static String getCountry(Context context){
        int res = context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephonyManager = null;
        String countryCode;

        // Without the permission, telephonyManager stays null, so both telephony sources are
        // skipped and only the locale is used.
        if(res == PackageManager.PERMISSION_GRANTED){
            telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        countryCode = null;

        if(telephonyManager != null) {
            String line1Number = telephonyManager.getLine1Number();
            // Skips empty numbers and numbers made only of zeros, such as "0000", since they carry
            // no region.
            if (!TextUtils.isEmpty(line1Number) && !line1Number.matches("^0*$")) {
                countryCode = parseNumber(line1Number);
            }
        }

        if(countryCode == null){
            if(telephonyManager != null) {
                countryCode = telephonyManager.getNetworkCountryIso();
            }
            // An empty network country string is treated like null, so the locale fallback is
            // reached.
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = Locale.getDefault().getCountry();
            }
        }

        // The locale country can itself be empty, so an empty string can be returned here.
        return countryCode != null ? countryCode.toUpperCase() : null;
    }

    private static String parseNumber(String phoneNumber){
        if(phoneNumber == null) {
            return null;
        }
        String phoneNumberText = phoneNumber;
        PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber number;
        String regionCode = null;

        try {
            // With a null default region, only numbers written in international form with a
            // leading plus and country code can be parsed. Any other number raises
            // NumberParseException and gives null, so getCountry moves on to the network country.
            number = numberUtil.parse(phoneNumberText, null);
            regionCode = numberUtil.getRegionCodeForNumber(number);
            if (regionCode == null) {
                regionCode = null;
            }
        } catch (NumberParseException e) {
            return regionCode;
        }

        return regionCode;
    }
	
	/**
	 * True only when the top activity of the most recent running task belongs to this app's
	 * package. An empty task list, or any exception from the lookup, gives false.
	 */
	public static boolean isAppVisible(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    try{
	        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
	        if (runningTaskInfo.isEmpty()) {
	            return false;
	        }
	        if (runningTaskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
	            return true;
	        } else {
	            return false;
	        }
	    }
	    catch (Exception ex){
	        return false;
	    }	    
	}

    public static boolean isLastActivityInStack(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(10);

        // True only when the first returned task holds exactly one activity and that activity's
        // class name equals the class of the passed context, so the context must be the activity
        // itself to match.
        if (taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(context.getClass().getName())) {
            return true;
        }
        return false;
    }

    /**
     * Returns SDK appropriate version of the screen state check
     *
     * @param context where context resides
     * @return true if the screen is on / the device is interactive
     */
    public static boolean isDeviceLocked(Context context) {
        // Picks the API by SDK level, since isInteractive exists only from API 20; either branch
        // returns true while the screen is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
            return isDeviceLockedAPI20(context);
        } else {
            return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        }
    }

    /**
     * Screen state check with SDK 20 or greater
     *
     * @param context calling application to extract from
     * @return true if the device is interactive
     */

    @TargetApi(20)
    public static boolean isDeviceLockedAPI20(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * Kiểm tra Service đang chạy hay không
     *
     * @param context
     * @param serviceClass
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. A match needs both the class name and
        // this app's package, so a service with the same class name in another package is not
        // counted.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())
                    && context.getPackageName().equals(service.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
