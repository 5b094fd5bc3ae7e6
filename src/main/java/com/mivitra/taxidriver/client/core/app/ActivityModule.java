/*
 * Supplies per-activity objects to an object graph that extends the application graph, so the
 * listed activities, the service and PrintUtils can receive both activity-level and
 * application-level dependencies. It wraps one DriverActivity and hands out that activity as a
 * qualified context and its support action bar. Both providers are singletons, so within one graph
 * each value is taken from the activity once and then reused.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.credit.CreditHistoryActivity;
import com.mivitra.taxidriver.client.feature.credit.TopUpActivity;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.hardwaremeter.DeviceListActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.pickup.MeetGreatActivity;
import com.mivitra.taxidriver.client.feature.pickup.MessagesActivity;
import com.mivitra.taxidriver.client.feature.profile.ChangePasswordActivity;
import com.mivitra.taxidriver.client.feature.profile.PlateNumberActivity;
import com.mivitra.taxidriver.client.feature.profile.ShiftActivity;
import com.mivitra.taxidriver.client.feature.receipt.ClosedReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptDetailActivity;
import com.mivitra.taxidriver.client.feature.receipt.SignatureActivity;
import com.mivitra.taxidriver.client.feature.report.ReportActivity;
import com.mivitra.taxidriver.client.feature.report.ReportDetailActivity;
import com.mivitra.taxidriver.client.feature.report.SettlementActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.client.feature.signin.FleetCodeActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;
import com.mivitra.taxidriver.client.feature.splash.SplashActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.anotation.ForActivity;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * addsTo ties this module to AppModule's graph: its bindings may depend on application bindings,
 * and it is used by extending that graph rather than on its own. library = true keeps unused
 * providers from failing validation.
 */
@dagger.Module(
  addsTo = AppModule.class,
  injects = {
    MessagesActivity.class,
    SignInActivity.class,
    ReportDetailActivity.class,
    RequestActivity.class,
    SearchLocationActivity.class,
    ReceiptDetailActivity.class,
    NavigationActivity.class,
    ShiftActivity.class,
    TermOfUseActivity.class,
    ClosedReceiptActivity.class,
    SplashActivity.class,
    PaymentCompletedActivity.class,
    PlateNumberActivity.class,
    InputCCActivity.class,
    AgreementActivity.class,
    QUPService.class,
    UpdateActivity.class,
    QUpMainActivity.class,
    FleetCodeActivity.class,
    SelectCarActivity.class,
    ChangePasswordActivity.class,
    DeviceListActivity.class,
    PrintUtils.class,
    ReportActivity.class, 
    ReceiptActivity.class, 
    SettlementActivity.class, 
    MeetGreatActivity.class, 
    SignatureActivity.class, 
    TopUpActivity.class,
    CreditHistoryActivity.class
  },
  library = true
)
public class ActivityModule {
  // The activity this graph serves; both providers read from it, and the graph keeps a reference
  // to it for as long as the graph is reachable.
  private final DriverActivity activity;

  // Package-private, so only code in this package can build the module.
  ActivityModule(DriverActivity activity) {
    this.activity = activity;
  }

  /**
   * Allow the activity context to be injected but require that it be annotated with
   * {@link ForActivity @Annotation} to explicitly differentiate it from application context.
   */
  @Provides @ForActivity @Singleton
  Context provideActivityContext() {
    // The activity itself is returned as the context, so it carries the activity's theme and
    // window, unlike the application context.
    return activity;
  }

  @Provides @Singleton
  ActionBar provideActionBar(){
    // Because of @Singleton, whatever this returns on the first request, null included, is reused
    // for every later ActionBar injection in this graph, so a request made before the action bar
    // is set up fixes that earlier value.
    return activity.getSupportActionBar();  
  }
}
