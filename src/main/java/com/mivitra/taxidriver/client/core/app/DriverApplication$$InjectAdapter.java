/*
 * Fills the injected field of DriverApplication and then hands the same object to the parent
 * class's member-injection binding, so fields declared on BtMeterApplication are filled too. The
 * lifecycle tracker comes from the graph under its type key.
 */
package com.mivitra.taxidriver.client.core.app;

import ca.galsaren.meter.BtMeterApplication;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DriverApplication$$InjectAdapter extends Binding<DriverApplication> {
  private Binding<LifecycleTracker> mAppLifecycleTracker;
  private Binding<BtMeterApplication> supertype;

  public DriverApplication$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.core.app.DriverApplication", "members/com.mivitra.taxidriver.client.core.app.DriverApplication", false, com.mivitra.taxidriver.client.core.app.DriverApplication.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mAppLifecycleTracker = (Binding<LifecycleTracker>) linker.requestBinding("com.mivitra.taxidriver.client.core.app.LifecycleTracker", com.mivitra.taxidriver.client.core.app.DriverApplication.class, getClass().getClassLoader());
    // The last two flags say the parent need not have injectable fields and may be a library
    // binding, so a parent with nothing to inject does not fail linking.
    supertype = (Binding<BtMeterApplication>) linker.requestBinding("members/ca.galsaren.meter.BtMeterApplication", com.mivitra.taxidriver.client.core.app.DriverApplication.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mAppLifecycleTracker);
    injectMembersBindings.add(supertype);
  }

  @Override public DriverApplication get() {
    DriverApplication result = new DriverApplication();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(DriverApplication object) {
    object.mAppLifecycleTracker = mAppLifecycleTracker.get();
    // Runs after this class's own field is set, so parent fields are filled last.
    supertype.injectMembers(object);
  }

}
