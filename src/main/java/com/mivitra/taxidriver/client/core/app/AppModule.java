package com.mivitra.taxidriver.client.core.app;

import android.content.Context;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.library.anotation.ForApp;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Root module; only DriverApplication is injected from it, and the activity modules add to the
 * graph it builds.
 */
@dagger.Module(
  injects = DriverApplication.class,
  library = true
)
public class AppModule {
  private final DriverApplication application;

  public AppModule(DriverApplication application) {
    this.application = application;
  }

  /**
   * Allow the application context to be injected but require that it be annotated with
   * {@link ForApp @Annotation} to explicitly differentiate it from an activity context.
   */
  @Provides @Singleton @ForApp
  Context provideApplicationContext() {
    return application;
  }

  @Provides @Singleton
  Bus provideBus() {
    // Every subscriber shares one Bus for the whole process, wrapped in BusProvider.
    return new BusProvider(new Bus());
  }
   
  @Provides @Singleton
  QUpRestAdapter provideLocationRestAdapter() {
    return new QUpRestAdapter();
  }

  @Provides @Singleton
  QUpNotificationManager provideQUpNotificationManager(@ForApp Context context, Bus mBus) {
  	return new QUpNotificationManager(context, mBus);
  }

  @Provides @Singleton
  LifecycleTracker provideLifecycleTracker() {
  	// Must be the same instance that DriverApplication registers for component callbacks; the
  	// singleton scope guarantees this.
  	return new LifecycleTracker();
  }
}
