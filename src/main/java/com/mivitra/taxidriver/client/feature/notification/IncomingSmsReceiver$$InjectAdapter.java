/*
 * Dagger binding that creates IncomingSmsReceiver and sets its injected bus field. The linker
 * calls attach first, which resolves the bus binding by its key string. getDependencies then
 * reports that binding as a members dependency so the graph can check it. get and injectMembers
 * both read the bus binding that attach stored, so they only work after linking.
 */
package com.mivitra.taxidriver.client.feature.notification;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class IncomingSmsReceiver$$InjectAdapter extends Binding<IncomingSmsReceiver> {
  private Binding<Bus> mBus;

  public IncomingSmsReceiver$$InjectAdapter() {
    // The arguments are the provide key, the members key with its members/ prefix, false for not a
    // singleton, and the class that requires the binding.
    super("com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver", "members/com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver", false, com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver.class);
  }

  @Override
  public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver get() {
    com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver result = new com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.mivitra.taxidriver.client.feature.notification.IncomingSmsReceiver object) {
    object.mBus = mBus.get();
  }

}
