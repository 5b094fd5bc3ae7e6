/*
 * Dagger module that provides no bindings itself and only declares the screens and the dialog that
 * may be injected.
 */
package com.mivitra.taxidriver.client.core.app;

import com.mivitra.taxidriver.client.feature.about.AboutFragment;
import com.mivitra.taxidriver.client.feature.credit.CreditFragment;
import com.mivitra.taxidriver.client.feature.drop.DropOffFragment;
import com.mivitra.taxidriver.client.feature.hardwaremeter.HardwareMeterFragment;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.mivitra.taxidriver.client.feature.inbox.InboxFragment;
import com.mivitra.taxidriver.client.feature.location.SearchLocationFragment;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;
import com.mivitra.taxidriver.client.feature.profile.ProfileFragment;
import com.mivitra.taxidriver.client.feature.receipt.PendingReceiptFragment;
import com.mivitra.taxidriver.client.feature.receipt.QRCodeDialog;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptFragment;
import com.mivitra.taxidriver.client.feature.report.ReportFragment;
import com.mivitra.taxidriver.client.feature.trips.MyTripsFragment;

import dagger.Module;

/**
 * addsTo declares that this module extends the ActivityModule graph, so its injected classes may
 * use bindings from that graph; library = true tells Dagger not to report bindings that are unused
 * here; the injects list has to stay in step with the keys in FragmentModule$$ModuleAdapter.
 */
@Module(injects = {HomeFragment.class, ProfileFragment.class, SearchLocationFragment.class, DropOffFragment.class,
        ReceiptFragment.class, InboxFragment.class, AboutFragment.class, PickUpFragment.class, ReportFragment.class,
        PendingReceiptFragment.class, MyTripsFragment.class, HardwareMeterFragment.class, QRCodeDialog.class, CreditFragment.class},
        addsTo = ActivityModule.class, library = true)
public class FragmentModule {

}
