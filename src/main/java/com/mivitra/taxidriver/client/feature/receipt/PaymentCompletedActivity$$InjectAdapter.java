/*
 * Dagger 1 adapter that builds PaymentCompletedActivity and fills its injected ActionBar field.
 * attach must run before get or injectMembers, since it resolves the ActionBar binding and the
 * DriverActivity members binding that they use.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * The injector of classes.
 *
 */
public final class PaymentCompletedActivity$$InjectAdapter extends Binding<PaymentCompletedActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  /**
   * Constructs a new instance.
   */
  public PaymentCompletedActivity$$InjectAdapter() {
    // Registers the class under both its provides key and its members key; false marks it as not a
    // singleton.
    super("com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", false, PaymentCompletedActivity.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>)linker.requestBinding("android.support.v7.app.ActionBar", PaymentCompletedActivity.class, getClass().getClassLoader());
    // Requests DriverActivity's member injection so fields declared in the parent class are filled
    // too.
    supertype = (Binding<DriverActivity>)linker.requestBinding("members/com.mivitra.taxidriver.client.core.app.DriverActivity", PaymentCompletedActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set because they serve field injection only, not constructor
    // arguments.
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public PaymentCompletedActivity get() {
    PaymentCompletedActivity result = new PaymentCompletedActivity();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(PaymentCompletedActivity object) {
    // This class's own field is set first, then the parent's injected members.
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }

}
