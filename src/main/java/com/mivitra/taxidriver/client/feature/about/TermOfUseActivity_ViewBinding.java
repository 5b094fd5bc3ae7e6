package com.mivitra.taxidriver.client.feature.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds the WebView of TermOfUseActivity.
 */
public class TermOfUseActivity_ViewBinding implements Unbinder {
  private TermOfUseActivity target;

  /**
   * With no source view given, views are looked up in the window's decor view, so the content must
   * already be set.
   */
  @UiThread
  public TermOfUseActivity_ViewBinding(TermOfUseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TermOfUseActivity_ViewBinding(TermOfUseActivity target, View source) {
    this.target = target;

    target.wvTerm = Utils.findRequiredViewAsType(source, R.id.wvTermOfUse, "field 'wvTerm'", WebView.class);
  }

  /**
   * Nulls the WebView field. A second call throws, because target is already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    TermOfUseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvTerm = null;
  }
}
