/*
 * Butter Knife view binder for HomeFragment. The constructor looks up each required view under
 * source, assigns it to the fragment's fields, and attaches debounced click listeners that forward
 * to onStandQueueClick, onHailingClick and onLocationClick. unbind reverses this by nulling the
 * fragment fields and detaching the listeners, and it may succeed only once. Views that carry
 * listeners are also kept in this class's own fields so unbind can reach them, including
 * btnLocation, which has no fragment field.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * These fields are kept so unbind can clear each click listener. btnLocationView is the only
   * handle to its view, because the fragment gets no field for it.
   */
  private View btnStandQueueView;
  private View btnHailingView;
  private View btnLocationView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.tvCarTypeHome = Utils.findRequiredViewAsType(source, R.id.tvCarTypeHome, "field 'tvCarTypeHome'", TextView.class);
    target.tvPlateNumberHome = Utils.findRequiredViewAsType(source, R.id.tvPlateNumberHome, "field 'tvPlateNumberHome'", TextView.class);
    target.btnSelectCar = Utils.findRequiredViewAsType(source, R.id.btnSelectCar, "field 'btnSelectCar'", Button.class);
    target.llGoneInHome = Utils.findRequiredViewAsType(source, R.id.llGoneInHome, "field 'llGoneInHome'", LinearLayout.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tvPosition, "field 'tvPosition'", TextView.class);
    // findRequiredView throws if the id is absent from source, and the message names both the
    // field and the handler it would serve. castView then requires a Button, so a different widget
    // type in the layout fails here.
    view = Utils.findRequiredView(source, R.id.btnStandQueue, "field 'btnStandQueue' and method 'onStandQueueClick'");
    target.btnStandQueue = Utils.castView(view, R.id.btnStandQueue, "field 'btnStandQueue'", Button.class);
    btnStandQueueView = view;
    // Repeated taps are debounced, so a quick double tap does not run onStandQueueClick twice in a
    // row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onStandQueueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHailing, "field 'btnHailing' and method 'onHailingClick'");
    target.btnHailing = Utils.castView(view, R.id.btnHailing, "field 'btnHailing'", ImageButton.class);
    btnHailingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onHailingClick();
      }
    });
    target.llDuration = Utils.findRequiredViewAsType(source, R.id.llDuration, "field 'llDuration'", LinearLayout.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", Chronometer.class);
    target.llQueue = Utils.findRequiredViewAsType(source, R.id.llQueue, "field 'llQueue'", LinearLayout.class);
    target.viewHeadingHome = Utils.findRequiredView(source, R.id.viewHeadingHome, "field 'viewHeadingHome'");
    // Only a listener is bound here, because btnLocation has no matching fragment field.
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
    // Copying target to a local and nulling the field first makes a second unbind throw instead of
    // clearing again.
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCarTypeHome = null;
    target.tvPlateNumberHome = null;
    target.btnSelectCar = null;
    target.llGoneInHome = null;
    target.tvPosition = null;
    target.btnStandQueue = null;
    target.btnHailing = null;
    target.llDuration = null;
    target.tvDuration = null;
    target.llQueue = null;
    target.viewHeadingHome = null;

    // Removing the listeners drops the views' references to the fragment, which each anonymous
    // listener captures as target.
    btnStandQueueView.setOnClickListener(null);
    btnStandQueueView = null;
    btnHailingView.setOnClickListener(null);
    btnHailingView = null;
    btnLocationView.setOnClickListener(null);
    btnLocationView = null;
  }
}
