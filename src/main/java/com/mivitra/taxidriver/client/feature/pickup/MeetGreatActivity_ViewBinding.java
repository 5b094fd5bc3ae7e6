/*
 * Assigns MeetGreatActivity's tvFullName from its layout and sets it back to null on unbind; a
 * missing or non-TextView view throws during binding.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds the passenger name view of MeetGreatActivity.
 */
public class MeetGreatActivity_ViewBinding implements Unbinder {
  private MeetGreatActivity target;

  /**
   * Binds against the decor view, so the activity's content view must already be set.
   */
  @UiThread
  public MeetGreatActivity_ViewBinding(MeetGreatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetGreatActivity_ViewBinding(MeetGreatActivity target, View source) {
    this.target = target;

    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetGreatActivity target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFullName = null;
  }
}
