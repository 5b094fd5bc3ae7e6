/*
 * Tracks the device's network and, while mobile data is active, its signal strength. Each result
 * goes both into DriverActivity.current3GStatus and onto the shared bus as a NetworkStateEvent.
 * Every connectivity broadcast cancels any check this receiver instance still has pending and
 * schedules a new check one second later. That check runs on the main thread and classifies the
 * active network. On mobile data it starts the shared static signal listener, which then posts
 * strong, weak or poor as readings arrive. On any other network it stops the listener and reports
 * disconnect.
 */
package com.mivitra.taxidriver.client.feature.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.ActivityModule;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverApplication;
import com.mivitra.taxidriver.client.feature.notification.event.NetworkStateEvent;
import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Status codes returned by getConnectivityStatus. Positive values mean a network is up or
     * coming up; negative values mean no network can be used.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_BLOCKED = -1;
    public static int TYPE_NOT_CONNECTED = -2;

    /**
     * Maps GSM signal strength in ASU, where 0 to 31 is valid and 99 means unknown, to one of
     * three status strings. An unknown reading of 99, as on LTE or CDMA, is replaced by Android's
     * level over every radio (0 to 4) spread over the same 0 to 31 scale; that level is public
     * from Android 6, and before it an unknown reading still counts as strong.
     */
    private class Listener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int dbm = signalStrength.getGsmSignalStrength();
            // Worked example of the fallback: level 3 gives 3 * 31 / 4 = 23 after integer
            // division, which is strong. Level 2 gives 15, which is weak. Level 1 gives 7, which
            // is poor.
            if (dbm == 99 && Build.VERSION.SDK_INT >= 23)
                dbm = signalStrength.getLevel() * 31 / 4;
            // GSM signal strength in ASU: 20 and up is strong, 10 and up is weak, below is poor
            int status;
            if (dbm >= 20)
                status = R.string.three_g_strong;
            else if (dbm >= 10) {
                status = R.string.three_g_weak;
            } else {
                status = R.string.three_g_poor;
            }
            // The status is stored as well as posted, so code that was not subscribed when the
            // event went out can still read the last status.
            DriverActivity.current3GStatus = status;
            mBus.post(new NetworkStateEvent(status));
        }
    }

    @Inject
    Bus mBus;
    private Disposable mListenNetWork;
    private boolean mInjected;
    /** The one signal listener of the app's receivers, listening only while on mobile data. */
    private static Listener listener;

    /**
     * CONNECTING counts the same as CONNECTED, and every connected type other than mobile is
     * reported as TYPE_WIFI. A null active network, or one that is down without being BLOCKED or
     * IDLE, gives TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (null != activeNetwork) {
            if (activeNetwork.getState() == NetworkInfo.State.CONNECTED ||
                    activeNetwork.getState() == NetworkInfo.State.CONNECTING) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    return TYPE_MOBILE;
                else
                    return TYPE_WIFI;
            }
            else if (activeNetwork.getDetailedState() == NetworkInfo.DetailedState.BLOCKED ||
                    activeNetwork.getDetailedState() == NetworkInfo.DetailedState.IDLE) {
                return TYPE_BLOCKED;
            }
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * This check is stricter than getConnectivityStatus: a network that is still CONNECTING counts
     * as not connected here.
     */
    public static boolean isConnected(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (null != activeNetwork && activeNetwork.getState() == NetworkInfo.State.CONNECTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mInjected) {
            ((DriverApplication) context.getApplicationContext()).getAppGraph()
                    .plus(getModule())
                    .inject(this);
            mInjected = true;
        }
        // Disposing the pending timer lets the newest broadcast win, so a burst of broadcasts to
        // this instance leads to a single check.
        if (mListenNetWork != null && !mListenNetWork.isDisposed()) {
            mListenNetWork.dispose();
        }
        // The one-second delay lets the connectivity state settle before it is read. Results are
        // observed on the main thread because the listener is created inside this callback, and a
        // PhoneStateListener delivers its callbacks on the looper of the thread that created it.
        mListenNetWork = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    int type = getConnectivityStatus(context);
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The listener is static, so every receiver instance registers and unregisters
                    // the same object. Sending LISTEN_NONE therefore stops the same listener that
                    // an earlier broadcast started.
                    if (listener == null) {
                        listener = new Listener();
                    }
                    if (type == TYPE_MOBILE) {
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    } else {
                        // LISTEN_NONE unregisters the listener, so later signal readings cannot
                        // overwrite the disconnect status posted next.
                        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
                        DriverActivity.current3GStatus = R.string.three_g_disconnect;
                        mBus.post(new NetworkStateEvent(R.string.three_g_disconnect));
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * Returns an empty module. Its only role is to declare this receiver as an injection target on
     * top of ActivityModule's graph.
     */
    protected Object getModule() {
        return new NetworkChangeModel();
    }

    @dagger.Module(addsTo = ActivityModule.class, injects = NetworkChangeReceiver.class)
    public static class NetworkChangeModel {

    }
}
