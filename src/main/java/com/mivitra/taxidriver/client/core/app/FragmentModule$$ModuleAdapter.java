/*
 * Dagger adapter for FragmentModule that hands the module's injection keys and flags to
 * ModuleAdapter and creates module instances on request.
 */
package com.mivitra.taxidriver.client.core.app;

import dagger.internal.ModuleAdapter;

public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
  /**
   * One "members/" key per entry class, matching the 14 classes in FragmentModule's injects list
   * in the same order.
   */
  private static final String[] INJECTS = { "members/com.mivitra.taxidriver.client.feature.home.HomeFragment", "members/com.mivitra.taxidriver.client.feature.profile.ProfileFragment", "members/com.mivitra.taxidriver.client.feature.location.SearchLocationFragment", "members/com.mivitra.taxidriver.client.feature.drop.DropOffFragment", "members/com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment", "members/com.mivitra.taxidriver.client.feature.inbox.InboxFragment", "members/com.mivitra.taxidriver.client.feature.about.AboutFragment", "members/com.mivitra.taxidriver.client.feature.pickup.PickUpFragment", "members/com.mivitra.taxidriver.client.feature.report.ReportFragment", "members/com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment", "members/com.mivitra.taxidriver.client.feature.trips.MyTripsFragment", "members/com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment", "members/com.mivitra.taxidriver.client.feature.receipt.QRCodeDialog", "members/com.mivitra.taxidriver.client.feature.credit.CreditFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public FragmentModule$$ModuleAdapter() {
    // No overrides and no included modules; complete and library are both true.
    super(com.mivitra.taxidriver.client.core.app.FragmentModule.class, INJECTS, STATIC_INJECTIONS,
        false /*overrides*/,
        INCLUDES, true /*complete*/, true /*library*/);
  }

  @Override
  public FragmentModule newModule() {
    // The module has no state, so a new plain instance is enough.
    return new FragmentModule();
  }
}
