/*
 * Dagger members-injection binding for DriverFragment. attach asks the linker for the Bus binding,
 * getDependencies reports it as a members dependency, and injectMembers copies its value into the
 * fragment's mBus field. attach must therefore run before injectMembers.
 */
package com.mivitra.taxidriver.client.core.app;

import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DriverFragment$$InjectAdapter extends Binding<DriverFragment> {
  private Binding<Bus> mBus;

  public DriverFragment$$InjectAdapter() {
    // The "members/" key is the one that FragmentModule's INJECTS list uses for injectable
    // classes.
    super(null, "members/com.mivitra.taxidriver.client.core.app.DriverFragment", false, com.mivitra.taxidriver.client.core.app.DriverFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", com.mivitra.taxidriver.client.core.app.DriverFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(DriverFragment object) {
    object.mBus = mBus.get();
  }

}
