/*
 * Binds a ReportFragment to its inflated layout. The constructor finds each required view under
 * the given root and stores it in the fragment's fields. It also attaches debounced click
 * listeners that forward settlement, booking-details and receipt taps to the fragment's handlers.
 * The three clickable views are kept here so that unbind can later detach their listeners and drop
 * every reference to the layout. The constructor must run before the fragment uses these fields,
 * and unbind may be called only once.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class ReportFragment_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; a null value marks the bindings as already released.
   */
  private ReportFragment target;

  /**
   * Kept only so unbind can remove the click listener; the same view is also stored in the
   * fragment as tvSettlement.
   */
  private View settlementView;

  private View bookingDetailsView;

  private View receiptView;

  /**
   * Each lookup fails at once, with an error naming the quoted field or method, if the id is
   * missing from source or the view has the wrong type, so a layout that drops an id breaks here
   * rather than later.
   */
  @UiThread
  public ReportFragment_ViewBinding(final ReportFragment target, View source) {
    this.target = target;

    View view;
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvWhatDate = Utils.findRequiredViewAsType(source, R.id.tvWhatDate, "field 'tvWhatDate'", TextView.class);
    target.tvTotalNetEarnings = Utils.findRequiredViewAsType(source, R.id.tvTotalNetEarnings, "field 'tvTotalNetEarnings'", TextView.class);
    target.tvTotalRides = Utils.findRequiredViewAsType(source, R.id.tvTotalRides, "field 'tvTotalRides'", TextView.class);
    target.tvTotalRidesPayment = Utils.findRequiredViewAsType(source, R.id.tvTotalRidesPayment, "field 'tvTotalRidesPayment'", TextView.class);
    target.tvTotalTips = Utils.findRequiredViewAsType(source, R.id.tvTotalTips, "field 'tvTotalTips'", TextView.class);
    target.tvGrossEarnings = Utils.findRequiredViewAsType(source, R.id.tvGrossEarnings, "field 'tvGrossEarnings'", TextView.class);
    target.tvCashReceived = Utils.findRequiredViewAsType(source, R.id.tvCashReceived, "field 'tvCashReceived'", TextView.class);
    target.tvTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTransactionFee, "field 'tvTransactionFee'", TextView.class);
    target.tvDriverDeduc = Utils.findRequiredViewAsType(source, R.id.tvDriverDeduc, "field 'tvDriverDeduc'", TextView.class);
    target.tvNetEarningsBottom = Utils.findRequiredViewAsType(source, R.id.tvNetEarningsBottom, "field 'tvNetEarningsBottom'", TextView.class);
    target.viewAboveSettlement = Utils.findRequiredView(source, R.id.viewAboveSettlement, "field 'viewAboveSettlement'");
    // tvSettlement is both a field and a click target, so it is fetched once as a plain View, cast
    // for the field, and reused for the listener.
    view = Utils.findRequiredView(source, R.id.tvSettlement, "field 'tvSettlement' and method 'onSettlementClick'");
    target.tvSettlement = Utils.castView(view, R.id.tvSettlement, "field 'tvSettlement'", TextView.class);
    settlementView = view;
    // DebouncingOnClickListener drops clicks that arrive before its reset is posted back to the
    // main thread, so a fast double tap runs onSettlementClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettlementClick();
      }
    });
    target.llTransactionFee = Utils.findRequiredViewAsType(source, R.id.llTransactionFee, "field 'llTransactionFee'", LinearLayout.class);
    target.llDriverDeduc = Utils.findRequiredViewAsType(source, R.id.llDriverDeduc, "field 'llDriverDeduc'", LinearLayout.class);
    target.llCashReceive = Utils.findRequiredViewAsType(source, R.id.llCashReceive, "field 'llCashReceive'", LinearLayout.class);
    target.llHidePrice = Utils.findRequiredViewAsType(source, R.id.llHidePrice, "field 'llHidePrice'", LinearLayout.class);
    target.spnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'spnCurrencies'", Spinner.class);
    // tvBookingDetails and tvReceipt have no fragment field; they are looked up only to carry
    // click listeners.
    view = Utils.findRequiredView(source, R.id.tvBookingDetails, "method 'onBookingDetailsClick'");
    bookingDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBookingDetailsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvReceipt, "method 'onReceiptClick'");
    receiptView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReceiptClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading and nulling the target before clearing anything makes a second unbind throw instead
    // of running against released views.
    ReportFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.tvWhatDate = null;
    target.tvTotalNetEarnings = null;
    target.tvTotalRides = null;
    target.tvTotalRidesPayment = null;
    target.tvTotalTips = null;
    target.tvGrossEarnings = null;
    target.tvCashReceived = null;
    target.tvTransactionFee = null;
    target.tvDriverDeduc = null;
    target.tvNetEarningsBottom = null;
    target.viewAboveSettlement = null;
    target.tvSettlement = null;
    target.llTransactionFee = null;
    target.llDriverDeduc = null;
    target.llCashReceive = null;
    target.llHidePrice = null;
    target.spnCurrencies = null;

    // The anonymous listeners hold the fragment, so they are removed from the views as well as the
    // view references being dropped.
    settlementView.setOnClickListener(null);
    settlementView = null;
    bookingDetailsView.setOnClickListener(null);
    bookingDetailsView = null;
    receiptView.setOnClickListener(null);
    receiptView = null;
  }
}
