/*
 * Binds the sign-in screen's widgets to fields of a SignInActivity and routes their clicks, editor
 * actions and text changes to that activity's handler methods. The constructor looks up each view
 * by id, assigns it to the activity's field and attaches a listener that calls back into the
 * activity. Views that carry a listener are also kept in fields of this binder, so unbind() can
 * detach the listeners after the activity's fields are nulled. The constructor must run before
 * unbind(), and unbind() may run only once.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Acts as the ButterKnife Unbinder for SignInActivity; target is non-null from construction until
 * unbind() clears it, and that null is how a second unbind is detected.
 */
public class SignInActivity_ViewBinding implements Unbinder {
  private SignInActivity target;

  private View tvCountryFlagView;
  private View tvCountryCodeView;
  private View phoneView;
  private View edtVerifyCodeView;
  /**
   * Kept so that unbind() can remove this same watcher instance, because removeTextChangedListener
   * takes the listener object itself.
   */
  private TextWatcher edtVerifyCodeTextWatcher;
  private View btnSendView;
  private View tvCountryFlagForgotView;
  private View tvCountryCodeForgotView;
  private View tvForgotPassView;
  private View btnSubmitForgotView;
  private View tvTermOfUseSignupView;
  private View tvPrivacyView;
  private View llTOUView;

