/*
 * Connects ReceiptDetailActivity's view fields and click handlers to the inflated layout with
 * Butter Knife. The constructor looks up each required view, stores it in the activity or in a
 * field here, and attaches a debouncing click listener that calls the matching activity method.
 * unbind reverses this once, clearing the activity's fields and removing every listener. Taps on
 * llSrc and ivScrollReceiptDetail both lead to onScrollClick, and three rows share onStatusClick.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class ReceiptDetailActivity_ViewBinding implements Unbinder {
  private ReceiptDetailActivity target;

  /**
   * Kept only so unbind can remove the listeners set on these views.
   */
  private View llSrcView;
  private View ivScrollReceiptDetailView;
  private View trStatusView;
  private View trCustomerView;
  private View view1View;
  private View llSubtotalView;

  @UiThread
  public ReceiptDetailActivity_ViewBinding(ReceiptDetailActivity target) {
    // With only the activity given, the window's decor view is the root searched for every id, so
    // binding must happen after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiptDetailActivity_ViewBinding(final ReceiptDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so the layout and these fields must stay in step.
    view = Utils.findRequiredView(source, R.id.llSrc, "field 'llSrc' and method 'onScrollClick'");
    target.llSrc = Utils.castView(view, R.id.llSrc, "field 'llSrc'", LinearLayout.class);
    llSrcView = view;
    // The debouncing listener ignores taps arriving in quick succession, so a fast double tap does
    // not toggle the table twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScrollClick();
      }
    });
    // tbScrollReceipt is bound as a field only and gets no click handler.
    target.tbScrollReceipt = Utils.findRequiredViewAsType(source, R.id.tbScrollReceipt, "field 'tbScrollReceipt'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail' and method 'onScrollClick'");
    target.ivScrollReceiptDetail = Utils.castView(view, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail'", ImageView.class);
    ivScrollReceiptDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScrollClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.trStatus, "method 'onStatusClick'");
    trStatusView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.trCustomer, "method 'onStatusClick'");
    trCustomerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.view1, "method 'onStatusClick'");
    view1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSubtotal, "method 'onSubTotalClick'");
    llSubtotalView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubTotalClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptDetailActivity target = this.target;
    // Clearing target first makes a second call fail with this exception instead of touching views
    // that are already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSrc = null;
    target.tbScrollReceipt = null;
    target.ivScrollReceiptDetail = null;

    // Listeners are removed so the views no longer reference the activity after unbinding.
    llSrcView.setOnClickListener(null);
    llSrcView = null;
    ivScrollReceiptDetailView.setOnClickListener(null);
    ivScrollReceiptDetailView = null;
    trStatusView.setOnClickListener(null);
    trStatusView = null;
    trCustomerView.setOnClickListener(null);
    trCustomerView = null;
    view1View.setOnClickListener(null);
    view1View = null;
    llSubtotalView.setOnClickListener(null);
    llSubtotalView = null;
  }
}
