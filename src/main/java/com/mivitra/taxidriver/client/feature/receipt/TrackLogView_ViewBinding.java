/*
 * Connects a TrackLogView's btnTrackLog to its onTrackLogClick method and undoes that connection.
 * The constructor looks up the required button in source, and unbind clears the click listener and
 * both stored references.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class TrackLogView_ViewBinding implements Unbinder {
  private TrackLogView target;

  private View btnTrackLog;

  @UiThread
  public TrackLogView_ViewBinding(TrackLogView target) {
    this(target, target);
  }

  @UiThread
  public TrackLogView_ViewBinding(final TrackLogView target, View source) {
    this.target = target;

    View view;
    // Throws if source has no btnTrackLog. The description names the method that needs that view,
    // so the error points to the missing binding.
    view = Utils.findRequiredView(source, R.id.btnTrackLog, "method 'onTrackLogClick'");
    btnTrackLog = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so one tap triggers
    // onTrackLogClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackLogClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target doubles as a flag, so a second unbind fails instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnTrackLog.setOnClickListener(null);
    btnTrackLog = null;
  }
}
