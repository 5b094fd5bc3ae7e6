/*
 * Binds an UpdateActivity's layout to its fields and click handlers, then undoes the binding. The
 * constructor finds each view by id under the source view and stores buttons and text in the
 * target's fields. It sends clicks on three buttons to the target's methods and keeps each clicked
 * view so unbind can detach its listener later. unbind may run only once, because a second call
 * throws.
 */
package com.mivitra.taxidriver.client.feature.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  private View view2131690250;

  private View view2131690251;

  private View view2131690249;

  @UiThread
  public UpdateActivity_ViewBinding(UpdateActivity target) {
    // With no source given, the window's decor view is used, so lookups search the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_remind, "field 'btnRemind' and method 'onRemindClick'");
    target.btnRemind = Utils.castView(view, R.id.btn_remind, "field 'btnRemind'", Button.class);
    view2131690250 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemindClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no, "field 'btnNo' and method 'onNoThanksClick'");
    target.btnNo = Utils.castView(view, R.id.btn_no, "field 'btnNo'", Button.class);
    view2131690251 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoThanksClick();
      }
    });
    target.txtUpdate = Utils.findRequiredViewAsType(source, R.id.txtUpdate, "field 'txtUpdate'", TextView.class);
    // The update-now button has no field on the target, so only its click handler is bound and the
    // view is kept solely for unbinding.
    view = Utils.findRequiredView(source, R.id.btn_update_now, "method 'onUpdateClick'");
    view2131690249 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateActivity target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRemind = null;
    target.btnNo = null;
    target.txtUpdate = null;

    // Removing the listeners drops the anonymous click listeners, which each hold a reference to
    // the activity.
    view2131690250.setOnClickListener(null);
    view2131690250 = null;
    view2131690251.setOnClickListener(null);
    view2131690251 = null;
    view2131690249.setOnClickListener(null);
    view2131690249 = null;
  }
}
