/*
 * Connects FleetCodeActivity's layout views and click handlers. The constructor looks up each
 * required view in source, casts it and assigns it to the activity's fields. It also sets
 * debouncing click listeners that call onSelectCityClick, onSelectFleetClick and OnContinueClick.
 * The three clickable views are kept in fields so that unbind can detach their listeners. unbind
 * clears the target and every bound field, and a second call throws.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class FleetCodeActivity_ViewBinding implements Unbinder {
  private FleetCodeActivity target;

  private View view2131689730;

  private View view2131689729;

  private View view2131689732;

  @UiThread
  public FleetCodeActivity_ViewBinding(FleetCodeActivity target) {
    // The window's decor view is used as the root, so the ids are searched for across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FleetCodeActivity_ViewBinding(final FleetCodeActivity target, View source) {
    this.target = target;

    View view;
    target.edtFleetCode = Utils.findRequiredViewAsType(source, R.id.edtFleetCode, "field 'edtFleetCode'", EditText.class);
    target.tvCitySelected = Utils.findRequiredViewAsType(source, R.id.tvCitySelected, "field 'tvCitySelected'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    // This view is both a field and a click target, so it is found once and then cast. The
    // description names both uses for the error raised when the view is missing.
    view = Utils.findRequiredView(source, R.id.tvSelectCity, "field 'tvSelectCity' and method 'onSelectCityClick'");
    target.tvSelectCity = Utils.castView(view, R.id.tvSelectCity, "field 'tvSelectCity'", RelativeLayout.class);
    view2131689730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectCityClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelectFleet, "field 'tvSelectFleet' and method 'onSelectFleetClick'");
    target.tvSelectFleet = Utils.castView(view, R.id.tvSelectFleet, "field 'tvSelectFleet'", TextView.class);
    view2131689729 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectFleetClick();
      }
    });
    // The continue button is not assigned to any activity field; only its listener is set.
    view = Utils.findRequiredView(source, R.id.btnContinueFleet, "method 'OnContinueClick'");
    view2131689732 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FleetCodeActivity target = this.target;
    // The target is null after the first unbind, so a repeated call fails here rather than
    // clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFleetCode = null;
    target.tvCitySelected = null;
    target.llMain = null;
    target.tvSelectCity = null;
    target.tvSelectFleet = null;

    // Removing the listeners stops these views from calling back into an activity whose fields are
    // now null.
    view2131689730.setOnClickListener(null);
    view2131689730 = null;
    view2131689729.setOnClickListener(null);
    view2131689729 = null;
    view2131689732.setOnClickListener(null);
    view2131689732 = null;
  }
}
