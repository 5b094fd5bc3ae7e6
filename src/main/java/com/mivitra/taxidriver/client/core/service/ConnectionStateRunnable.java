/*
 * Runs QUPService._lambda$onConnectionStateChanged$2, which takes no arguments, so the runnable
 * holds no state.
 */
package com.mivitra.taxidriver.client.core.service;

/**
 * Runnable used when the connection state changes.
 */
final class ConnectionStateRunnable implements Runnable {

    /**
     * Because there is no state, create always returns this one shared object.
     */
    private static final ConnectionStateRunnable instance = new ConnectionStateRunnable();

    private ConnectionStateRunnable() { }

    public static Runnable create() {
        return instance;
    }

    @Override
    public void run() {
        QUPService._lambda$onConnectionStateChanged$2();
    }
}
