/*
 * Checks the 3G line of the main screen's status strip (tv3G) against Android's connectivity and
 * signal events. Two helpers fake those events through Robolectric shadows. One switches the
 * active network type and broadcasts the change, and the other sets a GSM signal strength. The
 * test reads the strip after each event.
 */
package com.mivitra.taxidriver.client.feature.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.host.AppRun;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /** The phone's network becomes the given type (ConnectivityManager.TYPE_*), as Android announces it. */
    private static void network(AppRun run, int type) {
        ConnectivityManager connectivity = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Builds a connected, available NetworkInfo of the given type with subtype 0. The
        // CONNECTIVITY_ACTION broadcast is what tells receivers of the change, and settle(1500)
        // gives them time to update the strip.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.host.settle(1500);
    }

    /** The mobile signal changes to the given strength (dBm). */
    private static void signal(AppRun run, int rssi) {
        TelephonyManager telephony = (TelephonyManager) run.app.getSystemService(Context.TELEPHONY_SERVICE);
        // A single GSM cell strength carrying the given RSSI.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
        run.host.settle(100);
    }

    private static String strip(AppRun run) {
        return ((TextView) run.host.top().findViewById(R.id.tv3G)).getText().toString();
    }

    @Test
    public void mobileSignalIsShownInTheStatusStripUntilTheNetworkIsNoLongerMobile() throws Exception {
        try (AppRun run = new AppRun("sugucabs")) {
            run.signIn();
            assertTrue(run.host.waitFor(QUpMainActivity.class, 30000));
            // Right after sign-in no mobile network is active, so the strip reads disconnected.
            assertEquals("3G: disconnected", strip(run));

            // The signal is set before the switch to mobile. Once the network is mobile the strip
            // shows "strong" for -63, and "poor" after the drop to -100.
            signal(run, -63);
            network(run, ConnectivityManager.TYPE_MOBILE);
            assertEquals("3G: strong", strip(run));
            signal(run, -100);
            assertEquals("3G: poor", strip(run));

            // On Wi-Fi the strip reads disconnected, and a new strong reading no longer changes
            // it.
            network(run, ConnectivityManager.TYPE_WIFI);
            assertEquals("3G: disconnected", strip(run));
            signal(run, -63);
            assertEquals("3G: disconnected", strip(run));
        }
    }
}
