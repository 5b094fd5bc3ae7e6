/*
 * Binds CreditHistoryActivity's views by id into its fields. The one-argument constructor uses the
 * window's decor view as the root, so it needs the activity's layout to be set already. Every
 * lookup is required: a missing id or a wrong view type fails at bind time with a message naming
 * the field. unbind() nulls every bound field, and throws if it is called a second time.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class CreditHistoryActivity_ViewBinding implements Unbinder {
  private CreditHistoryActivity target;

  @UiThread
  public CreditHistoryActivity_ViewBinding(CreditHistoryActivity target) {
    // The decor view is the root of the whole window, so any view in the activity's layout can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreditHistoryActivity_ViewBinding(CreditHistoryActivity target, View source) {
    this.target = target;

    // The ProgressBar-like views are looked up as plain View, which matches their declared field
    // type, so no type check is made for them.
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.pbTransaction = Utils.findRequiredView(source, R.id.pbTransaction, "field 'pbTransaction'");
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.pbTransactionLM = Utils.findRequiredView(source, R.id.pbTransactionLM, "field 'pbTransactionLM'");
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
    target.tvNoResultLM = Utils.findRequiredViewAsType(source, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    target.lvTransaction = Utils.findRequiredViewAsType(source, R.id.lvTransaction, "field 'lvTransaction'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind() call hits the exception
    // above.
    this.target = null;

    target.swipe_refresh_list = null;
    target.pbTransaction = null;
    target.llProgress = null;
    target.pbTransactionLM = null;
    target.tvNoResult = null;
    target.tvNoResultLM = null;
    target.lvTransaction = null;
  }
}
