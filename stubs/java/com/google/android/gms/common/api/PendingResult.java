/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: the result of
 * a call to a service. The stand-in services answer at once, so the result is ready when made.
 */
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
