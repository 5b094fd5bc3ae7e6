package com.mivitra.taxidriver.client.core.app;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's bus. Events posted from the socket, timer and Rx threads are delivered on the main
 * thread, where the wrapped bus and every subscriber run.
 */
public class BusProvider extends Bus {

    private final Bus bus;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public BusProvider(Bus bus) {
        this.bus = bus;
    }

    @Override
    public void register(Object object) {
        bus.register(object);
    }

    @Override
    public void unregister(Object object) {
        bus.unregister(object);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainThread.post(() -> bus.post(event));
        }
    }
}
