package com.mivitra.taxidriver.client.core.app;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows which activity is in front. DriverActivity reports its resume and destroy here, and the
 * application registers this as component callbacks, whose UI_HIDDEN trim level tells that the app
 * went to the background.
 */
public class LifecycleTracker implements ComponentCallbacks2 {

    public interface Listener {
        void onAppEnteredForeground(Intent launchIntent);

        void onAppEnteredBackground();
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> current = new WeakReference<>(null);
    private boolean inBackground = true;

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * The activity last resumed, until it is destroyed; null when there is none.
     */
    public Context getContext() {
        return current.get();
    }

    void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
        if (inBackground) {
            inBackground = false;
            for (Listener listener : listeners) {
                listener.onAppEnteredForeground(activity.getIntent());
            }
        }
    }

    void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN && !inBackground) {
            inBackground = true;
            for (Listener listener : listeners) {
                listener.onAppEnteredBackground();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
