/*
 * Assigns a ChangePasswordActivity's three password EditText fields from the view tree and clears
 * them again on unbind. No listeners are attached, so unbind only has fields to null. A missing
 * id, or a view that is not an EditText, makes the constructor throw.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds the three password fields of ChangePasswordActivity.
 */
public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    target.edtOldPass = Utils.findRequiredViewAsType(source, R.id.edtOldPass, "field 'edtOldPass'", EditText.class);
    target.edtNewPass = Utils.findRequiredViewAsType(source, R.id.edtNewPass, "field 'edtNewPass'", EditText.class);
    target.edtConfirmPass = Utils.findRequiredViewAsType(source, R.id.edtConfirmPass, "field 'edtConfirmPass'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChangePasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of nulling the fields twice.
    this.target = null;

    target.edtOldPass = null;
    target.edtNewPass = null;
    target.edtConfirmPass = null;
  }
}
