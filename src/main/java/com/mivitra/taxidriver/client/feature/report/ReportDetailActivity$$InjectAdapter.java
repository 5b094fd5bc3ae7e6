/*
 * Dagger binding that fills ReportDetailActivity's injected field. attach asks the linker for the
 * ActionBar binding and for DriverActivity's members binding. Injection then sets mActionBar and
 * hands the same object to the superclass binding, so DriverActivity's own fields are filled too.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injection Adapter to inject dependencies into the members of the class.
 * 
 */
public final class ReportDetailActivity$$InjectAdapter extends Binding<ReportDetailActivity> {

  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  /**
   * Create new instance of {@link ReportDetailActivity} class injection 
   * adapter.
   */
  public ReportDetailActivity$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, false for not a singleton, and
    // the class that requires the binding.
    super("com.mivitra.taxidriver.client.feature.report.ReportDetailActivity",
        "members/com.mivitra.taxidriver.client.feature.report.ReportDetailActivity",
        false,
        ReportDetailActivity.class);
  }

  @Override
  public void attach(final Linker linker) {
    // attach must run before get or injectMembers, because both read the bindings resolved here.
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar",
        ReportDetailActivity.class,
        getClass().getClassLoader());
    supertype = (Binding<DriverActivity>) linker.requestBinding(
        "members/com.mivitra.taxidriver.client.core.app.DriverActivity",
        ReportDetailActivity.class,
        getClass().getClassLoader(),
        false,
        true);
  }

  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ReportDetailActivity get() {
    // get builds the activity with its no-argument constructor and injects it right away.
    ReportDetailActivity result = __injectMembers(new ReportDetailActivity());
    return result;
  }

  @Override
  public void injectMembers(final ReportDetailActivity object) {
    __injectMembers(object);
  }

  private ReportDetailActivity __injectMembers(final ReportDetailActivity object) {
    // The field is set before the superclass binding runs.
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
    return object;
  }
}
