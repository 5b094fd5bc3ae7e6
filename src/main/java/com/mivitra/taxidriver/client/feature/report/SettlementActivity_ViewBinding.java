/*
 * Binds a SettlementActivity's fields to the views of its layout and routes taps on the no-result
 * view to onRetryLoad through a debounced listener; unbind clears those fields and detaches the
 * listener, once only.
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

public class SettlementActivity_ViewBinding implements Unbinder {
  /**
   * Nulled first in unbind, so a second call throws instead of touching cleared views.
   */
  private SettlementActivity target;

  private View tvNoResultSettlementView;

  /**
   * Uses the window's decor view as the root, so it must run after the activity's content view is
   * set, or the required lookups fail.
   */
  @UiThread
  public SettlementActivity_ViewBinding(SettlementActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettlementActivity_ViewBinding(final SettlementActivity target, View source) {
    this.target = target;

    View view;
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvTitleSettleAmount = Utils.findRequiredViewAsType(source, R.id.tvTitleSettleAmount, "field 'tvTitleSettleAmount'", TextView.class);
    target.lvAllSettlement = Utils.findRequiredViewAsType(source, R.id.lvAllSettlement, "field 'lvAllSettlement'", ListView.class);
    target.tvTotalSettlePaid = Utils.findRequiredViewAsType(source, R.id.tvTotalSettlePaid, "field 'tvTotalSettlePaid'", TextView.class);
    // tvNoResultSettlement is both a field and the retry button, so one lookup feeds both the cast
    // and the click listener.
    view = Utils.findRequiredView(source, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement' and method 'onRetryLoad'");
    target.tvNoResultSettlement = Utils.castView(view, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement'", TextView.class);
    tvNoResultSettlementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryLoad();
      }
    });
    target.pbSettlement = Utils.findRequiredView(source, R.id.pbSettlement, "field 'pbSettlement'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.tvTitleSettleAmount = null;
    target.lvAllSettlement = null;
    target.tvTotalSettlePaid = null;
    target.tvNoResultSettlement = null;
    target.pbSettlement = null;

    // The listener captures the activity, so it is removed before the view reference is dropped.
    tvNoResultSettlementView.setOnClickListener(null);
    tvNoResultSettlementView = null;
  }
}
