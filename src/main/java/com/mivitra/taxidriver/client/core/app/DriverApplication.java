/*
 * Starts the app: it installs multidex, then in onCreate sets up error reporting, builds the
 * application object graph and injects itself from it, registers a lifecycle tracker and listens
 * for connectivity changes. The graph is created once, kept for the life of the process, and
 * exposed through getAppGraph so other code can build on it.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import ca.galsaren.meter.BtMeterApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.analytics.ReportManager;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver;

import dagger.ObjectGraph;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class DriverApplication extends BtMeterApplication implements LifecycleTracker.Listener {
	@Inject LifecycleTracker mAppLifecycleTracker;
	private ObjectGraph mAppGraph;

	private Tracker mTracker;
	
    public Tracker getTracker()
    {
        if (mTracker == null)
        {
            // Created on first use from the tracker configuration resource and then reused.
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
        }

        return mTracker;
    }

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Has to run here, before onCreate, so classes outside the main dex can load.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ReportManager.init(this);
		// Injection has to come before the tracking setup below, which uses the injected tracker;
		// otherwise that field would still be null.
		getAppGraph().inject(this);
		initAppLifecycleTracking();
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		// Android (7 and later) sends network changes only to receivers registered at run time.
		registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	protected List<AppModule> getModules() {
		return Collections.singletonList(new AppModule(this));
	}

	private void initAppLifecycleTracking() {
		registerComponentCallbacks(mAppLifecycleTracker);
		mAppLifecycleTracker.registerListener(this);
	}

	public ObjectGraph getAppGraph() {
		if (mAppGraph == null) {
			// getModules() is protected, so a subclass can change the module set; whatever it
			// returns is read only once, on the first call.
			mAppGraph = ObjectGraph.create(getModules().toArray());
		}
		return mAppGraph;
	}
	
	public Context getContext(){
		return mAppLifecycleTracker.getContext();
	}

	@Override
	public void onAppEnteredForeground(Intent launchIntent) {
	}

	@Override
	public void onAppEnteredBackground() {

	}

}
