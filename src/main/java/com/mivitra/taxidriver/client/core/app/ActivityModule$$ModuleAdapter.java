/*
 * Lets the injection runtime use ActivityModule without reflection. It lists, as string keys, each
 * class this module may inject, and registers one binding per provider method. Each binding is a
 * singleton that holds the module instance and forwards get() to the matching method, so the
 * activity context and the action bar come from the module on first request. The keys must match
 * the ones the requesting classes use, including qualifier prefixes, or the lookup fails.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  /**
   * Keys in the members/ form name classes whose fields this module's graph can fill; the entries
   * are the same classes as the injects list on the module itself.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.pickup.MessagesActivity", "members/com.mivitra.taxidriver.client.feature.signin.SignInActivity", "members/com.mivitra.taxidriver.client.feature.report.ReportDetailActivity", "members/com.mivitra.taxidriver.client.feature.request.RequestActivity", "members/com.mivitra.taxidriver.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity", "members/com.mivitra.taxidriver.client.feature.drop.NavigationActivity", "members/com.mivitra.taxidriver.client.feature.profile.ShiftActivity", "members/com.mivitra.taxidriver.client.feature.about.TermOfUseActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ClosedReceiptActivity", "members/com.mivitra.taxidriver.client.feature.splash.SplashActivity", "members/com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity", "members/com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity", "members/com.mivitra.taxidriver.client.feature.receipt.InputCCActivity", "members/com.mivitra.taxidriver.client.feature.agreement.AgreementActivity", "members/com.mivitra.taxidriver.client.core.service.QUPService", "members/com.mivitra.taxidriver.client.feature.update.UpdateActivity", "members/com.mivitra.taxidriver.client.core.app.QUpMainActivity", "members/com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity", "members/com.mivitra.taxidriver.client.feature.home.SelectCarActivity", "members/com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity", "members/com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity", "members/com.mivitra.taxidriver.client.core.utils.PrintUtils", "members/com.mivitra.taxidriver.client.feature.report.ReportActivity", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity", "members/com.mivitra.taxidriver.client.feature.report.SettlementActivity", "members/com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity", "members/com.mivitra.taxidriver.client.feature.receipt.SignatureActivity", "members/com.mivitra.taxidriver.client.feature.credit.TopUpActivity", "members/com.mivitra.taxidriver.client.feature.credit.CreditHistoryActivity" };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = {  };

  /**
   * The flags mark the module as not overriding other bindings, complete and a library, matching
   * the module annotation; a library module's unused bindings are not flagged when the graph is
   * validated.
   */
  public ActivityModule$$ModuleAdapter() {
    super(com.mivitra.taxidriver.client.core.app.ActivityModule.class, INJECTS, STATIC_INJECTIONS,
        false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, ActivityModule module) {
    // The key carries the ForActivity qualifier prefix, matching the mark on the method, so a
    // request for the ForActivity context finds this binding.
    map.contributeProvidesBinding("@com.mivitra.taxidriver.library.anotation.ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    // An unqualified key, so a plain ActionBar injection point resolves here.
    map.contributeProvidesBinding("android.support.v7.app.ActionBar", new ProvideActionBarProvidesAdapter(module));
  }

  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context> {
    private final ActivityModule module;

    public ProvideActivityContextProvidesAdapter(ActivityModule module) {
      // The arguments are the binding key, the singleton flag (true, so get() runs once per graph
      // and later requests reuse the result), and the module class and method names used in error
      // messages.
      super("@com.mivitra.taxidriver.library.anotation.ForActivity()/android.content.Context", true, "com.mivitra.taxidriver.client.core.app.ActivityModule", "provideActivityContext");
      this.module = module;
      // Marked as a library binding so the graph does not report it when nothing requests it.
      setLibrary(true);
    }

    @Override public Context get() {
      return module.provideActivityContext();
    }
  }

  public static final class ProvideActionBarProvidesAdapter extends ProvidesBinding<ActionBar> {
    private final ActivityModule module;

    public ProvideActionBarProvidesAdapter(ActivityModule module) {
      super("android.support.v7.app.ActionBar", true, "com.mivitra.taxidriver.client.core.app.ActivityModule", "provideActionBar");
      this.module = module;
      setLibrary(true);
    }

    @Override public ActionBar get() {
      return module.provideActionBar();
    }
  }
}
