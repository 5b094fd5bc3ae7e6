/*
 * Creates RequestActivity instances and fills their injected fields for the Dagger object graph.
 * attach looks up the ActionBar binding and the DriverActivity members binding. getDependencies
 * reports both so the linker can check them. injectMembers sets mActionBar and then hands the
 * object to the supertype binding, so attach must run before get or injectMembers.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the {@link javax.inject.Inject @Inject} members of
 * {@link RequestActivity} and those of its super type.
 */
public final class RequestActivity$$InjectAdapter extends Binding<RequestActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  public RequestActivity$$InjectAdapter() {
    // Registers the plain key and the members key for RequestActivity, and marks the binding as
    // not a singleton.
    super("com.mivitra.taxidriver.client.feature.request.RequestActivity", "members/com.mivitra.taxidriver.client.feature.request.RequestActivity", false, RequestActivity.class);
  }

  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", RequestActivity.class, getClass().getClassLoader());
    supertype = (Binding<DriverActivity>) linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", RequestActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override public RequestActivity get() {
    RequestActivity result = new RequestActivity();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(RequestActivity object) {
    object.mActionBar = mActionBar.get();
    // The supertype binding runs after this class's own field and fills the fields declared on
    // DriverActivity.
    supertype.injectMembers(object);
  }
}
