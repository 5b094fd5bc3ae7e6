/*
 * Dagger binding that creates and injects ChangePasswordActivity. attach asks the Linker for the
 * ActionBar binding and for DriverActivity's members binding, and getDependencies reports both as
 * members-injection dependencies. injectMembers sets mActionBar and then delegates to the
 * supertype binding, so DriverActivity's own injected fields are filled as well. attach must run
 * before get or injectMembers, because both binding fields stay null until it does.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ChangePasswordActivity$$InjectAdapter extends Binding<ChangePasswordActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  public ChangePasswordActivity$$InjectAdapter() {
    // The first string is the provide key and the second the members-injection key for the same
    // class.
    super("com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", "members/com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", false, ChangePasswordActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", ChangePasswordActivity.class, getClass().getClassLoader());
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", ChangePasswordActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ChangePasswordActivity get() {
    // Uses the no-argument constructor and then fills fields, so construction itself takes no
    // injected values.
    ChangePasswordActivity result = new ChangePasswordActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ChangePasswordActivity object) {
    object.mActionBar = mActionBar.get();
    // Runs after this class's field is set, which fills the injected fields DriverActivity
    // declares.
    supertype.injectMembers(object);
  }

}
