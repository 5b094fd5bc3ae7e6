/*
 * Binds PlateNumberActivity's lvPlateNumber field to the layout's ListView and clears the field
 * again on unbind.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class PlateNumberActivity_ViewBinding implements Unbinder {
  private PlateNumberActivity target;

  @UiThread
  public PlateNumberActivity_ViewBinding(PlateNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlateNumberActivity_ViewBinding(PlateNumberActivity target, View source) {
    this.target = target;

    // A required binding: ButterKnife throws if the view is missing or is not a ListView.
    target.lvPlateNumber = Utils.findRequiredViewAsType(source, R.id.lvPlateNumber, "field 'lvPlateNumber'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlateNumberActivity target = this.target;
    // Unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvPlateNumber = null;
  }
}
