/*
 * Looks up a SignatureActivity's signature container and attaches click handlers to three buttons
 * that go to the activity's cancel, clear and save methods; unbind detaches them. The buttons are
 * not stored on the activity, only here, so these view fields are the only handles unbind can use.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds SignatureActivity's signature container and its cancel, clear and save buttons.
 */
public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  private View btnCancelView;
  private View btnClearView;
  private View btnSaveView;

  @UiThread
  public SignatureActivity_ViewBinding(SignatureActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
    this.target = target;

    View view;
    target.llSignature = Utils.findRequiredViewAsType(source, R.id.llSignature, "field 'llSignature'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    btnCancelView = view;
    // Debounced: a quick double tap calls onCancelClick once, because clicks arriving before the
    // main thread re-enables them are ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "method 'onClearClick'");
    btnClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveClick'");
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignatureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSignature = null;

    // Each listener is removed before its view reference is dropped, so the views no longer hold
    // the anonymous listener and, through it, the activity.
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnClearView.setOnClickListener(null);
    btnClearView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
