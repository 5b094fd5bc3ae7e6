/*
 * Connects the receipt fragment's seven view fields to the views in its inflated layout and clears
 * them again later. The constructor looks up each id in the source view and assigns the result
 * straight into the target's package-visible fields. unbind nulls the same fields so the fragment
 * holds no views afterwards, and it can run only once per binding.
 */
package com.mivitra.taxidriver.client.feature.receipt;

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

public class ReceiptFragment_ViewBinding implements Unbinder {
  private ReceiptFragment target;

  @UiThread
  public ReceiptFragment_ViewBinding(ReceiptFragment target, View source) {
    this.target = target;

    // findRequiredView and findRequiredViewAsType throw when an id is missing from the layout, and
    // the quoted field name appears in the error message.
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.lvReceipts = Utils.findRequiredViewAsType(source, R.id.lvReceipts, "field 'lvReceipts'", ListView.class);
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.pbReceipt = Utils.findRequiredView(source, R.id.pbReceipt, "field 'pbReceipt'");
    target.pbReceiptLM = Utils.findRequiredView(source, R.id.pbReceiptLM, "field 'pbReceiptLM'");
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
    target.tvNoResultLM = Utils.findRequiredViewAsType(source, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call fail with the exception above.
    this.target = null;

    target.swipe_refresh_list = null;
    target.lvReceipts = null;
    target.llProgress = null;
    target.pbReceipt = null;
    target.pbReceiptLM = null;
    target.tvNoResult = null;
    target.tvNoResultLM = null;
  }
}
