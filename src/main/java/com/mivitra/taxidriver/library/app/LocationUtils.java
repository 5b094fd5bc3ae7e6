package com.mivitra.taxidriver.library.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.utils.Messages;

public class LocationUtils {

    /** Request code of the Play services error dialog; SignInActivity handles its answer. */
    private static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 4;

    /**
     * Runs the callback when GPS is on. Otherwise the driver is asked to turn it on
     * (Messages.showGPSRequire): Settings opens the location settings, and the check runs again
     * when the caller resumes; Cancel ends the app, as the caller does when its location prompt
     * (requestCode) is cancelled.
     */
    public static void isProviderEnabled(Activity activity, int requestCode, Action0 callback) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            callback.call();
        } else {
            Messages.showGPSRequire(activity);
        }
    }

    /**
     * Whether Google Play services can be used; when not, and the driver can fix it, Google's
     * dialog is shown.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(activity, result, REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Whether every requested permission is among the answered ones and was granted; an empty
     * answer (the request was interrupted) grants nothing.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String[] requested) {
        for (String permission : requested) {
            boolean granted = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (permission.equals(permissions[i])) {
                    granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    break;
                }
            }
            if (!granted) {
                return false;
            }
        }
        return true;
    }
}
