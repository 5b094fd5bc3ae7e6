/*
 * Butter Knife binding that fills the view fields of InputCCActivity from its layout and routes
 * the scan-card button to onScanCardClick. The constructor looks up every field at once. unbind
 * clears them again along with the click listener, after which the same binding cannot be used
 * again.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.payment.CardEditText;
import com.mivitra.taxidriver.client.core.payment.CardHolderEditText;
import com.mivitra.taxidriver.client.core.payment.CvvEditText;
import com.mivitra.taxidriver.client.core.payment.MonthYearEditText;

public class InputCCActivity_ViewBinding implements Unbinder {
  private InputCCActivity target;

  private View btnScanCardView;

  @UiThread
  public InputCCActivity_ViewBinding(InputCCActivity target) {
    // Uses the window's decor view as the search root, so the activity's content must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InputCCActivity_ViewBinding(final InputCCActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view is not of the named type; the
    // quoted text only names the field in that error message.
    target.mHolderEt = Utils.findRequiredViewAsType(source, R.id.edtCardHolder, "field 'mHolderEt'", CardHolderEditText.class);
    target.mCardEt = Utils.findRequiredViewAsType(source, R.id.edtCardNumber, "field 'mCardEt'", CardEditText.class);
    target.mMonthYearEt = Utils.findRequiredViewAsType(source, R.id.edtExpDate, "field 'mMonthYearEt'", MonthYearEditText.class);
    target.mCvvEt = Utils.findRequiredViewAsType(source, R.id.edtCVV, "field 'mCvvEt'", CvvEditText.class);
    target.mZipEt = Utils.findRequiredViewAsType(source, R.id.edtPostalCode, "field 'mZipEt'", EditText.class);
    // Bound as a plain View with no cast, so any view type works for this container.
    target.mContainZipCode = Utils.findRequiredView(source, R.id.containZipCode, "field 'mContainZipCode'");
    target.mAddressEt = Utils.findRequiredViewAsType(source, R.id.edtAddress, "field 'mAddressEt'", EditText.class);
    target.mCityEt = Utils.findRequiredViewAsType(source, R.id.editCity, "field 'mCityEt'", EditText.class);
    target.mStateEt = Utils.findRequiredViewAsType(source, R.id.editState, "field 'mStateEt'", EditText.class);
    target.mCountrySpin = Utils.findRequiredViewAsType(source, R.id.spnCountry, "field 'mCountrySpin'", AutoCompleteTextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    target.spnCreditType = Utils.findRequiredViewAsType(source, R.id.spnCreditType, "field 'spnCreditType'", Spinner.class);
    target.llForUnion = Utils.findRequiredViewAsType(source, R.id.llForUnion, "field 'llForUnion'", LinearLayout.class);
    target.edtCreditCode = Utils.findRequiredViewAsType(source, R.id.edtCreditCode, "field 'edtCreditCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnScanCard, "method 'onScanCardClick'");
    btnScanCardView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables them after
    // the current one, so a double tap calls onScanCardClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InputCCActivity target = this.target;
    // A second unbind fails here instead of passing silently; target is nulled first so the
    // binding no longer refers to the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHolderEt = null;
    target.mCardEt = null;
    target.mMonthYearEt = null;
    target.mCvvEt = null;
    target.mZipEt = null;
    target.mContainZipCode = null;
    target.mAddressEt = null;
    target.mCityEt = null;
    target.mStateEt = null;
    target.mCountrySpin = null;
    target.tvStatus = null;
    target.spnCreditType = null;
    target.llForUnion = null;
    target.edtCreditCode = null;

    // Removing the listener stops the button from holding the anonymous class, which in turn holds
    // the activity.
    btnScanCardView.setOnClickListener(null);
    btnScanCardView = null;
  }
}
