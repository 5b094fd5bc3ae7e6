/*
 * Dagger binding that builds a QUPService with its no-argument constructor and then fills its
 * mBus, mAppLifecycleTracker and mNotificationManager fields. attach must run first, because it
 * resolves the three bindings through the Linker, and get and injectMembers then read them.
 * Calling either of those before attach would dereference null bindings.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.LifecycleTracker;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class QUPService$$InjectAdapter extends Binding<QUPService> {
  private Binding<Bus> mBus;
  private Binding<LifecycleTracker> mAppLifecycleTracker;
  private Binding<QUpNotificationManager> mNotificationManager;

  public QUPService$$InjectAdapter() {
    // The keys name the provided type and its members injection; false marks the binding as not a
    // singleton, so each get builds a new service.
    super("com.mivitra.taxidriver.client.core.service.QUPService", "members/com.mivitra.taxidriver.client.core.service.QUPService", false, com.mivitra.taxidriver.client.core.service.QUPService.class);
  }

  @Override public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.mivitra.taxidriver.client.core.service.QUPService.class, getClass().getClassLoader());
    mAppLifecycleTracker = (Binding<LifecycleTracker>) linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", com.mivitra.taxidriver.client.core.service.QUPService.class, getClass().getClassLoader());
    mNotificationManager = (Binding<QUpNotificationManager>) linker.requestBinding("com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager", com.mivitra.taxidriver.client.core.service.QUPService.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> bindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members set because the constructor itself needs nothing injected.
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mAppLifecycleTracker);
    injectMembersBindings.add(mNotificationManager);
  }

  @Override public com.mivitra.taxidriver.client.core.service.QUPService get() {
    com.mivitra.taxidriver.client.core.service.QUPService result = new com.mivitra.taxidriver.client.core.service.QUPService();
    // Without this step, the new service would be returned with its three fields still unset.
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(com.mivitra.taxidriver.client.core.service.QUPService object) {
    object.mBus = mBus.get();
    object.mAppLifecycleTracker = mAppLifecycleTracker.get();
    object.mNotificationManager = mNotificationManager.get();
  }

}
