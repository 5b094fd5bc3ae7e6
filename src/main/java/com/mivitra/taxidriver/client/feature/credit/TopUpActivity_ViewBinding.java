/*
 * Connects TopUpActivity's amount field, currency spinner and next-button click to its views, and
 * undoes it on unbind; any missing id throws while binding.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds TopUpActivity's amount field and currency spinner, and its next button.
 */
public class TopUpActivity_ViewBinding implements Unbinder {
  private TopUpActivity target;

  private View btnNextView;

  /**
   * Searches the activity's decor view, so it only finds the views after setContentView has run.
   */
  @UiThread
  public TopUpActivity_ViewBinding(TopUpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopUpActivity_ViewBinding(final TopUpActivity target, View source) {
    this.target = target;

    View view;
    target.edtAmount = Utils.findRequiredViewAsType(source, R.id.edtAmount, "field 'edtAmount'", EditText.class);
    target.mSpnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'mSpnCurrencies'", Spinner.class);
    // The next button is bound only for its click, so no activity field receives it; btnNextView
    // keeps it for unbind.
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNextClick'");
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TopUpActivity target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtAmount = null;
    target.mSpnCurrencies = null;

    // Detaching the listener releases the anonymous class's reference to the activity.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
