/*
 * Binds a ReportActivity's payment-type spinner and two date TextViews to its fields. Both date
 * fields and the view button are made clickable, each click going to its own activity method.
 * Three view references are kept for unbind, which nulls the fields and removes every listener;
 * the spinner gets no listener here.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds ReportActivity's payment-type spinner, its two date fields with their pickers, and the view
 * button.
 */
public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  private View tvStartDateView;
  private View tvEndDateView;
  private View btnViewView;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportActivity_ViewBinding(final ReportActivity target, View source) {
    this.target = target;

    View view;
    target.spnPaymentType = Utils.findRequiredViewAsType(source, R.id.spnPaymentType, "field 'spnPaymentType'", Spinner.class);
    // The date fields are both fields and click sources: each is found once as a View and cast to
    // TextView for the field, and the uncast view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.tvStartDate, "field 'tvStartDate' and method 'onStartDateClick'");
    target.tvStartDate = Utils.castView(view, R.id.tvStartDate, "field 'tvStartDate'", TextView.class);
    tvStartDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEndDate, "field 'tvEndDate' and method 'onEndDateClick'");
    target.tvEndDate = Utils.castView(view, R.id.tvEndDate, "field 'tvEndDate'", TextView.class);
    tvEndDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndDateClick();
      }
    });
    // btnView is only a click source, so the activity gets no field for it.
    view = Utils.findRequiredView(source, R.id.btnView, "method 'onViewClick'");
    btnViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the rest means a repeat unbind throws at the check above instead of
    // running on stale state.
    this.target = null;

    target.spnPaymentType = null;
    target.tvStartDate = null;
    target.tvEndDate = null;

    tvStartDateView.setOnClickListener(null);
    tvStartDateView = null;
    tvEndDateView.setOnClickListener(null);
    tvEndDateView = null;
    btnViewView.setOnClickListener(null);
    btnViewView = null;
  }
}
