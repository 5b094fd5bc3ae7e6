/*
 * Butter Knife binding for PaymentCompletedActivity that fills the screen's view fields and routes
 * the print, signature and done buttons to their click methods; unbind undoes both. Done is bound
 * only as a click target, so the activity has no field for it.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class PaymentCompletedActivity_ViewBinding implements Unbinder {
  private PaymentCompletedActivity target;

  private View btnPrintView;

  private View btnTravelerSignatureView;

  private View btnDoneView;

  @UiThread
  public PaymentCompletedActivity_ViewBinding(PaymentCompletedActivity target) {
    // Searches the window's decor view, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentCompletedActivity_ViewBinding(final PaymentCompletedActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is missing or the view has another type, naming the
    // field in the message.
    target.tvPaymentMethod = Utils.findRequiredViewAsType(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    // Print and signature are looked up once and used both as a typed field and as the click
    // source, so the cast fails if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btnPrint, "field 'btnPrint' and method 'onPrintClick'");
    target.btnPrint = Utils.castView(view, R.id.btnPrint, "field 'btnPrint'", Button.class);
    btnPrintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintClick();
      }
    });
    target.llRateDriver = Utils.findRequiredViewAsType(source, R.id.llRateDriver, "field 'llRateDriver'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnTravelerSignature, "field 'btnTravelerSignature' and method 'onSignatureClick'");
    target.btnTravelerSignature = Utils.castView(view, R.id.btnTravelerSignature, "field 'btnTravelerSignature'", Button.class);
    btnTravelerSignatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignatureClick();
      }
    });
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgLike, "field 'mRadioGroup'", RadioGroup.class);
    target.edtComment = Utils.findRequiredViewAsType(source, R.id.edtComment, "field 'edtComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onDoneClick'");
    btnDoneView = view;
    // Debounced like the other buttons, so a double tap sends at most one rating request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentCompletedActivity target = this.target;
    // Calling unbind twice throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPaymentMethod = null;
    target.tvTotal = null;
    target.btnPrint = null;
    target.llRateDriver = null;
    target.btnTravelerSignature = null;
    target.mRadioGroup = null;
    target.edtComment = null;

    // Each listener is removed before its view is dropped, so the buttons no longer reach the
    // activity through the anonymous listeners.
    btnPrintView.setOnClickListener(null);
    btnPrintView = null;
    btnTravelerSignatureView.setOnClickListener(null);
    btnTravelerSignatureView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
