/*
 * Connects CreditFragment's fields and the top-up click to views looked up under the given root,
 * and undoes it on unbind; a required id missing from the layout throws when binding.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds CreditFragment's balance list, description, refresh layout and the top-up button.
 */
public class CreditFragment_ViewBinding implements Unbinder {
  private CreditFragment target;

  /**
   * Kept so unbind can still detach the listener after the fragment's field has been cleared.
   */
  private View btnTopUpView;

  /**
   * Takes the root view explicitly because a fragment has no window of its own to search.
   */
  @UiThread
  public CreditFragment_ViewBinding(final CreditFragment target, View source) {
    this.target = target;

    View view;
    target.mCreditsView = Utils.findRequiredViewAsType(source, R.id.lvCredit, "field 'mCreditsView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btnTopUp, "field 'btnTopUp' and method 'onTopUpClick'");
    target.btnTopUp = Utils.castView(view, R.id.btnTopUp, "field 'btnTopUp'", Button.class);
    btnTopUpView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one's reset has
    // run, so a double tap calls onTopUpClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopUpClick();
      }
    });
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditFragment target = this.target;
    // A second unbind is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCreditsView = null;
    target.btnTopUp = null;
    target.tvDescription = null;
    target.swipe_refresh_list = null;

    btnTopUpView.setOnClickListener(null);
    btnTopUpView = null;
  }
}