  @UiThread
  public SignInActivity_ViewBinding(SignInActivity target) {
    // Searches the whole window's decor view, so the activity's layout must already be set.
    // Otherwise the required lookups below fail on the first missing id.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredView call throws if the id is absent from source. The description string,
   * such as "field 'tvCountryFlag' and method 'onClickCountry'", only feeds that error message.
   */
  @UiThread
  public SignInActivity_ViewBinding(final SignInActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tvCountryFlag, "field 'tvCountryFlag' and method 'onClickCountry'");
    target.tvCountryFlag = Utils.castView(view, R.id.tvCountryFlag, "field 'tvCountryFlag'", TextView.class);
    tvCountryFlagView = view;
    // The debouncing listener drops a click that arrives while an earlier click's re-enable is
    // still pending. A double tap therefore calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCountry();
      }
    });
    // The code label shares onClickCountry with the flag label, so tapping either one reaches the
    // same handler.
    view = Utils.findRequiredView(source, R.id.tvCountryCode, "field 'tvCountryCode' and method 'onClickCountry'");
    target.tvCountryCode = Utils.castView(view, R.id.tvCountryCode, "field 'tvCountryCode'", TextView.class);
    tvCountryCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCountry();
      }
    });
    // Only the action id (p1) reaches onEditorActionPhone. Its boolean result goes back to the
    // TextView to say whether the action was handled.
    view = Utils.findRequiredView(source, R.id.phone, "field 'mPhoneEdit' and method 'onEditorActionPhone'");
    target.mPhoneEdit = Utils.castView(view, R.id.phone, "field 'mPhoneEdit'", EditText.class);
    phoneView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorActionPhone(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.edtVerifyCode, "field 'mCodeVerify' and method 'onTextChangeVerifyCode'");
    target.mCodeVerify = Utils.castView(view, R.id.edtVerifyCode, "field 'mCodeVerify'", EditText.class);
    edtVerifyCodeView = view;
    edtVerifyCodeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Fires on every edit, including text set from code, and passes the full current text. The
        // before and after callbacks stay empty.
        target.onTextChangeVerifyCode(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(edtVerifyCodeTextWatcher);
    // Views bound with findRequiredViewAsType get no listener. They are not stored here and need
    // only their activity field cleared in unbind().
    target.listCountryView = Utils.findRequiredViewAsType(source, R.id.listCountryView, "field 'listCountryView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btnSignIn' and method 'onClickSend'");
    target.btnSignIn = Utils.castView(view, R.id.btn_send, "field 'btnSignIn'", Button.class);
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot' and method 'onCountryCodeClickForgot'");
    target.tvCountryFlagForgot = Utils.castView(view, R.id.tvCountryFlagForgot, "field 'tvCountryFlagForgot'", TextView.class);
    tvCountryFlagForgotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryCodeClickForgot();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot' and method 'onCountryCodeClickForgot'");
    target.tvCountryCodeForgot = Utils.castView(view, R.id.tvCountryCodeForgot, "field 'tvCountryCodeForgot'", TextView.class);
    tvCountryCodeForgotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCountryCodeClickForgot();
      }
    });
    target.edtPhoneForgot = Utils.findRequiredViewAsType(source, R.id.edtPhoneForgot, "field 'edtPhoneForgot'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvForgotPass, "field 'tvForgotPass' and method 'onForgotClick'");
    target.tvForgotPass = Utils.castView(view, R.id.tvForgotPass, "field 'tvForgotPass'", TextView.class);
    tvForgotPassView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotClick();
      }
    });
    target.cbTerm = Utils.findRequiredViewAsType(source, R.id.cbTerm, "field 'cbTerm'", CheckBox.class);
    // No activity field is assigned for this button; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.btnSubmitForgot, "method 'onSubmitForgotClick' and method 'onResetPassword'");
    btnSubmitForgotView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both handlers run on one click, onSubmitForgotClick first and onResetPassword second.
        // Reordering these lines changes which one sees the state first.
        target.onSubmitForgotClick();
        target.onResetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTermOfUseSignup, "method 'onClickTermOfUse'");
    tvTermOfUseSignupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTermOfUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvPrivacy, "method 'onClickPrivacy'");
    tvPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacy();
      }
    });
    // Clicks on the row container call onCheckBox, separately from the cbTerm box found above.
    view = Utils.findRequiredView(source, R.id.llTOU, "method 'onCheckBox'");
    llTOUView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckBox();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Works on a local copy so that this.target can be nulled before the activity's fields are
    // cleared.
    SignInActivity target = this.target;
    // A second unbind() call lands here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the views be collected along with the activity once the
    // screen is destroyed.
    target.tvCountryFlag = null;
    target.tvCountryCode = null;
    target.mPhoneEdit = null;
    target.mCodeVerify = null;
    target.listCountryView = null;
    target.btnSignIn = null;
    target.tvCountryFlagForgot = null;
    target.tvCountryCodeForgot = null;
    target.edtPhoneForgot = null;
    target.edtPassword = null;
    target.tvForgotPass = null;
    target.cbTerm = null;

    // Listeners are detached through the views kept in this binder, because the activity's fields
    // were nulled above. The phone field detaches an editor-action listener, and the verify-code
    // field removes its stored watcher.
    tvCountryFlagView.setOnClickListener(null);
    tvCountryFlagView = null;
    tvCountryCodeView.setOnClickListener(null);
    tvCountryCodeView = null;
    ((TextView) phoneView).setOnEditorActionListener(null);
    phoneView = null;
    ((TextView) edtVerifyCodeView).removeTextChangedListener(edtVerifyCodeTextWatcher);
    edtVerifyCodeTextWatcher = null;
    edtVerifyCodeView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    tvCountryFlagForgotView.setOnClickListener(null);
    tvCountryFlagForgotView = null;
    tvCountryCodeForgotView.setOnClickListener(null);
    tvCountryCodeForgotView = null;
    tvForgotPassView.setOnClickListener(null);
    tvForgotPassView = null;
    // Detaching this one listener stops both the forgot-submit and reset-password calls.
    btnSubmitForgotView.setOnClickListener(null);
    btnSubmitForgotView = null;
    tvTermOfUseSignupView.setOnClickListener(null);
    tvTermOfUseSignupView = null;
    tvPrivacyView.setOnClickListener(null);
    tvPrivacyView = null;
    // Every view stored by the constructor is detached and nulled by the end of this method, so
    // later touches no longer reach the old activity.
    llTOUView.setOnClickListener(null);
    llTOUView = null;
  }
}
