package com.mivitra.taxidriver.client.core.app;

import android.support.v7.app.ActionBar;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Used to inject dependency-injected members (@Inject) in this type.
 * It uses to get ActionBar and inject via dagger.
 */
public final class QUpMainActivity$$InjectAdapter extends Binding<QUpMainActivity> {

  /**
   * Bindings are filled by attach and read each time members are injected.
   */
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  public QUpMainActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.core.app.QUpMainActivity", "members/com.mivitra.taxidriver.client.core.app.QUpMainActivity", false, QUpMainActivity.class);
  }

  /**
   * Used by the {@link dagger.internal.Linker} to link the required dependencies.
   */
  @Override
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", QUpMainActivity.class, getClass().getClassLoader());
    // The superclass members binding is requested so the DriverActivity fields are injected as
    // well as this class's own.
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", QUpMainActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the bindings needed to inject the members of QUpMainActivity.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  /**
   * Creates the instance and injects dependencies.
   */
  @Override
  public QUpMainActivity get() {
    // Builds the activity with a no-argument constructor and injects it at once. The ActionBar is
    // injected before the superclass members.
    QUpMainActivity result = new QUpMainActivity();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the supplied instance.
   */
  @Override
  public void injectMembers(QUpMainActivity object) {
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }


}
