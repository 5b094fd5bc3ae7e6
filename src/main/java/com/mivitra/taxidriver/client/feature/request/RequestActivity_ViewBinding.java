/*
 * Fills a RequestActivity's two ImageView fields and its countdown TextView from the view tree.
 * The accept and no-thanks buttons' clicks go to onAcceptClick and onNoClick. The buttons are kept
 * only in this binding, for unbind, which clears the three fields and both listeners and can be
 * called once.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds RequestActivity's images and countdown, and its accept and no-thanks buttons.
 */
public class RequestActivity_ViewBinding implements Unbinder {
  private RequestActivity target;

  private View btnAcceptJobView;
  private View btnNoThanksRequestView;

  @UiThread
  public RequestActivity_ViewBinding(RequestActivity target) {
    // The decor-view lookup needs the layout to be set on the activity before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RequestActivity_ViewBinding(final RequestActivity target, View source) {
    this.target = target;

    View view;
    target.imvAffiliateBook = Utils.findRequiredViewAsType(source, R.id.imvAffiliateBook, "field 'imvAffiliateBook'", ImageView.class);
    target.draw_affiliate = Utils.findRequiredViewAsType(source, R.id.draw_affiliate, "field 'draw_affiliate'", ImageView.class);
    target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnAcceptJob, "method 'onAcceptClick'");
    btnAcceptJobView = view;
    // Debounced click: a second tap arriving before clicks are re-enabled on the main thread is
    // ignored, so a double tap accepts once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNoThanksRequest, "method 'onNoClick'");
    btnNoThanksRequestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvAffiliateBook = null;
    target.draw_affiliate = null;
    target.tvCountDown = null;

    // Removing the listeners makes the buttons drop the references to the activity held by the
    // anonymous classes.
    btnAcceptJobView.setOnClickListener(null);
    btnAcceptJobView = null;
    btnNoThanksRequestView.setOnClickListener(null);
    btnNoThanksRequestView = null;
  }
}
