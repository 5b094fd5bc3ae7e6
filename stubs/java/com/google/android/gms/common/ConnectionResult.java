/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the real one
 * needs the Play services app on the device). The outcome of a client's connection attempt.
 */
package com.google.android.gms.common;

import android.app.Activity;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * No result here carries a resolution (there is no Play services app to update), so there is
     * nothing to start.
     */
    public void startResolutionForResult(Activity activity, int requestCode) {
    }
}
