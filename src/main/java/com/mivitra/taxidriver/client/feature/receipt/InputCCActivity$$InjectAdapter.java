/*
 * Builds InputCCActivity instances for the Dagger object graph and fills their injected fields.
 * attach asks the linker for the ActionBar binding and for the DriverActivity members binding.
 * getDependencies reports both so the graph can link them. injectMembers sets mActionBar and then
 * lets the superclass binding fill the DriverActivity fields, and get constructs a new activity
 * and injects it the same way.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding that creates instances of Activities and fills their {@code @Inject} fields.
 */
public final class InputCCActivity$$InjectAdapter extends Binding<InputCCActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  public InputCCActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", "members/com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", false, InputCCActivity.class);
  }

  @Override public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", InputCCActivity.class, getClass().getClassLoader());
    // Requested as a members binding, so only field injection of the superclass runs, with no
    // construction.
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", InputCCActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override public InputCCActivity get() {
    InputCCActivity result = new InputCCActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(InputCCActivity object) {
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
