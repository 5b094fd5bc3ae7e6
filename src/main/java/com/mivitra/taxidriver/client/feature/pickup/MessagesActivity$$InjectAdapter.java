/*
 * Dagger binding for MessagesActivity. attach asks the linker for the ActionBar binding and for
 * the DriverActivity members binding, and getDependencies reports both. injectMembers sets
 * mActionBar and then lets the supertype binding fill inherited fields. get builds a new activity
 * and injects it; the binding is not a singleton.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MessagesActivity$$InjectAdapter extends Binding<MessagesActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  public MessagesActivity$$InjectAdapter() {
    super("com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", "members/com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", false, MessagesActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", MessagesActivity.class, getClass().getClassLoader());
    // The "members/" key requests member injection for the parent class rather than a provider of
    // DriverActivity.
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", MessagesActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessagesActivity get() {
    MessagesActivity result = new MessagesActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessagesActivity object) {
    // mActionBar is package-private in MessagesActivity, so it can be set directly from this class
    // in the same package.
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
