/*
 * Connects ReportDetailActivity's view fields to the layout and wires its retry click. The
 * constructor looks up each id in the source view, casts it to the field's type and stores it in
 * the target. The tvNoResultLM view also gets a click listener that calls onRetryLoad. unbind
 * reverses this once: it nulls every field the constructor set and removes that listener, so the
 * binding no longer holds the views or the activity.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class ReportDetailActivity_ViewBinding implements Unbinder {
  private ReportDetailActivity target;

  /**
   * Kept so unbind can detach the retry listener after the matching target field has been cleared.
   */
  private View tvNoResultLMView;

  /**
   * Uses the window's decor view as the search root, so every id must exist somewhere in the
   * activity's content.
   */
  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDetailActivity_ViewBinding(final ReportDetailActivity target, View source) {
    this.target = target;

    // Used only for tvNoResultLM, which needs both the field assignment and the click listener
    // from a single lookup.
    View view;
    // Each required lookup throws with a message naming the field if the id is missing or the view
    // has another type, so a layout that drops one of these ids fails at binding time.
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.lvReport = Utils.findRequiredViewAsType(source, R.id.lvAllReport, "field 'lvReport'", ListView.class);
    target.tvNumOfReceipt = Utils.findRequiredViewAsType(source, R.id.tvTotalNumberOfReceiptAll, "field 'tvNumOfReceipt'", TextView.class);
    target.tvTotalFare = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyFareAll, "field 'tvTotalFare'", TextView.class);
    target.tvTotalAirport = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyASurchargeAll, "field 'tvTotalAirport'", TextView.class);
    target.tvTotalRushHour = Utils.findRequiredViewAsType(source, R.id.tvTotalRushHourAll, "field 'tvTotalRushHour'", TextView.class);
    target.tvTotalHeavyTraffic = Utils.findRequiredViewAsType(source, R.id.tvTotalHeavyTraficAll, "field 'tvTotalHeavyTraffic'", TextView.class);
    target.tvTotalBookingFee = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyBookFeeAll, "field 'tvTotalBookingFee'", TextView.class);
    target.tvTotalTip = Utils.findRequiredViewAsType(source, R.id.tvTotalTipsAll, "field 'tvTotalTip'", TextView.class);
    target.tvTotalPromo = Utils.findRequiredViewAsType(source, R.id.tvTotalPromoAll, "field 'tvTotalPromo'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotalAll, "field 'tvTotal'", TextView.class);
    target.tvTotalOtherFeesAll = Utils.findRequiredViewAsType(source, R.id.tvTotalOtherAll, "field 'tvTotalOtherFeesAll'", TextView.class);
    target.tvTotalTechFeeAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTechFeeAll, "field 'tvTotalTechFeeAll'", TextView.class);
    target.tvTotalTaxAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTaxAll, "field 'tvTotalTaxAll'", TextView.class);
    target.tvTotalSubtotalAll = Utils.findRequiredViewAsType(source, R.id.tvTotalSubtotalAll, "field 'tvTotalSubtotalAll'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tvNoResultLM, "field 'tvNoResultLM' and method 'onRetryLoad'");
    target.tvNoResultLM = Utils.castView(view, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    tvNoResultLMView = view;
    // DebouncingOnClickListener drops clicks that arrive right after a handled one, so rapid taps
    // call onRetryLoad once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryLoad();
      }
    });
    // mProgressBar is bound as a plain View, so no type cast is applied.
    target.mProgressBar = Utils.findRequiredView(source, R.id.pbReport, "field 'mProgressBar'");
    target.tvTotalMoneyMeetDriverAll = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyMeetDriverAll, "field 'tvTotalMoneyMeetDriverAll'", TextView.class);
    target.tvTotalNetEarning = Utils.findRequiredViewAsType(source, R.id.tvTotalNetEarning, "field 'tvTotalNetEarning'", TextView.class);
    target.tvTotalRidePay = Utils.findRequiredViewAsType(source, R.id.tvTotalRidePay, "field 'tvTotalRidePay'", TextView.class);
    target.tvTotalGrossEarning = Utils.findRequiredViewAsType(source, R.id.tvTotalGrossEarning, "field 'tvTotalGrossEarning'", TextView.class);
    target.tvTotalTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTotalTransactionFee, "field 'tvTotalTransactionFee'", TextView.class);
    target.tvTotalDeduc = Utils.findRequiredViewAsType(source, R.id.tvTotalDeduc, "field 'tvTotalDeduc'", TextView.class);
    target.tvTotalTollFeeAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTollFeeAll, "field 'tvTotalTollFeeAll'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportDetailActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.lvReport = null;
    target.tvNumOfReceipt = null;
    target.tvTotalFare = null;
    target.tvTotalAirport = null;
    target.tvTotalRushHour = null;
    target.tvTotalHeavyTraffic = null;
    target.tvTotalBookingFee = null;
    target.tvTotalTip = null;
    target.tvTotalPromo = null;
    target.tvTotal = null;
    target.tvTotalOtherFeesAll = null;
    target.tvTotalTechFeeAll = null;
    target.tvTotalTaxAll = null;
    target.tvTotalSubtotalAll = null;
    target.tvNoResultLM = null;
    target.mProgressBar = null;
    target.tvTotalMoneyMeetDriverAll = null;
    target.tvTotalNetEarning = null;
    target.tvTotalRidePay = null;
    target.tvTotalGrossEarning = null;
    target.tvTotalTransactionFee = null;
    target.tvTotalDeduc = null;
    target.tvTotalTollFeeAll = null;

    // Removing the listener drops its reference to the activity, which the listener holds through
    // target.
    tvNoResultLMView.setOnClickListener(null);
    tvNoResultLMView = null;
  }
}
