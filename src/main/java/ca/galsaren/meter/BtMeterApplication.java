package ca.galsaren.meter;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This base class will hold all of the shared references and common functionality that the rest of the application
 * uses.
 */
public class BtMeterApplication extends Application {

    public static final String TAG = BtMeterApplication.class.getName();

    /*
    Singleton instance
     */

    private static BtMeterApplication instance = null;

    /*
    Members
     */

    private boolean meterConnected = false;
    private int connectionState = 0;

    /**
     * Gets the instance that will be used as the point of reference to all application-wide services.
     *
     * @return a singular instance of this application
     */
    public static BtMeterApplication getAppInstance() {
        // Null until onCreate has run; callers in other classes dereference it without checking.
        return instance;
    }

    /**
     * Obtains the current connection state of the taximeter, from the service.
     */
    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Gets the meter's nickname that was stored based on the paired Bluetooth device.
     */
    public String getStoredDeviceName() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string means no device has been stored.
        return prefs.getString("deviceName", "");
    }

    /**
     * Retrieves the MAC address of the paired Bluetooth device that is used to communicate with the taximeter.
     */
    public String getStoredMeterAddress() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty address makes connect() show "No Bluetooth Meter Chosen" and skip the
        // connection.
        return prefs.getString("deviceAddress", "");
    }

    /**
     * Indicates if there is an active connection to the taximeter.
     */
    public boolean isMeterConnected() {
        return meterConnected;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any service or handler calls getAppInstance().
        instance = this;
    }

    @Override
    public void onTerminate() {
        stopMeterService();
        super.onTerminate();
    }

    /**
     * Stores the current connection state of the taximeter.
     *
     * @param state current state of the connection.
     */
    public void setConnectionState(int state) {
        this.connectionState = state;
    }

    /**
     * Sets meter connected state
     *
     * @param connected true if connected, false otherwise
     */
    public void setMeterConnected(boolean connected) {
        this.meterConnected = connected;
    }

    /**
     * Stores the "nickname" of the paired Bluetooth device.
     */
    public void setStoredDeviceName(String name) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BtMeterApplication.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("deviceName", name);
        // commit() writes synchronously, so the name is on disk when this returns.
        editor.commit();
    }

    /**
     * Saves the MAC address of the paired Bluetooth device, so that the next time the Bluetooth device is connected to,
     * the right device is chosen.
     */
    public void setStoredMeterAddress(String address) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BtMeterApplication.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("deviceAddress", address);
        editor.commit();
    }

    public void startMeterService() {
        this.startService(new Intent(this, BtMeterService.class));
    }

    public void stopMeterService() {
        this.stopService(new Intent(this, BtMeterService.class));
    }
}
