/*
 * Butter Knife binder for SelectCarActivity that wires only click handlers: btnSelectCar calls
 * onSelectCarClick and btnLocation calls onLocationClick, and both are debounced. unbind detaches
 * both listeners and throws if it is called a second time.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class SelectCarActivity_ViewBinding implements Unbinder {
  private SelectCarActivity target;

  private View btnSelectCarView;
  private View btnLocationView;

  @UiThread
  public SelectCarActivity_ViewBinding(SelectCarActivity target) {
    // The one-argument form binds against the whole window's decor view, so the content view must
    // already be set, or findRequiredView throws for the missing ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SelectCarActivity_ViewBinding(final SelectCarActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnSelectCar, "method 'onSelectCarClick'");
    btnSelectCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSelectCarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    btnLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Checking and then nulling target makes a repeated unbind throw. The view fields are still
    // needed afterwards to remove the listeners.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    btnSelectCarView.setOnClickListener(null);
    btnSelectCarView = null;
    btnLocationView.setOnClickListener(null);
    btnLocationView = null;
  }
}
