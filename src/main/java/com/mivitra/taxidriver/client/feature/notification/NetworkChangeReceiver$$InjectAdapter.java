/*
 * Dagger binding that creates NetworkChangeReceiver and sets its injected bus field. attach
 * resolves the bus binding through the linker by its key string. getDependencies lists it as a
 * members dependency so the graph can validate it. get and injectMembers both read the binding
 * that attach stored, so linking has to happen before either is called.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class NetworkChangeReceiver$$InjectAdapter extends Binding<NetworkChangeReceiver> {
  private Binding<Bus> mBus;

  public NetworkChangeReceiver$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver", "members/com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver", false, com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver get() {
    // get uses the no-argument constructor and then hands off to injectMembers, so both paths set
    // the bus in the same way.
    com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver result = new com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.mivitra.taxidriver.client.feature.notification.NetworkChangeReceiver object) {
    object.mBus = mBus.get();
  }

}
