package com.mivitra.taxidriver.client.feature.agreement;

import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Injects the members of {@link AgreementActivity}.
 */
public final class AgreementActivity$$InjectAdapter extends Binding<AgreementActivity> {
  /**
   * Dagger bindings for the ActionBar field and for the DriverActivity member injection.
   */
  private Binding<ActionBar> mActionBar;
  private Binding<DriverActivity> supertype;

  /**
   * The final false marks this type as not a singleton.
   */
  public AgreementActivity$$InjectAdapter() {
    super(
            "com.mivitra.taxidriver.client.feature.agreement.AgreementActivity",
            "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity",
            false,
            AgreementActivity.class);
  }

  /**
   * Looks up both bindings. The supertype request injects DriverActivity's own members.
   */
  @Override
  public void attach(Linker linker) {
    mActionBar =
            (Binding<ActionBar>)
                    linker.requestBinding("android.support.v7.app.ActionBar", AgreementActivity.class, getClass().getClassLoader());
    supertype =
            (Binding<DriverActivity>)
                    linker.requestBinding(
                            "members/com.mivitra.taxidriver.client.core.app.DriverActivity",
                            AgreementActivity.class,
                            getClass().getClassLoader(),
                            false, true);
  }

  /**
   * Both bindings are member-injection dependencies; none is needed for construction.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(supertype);
  }

  @Override
  public AgreementActivity get() {
    AgreementActivity result = new AgreementActivity();
    injectMembers(result);
    return result;
  }

  /**
   * The ActionBar is set first, then DriverActivity's members are injected.
   */
  @Override
  public void injectMembers(AgreementActivity object) {
    object.mActionBar = mActionBar.get();
    supertype.injectMembers(object);
  }
}
