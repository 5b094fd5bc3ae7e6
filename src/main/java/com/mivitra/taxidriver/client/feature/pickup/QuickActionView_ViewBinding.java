/*
 * Binds a QuickActionView. It stores containNoShow in the view's field and hooks btnNoShow and
 * btnCancel to the view's click methods through debounced listeners. Those two button views are
 * kept here so unbind can detach them. unbind clears the field, removes both listeners and nulls
 * the target, and it throws if it is called a second time.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class QuickActionView_ViewBinding implements Unbinder {
  private QuickActionView target;

  private View view2131689848;

  private View view2131689849;

  /**
   * Searches the view itself as the root, which fits a custom view that inflated its layout into
   * itself.
   */
  @UiThread
  public QuickActionView_ViewBinding(QuickActionView target) {
    this(target, target);
  }

  @UiThread
  public QuickActionView_ViewBinding(final QuickActionView target, View source) {
    this.target = target;

    View view;
    // No cast is applied, since QuickActionView only changes this view's visibility.
    target.containNoShow = Utils.findRequiredView(source, R.id.containNoShow, "field 'containNoShow'");
    view = Utils.findRequiredView(source, R.id.btnNoShow, "method 'onNoShowClick'");
    view2131689848 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoShowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    view2131689849 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickActionView target = this.target;
    // A null target means the bindings were already cleared, so repeating unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containNoShow = null;

    // Removing the listeners breaks their captured reference to the QuickActionView.
    view2131689848.setOnClickListener(null);
    view2131689848 = null;
    view2131689849.setOnClickListener(null);
    view2131689849 = null;
  }
}
