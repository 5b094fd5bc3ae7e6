/*
 * Wires the btnLocation view to NavigationActivity.onLocationClick through a debouncing click
 * listener, and removes that listener again in unbind.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class NavigationActivity_ViewBinding implements Unbinder {
  private NavigationActivity target;

  private View view2131689753;

  @UiThread
  public NavigationActivity_ViewBinding(NavigationActivity target) {
    // This form binds against the window's decor view, so btnLocation must already be in the
    // inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NavigationActivity_ViewBinding(final NavigationActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    view2131689753 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131689753.setOnClickListener(null);
    view2131689753 = null;
  }
}
