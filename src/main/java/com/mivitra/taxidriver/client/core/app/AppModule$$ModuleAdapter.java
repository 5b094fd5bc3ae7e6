/*
 * Registers AppModule's five provider methods with the injection runtime under string keys and
 * adapts each to a singleton binding that calls the module. Four adapters just forward get() to
 * the module; the notification-manager adapter also asks the linker for the application context
 * and the event bus during attach, reports them as dependencies, and passes their values to the
 * module. The graph links bindings before asking for values, so attach runs before get.
 * DriverApplication is the only class listed for member injection.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;

import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.core.app.DriverApplication" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {  };

  public AppModule$$ModuleAdapter() {
    super(com.mivitra.taxidriver.client.core.app.AppModule.class, INJECTS, STATIC_INJECTIONS,
        false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, AppModule module) {
    // The ForApp prefix keeps this key apart from the ForActivity context key, so each request
    // names which context it wants.
    map.contributeProvidesBinding("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    // The key is the returned type, not the method name: the provider method's name differs from
    // what it returns, but lookups use only the type.
    map.contributeProvidesBinding("com.mivitra.taxidriver.library.network.QUpRestAdapter", new ProvideLocationRestAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", new ProvideQUpNotificationManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", new ProvideLifecycleTrackerProvidesAdapter(module));
  }

  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context> {
    private final AppModule module;

    public ProvideApplicationContextProvidesAdapter(AppModule module) {
      super("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideApplicationContext();
    }
  }

  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus> {
    private final AppModule module;

    public ProvideBusProvidesAdapter(AppModule module) {
      super("com.squareup.otto.Bus", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideBus");
      this.module = module;
      setLibrary(true);
    }

    @Override public Bus get() {
      return module.provideBus();
    }
  }

  public static final class ProvideLocationRestAdapterProvidesAdapter extends ProvidesBinding<QUpRestAdapter> {
    private final AppModule module;

    public ProvideLocationRestAdapterProvidesAdapter(AppModule module) {
      super("com.mivitra.taxidriver.library.network.QUpRestAdapter", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideLocationRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override public QUpRestAdapter get() {
      return module.provideLocationRestAdapter();
    }
  }

  public static final class ProvideQUpNotificationManagerProvidesAdapter extends ProvidesBinding<QUpNotificationManager> {
    private final AppModule module;
    /**
     * Filled in by attach(); null until then, so get() relies on the linker having attached this
     * adapter first.
     */
    private Binding<Context> context;
    private Binding<Bus> mBus;

    public ProvideQUpNotificationManagerProvidesAdapter(AppModule module) {
      super("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideQUpNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // Same key the application-context binding uses, so the manager receives the application
      // object, not an activity. The requesting class is passed for error messages and the class
      // loader for finding the binding.
      context = (Binding<Context>) linker.requestBinding("@com.mivitra.taxidriver.library.anotation.ForApp()/android.content.Context", AppModule.class, getClass().getClassLoader());
      mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      // Reporting both lets the graph check and link them before this binding is used.
      getBindings.add(context);
      getBindings.add(mBus);
    }

    @Override public QUpNotificationManager get() {
      // Each call would build a new manager, but with the singleton flag the graph calls this once
      // and caches the result.
      return module.provideQUpNotificationManager(context.get(), mBus.get());
    }
  }

  public static final class ProvideLifecycleTrackerProvidesAdapter extends ProvidesBinding<LifecycleTracker> {
    private final AppModule module;

    public ProvideLifecycleTrackerProvidesAdapter(AppModule module) {
      super("com.mivitra.taxidriver.client.core.app.LifecycleTracker", true, "com.mivitra.taxidriver.client.core.app.AppModule", "provideLifecycleTracker");
      this.module = module;
      setLibrary(true);
    }

    @Override public LifecycleTracker get() {
      return module.provideLifecycleTracker();
    }
  }
}
