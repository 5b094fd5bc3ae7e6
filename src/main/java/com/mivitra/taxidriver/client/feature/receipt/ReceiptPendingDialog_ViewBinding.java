/*
 * Connects ReceiptPendingDialog to its inflated layout. The constructor looks up each view by id,
 * checks its type and stores it in the dialog's fields. It also attaches listeners that forward
 * fare, other-fee and toll text changes and heavy-traffic check changes to the dialog's handler
 * methods. The views that carry listeners are kept so unbind can detach them; unbind then clears
 * every field so the dialog no longer holds the views, and it may run only once.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class ReceiptPendingDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  private ReceiptPendingDialog target;

  /**
   * These views are kept only so unbind can remove the listeners from the same objects they were
   * added to.
   */
  private View fareView;
  private TextWatcher fareTextWatcher;
  private View heavyTrafficView;
  private View otherFeeView;
  private TextWatcher otherFeeTextWatcher;
  private View tollFeeView;
  private TextWatcher tollFeeTextWatcher;

  @UiThread
  public ReceiptPendingDialog_ViewBinding(final ReceiptPendingDialog target, View source) {
    this.target = target;

    View view;
    target.llAirportSurcharge = Utils.findRequiredViewAsType(source, R.id.llAirportSurcharge, "field 'llAirportSurcharge'", LinearLayout.class);
    target.llRushHour = Utils.findRequiredViewAsType(source, R.id.llRushHour, "field 'llRushHour'", LinearLayout.class);
    target.llHeavyTraffic = Utils.findRequiredViewAsType(source, R.id.llHeavyTraffic, "field 'llHeavyTraffic'", LinearLayout.class);
    target.llOthersFee = Utils.findRequiredViewAsType(source, R.id.llOthersFee, "field 'llOthersFee'", LinearLayout.class);
    target.llMeetDriver = Utils.findRequiredViewAsType(source, R.id.llMeetDriver, "field 'llMeetDriver'", LinearLayout.class);
    // The view is looked up as a plain View first, so the same object can be cast for the field
    // and also kept for listener removal.
    view = Utils.findRequiredView(source, R.id.edtFare, "field 'edtFare' and method 'onFareTextChanged'");
    target.edtFare = Utils.castView(view, R.id.edtFare, "field 'edtFare'", EditText.class);
    fareView = view;
    // Only onTextChanged forwards anything, passing just the new text; the start and count
    // arguments are dropped, and the before and after callbacks do nothing.
    fareTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3) {
        target.onFareTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(fareTextWatcher);
    target.tvRushHour = Utils.findRequiredViewAsType(source, R.id.tvRushHour, "field 'tvRushHour'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic' and method 'onHeavyTrafficChecked'");
    target.chbHeavyTraffic = Utils.castView(view, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic'", CheckBox.class);
    heavyTrafficView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onHeavyTrafficChecked();
      }
    });
    target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edtOtherFee, "field 'edtOtherFee' and method 'onOtherTextChanged'");
    target.edtOtherFee = Utils.castView(view, R.id.edtOtherFee, "field 'edtOtherFee'", EditText.class);
    otherFeeView = view;
    otherFeeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3) {
        target.onOtherTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(otherFeeTextWatcher);
    target.edtOtherFeeDetail = Utils.findRequiredViewAsType(source, R.id.edtOtherFeeDetail, "field 'edtOtherFeeDetail'", EditText.class);
    target.tvMeetDriver = Utils.findRequiredViewAsType(source, R.id.tvMeetDriver, "field 'tvMeetDriver'", TextView.class);
    target.tvAirport = Utils.findRequiredViewAsType(source, R.id.tvAirport, "field 'tvAirport'", TextView.class);
    // Separator views are bound as plain View, with no type check.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
    target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
    target.view5 = Utils.findRequiredView(source, R.id.view5, "field 'view5'");
    target.view6 = Utils.findRequiredView(source, R.id.view6, "field 'view6'");
    target.view7 = Utils.findRequiredView(source, R.id.view7, "field 'view7'");
    target.llTollFee = Utils.findRequiredViewAsType(source, R.id.llTollFee, "field 'llTollFee'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.edtTollFee, "field 'edtTollFee' and method 'onTollFeeChange'");
    target.edtTollFee = Utils.castView(view, R.id.edtTollFee, "field 'edtTollFee'", EditText.class);
    tollFeeView = view;
    tollFeeTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(
        CharSequence p0,
        int p1,
        int p2,
        int p3) {
        target.onTollFeeChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(tollFeeTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptPendingDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAirportSurcharge = null;
    target.llRushHour = null;
    target.llHeavyTraffic = null;
    target.llOthersFee = null;
    target.llMeetDriver = null;
    target.edtFare = null;
    target.tvRushHour = null;
    target.tvSubTotal = null;
    target.chbHeavyTraffic = null;
    target.tvSubTotalMinimum = null;
    target.edtOtherFee = null;
    target.edtOtherFeeDetail = null;
    target.tvMeetDriver = null;
    target.tvAirport = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.view4 = null;
    target.view5 = null;
    target.view6 = null;
    target.view7 = null;
    target.llTollFee = null;
    target.edtTollFee = null;

    ((TextView) fareView).removeTextChangedListener(fareTextWatcher);
    fareTextWatcher = null;
    fareView = null;
    ((CompoundButton) heavyTrafficView).setOnCheckedChangeListener(null);
    heavyTrafficView = null;
    ((TextView) otherFeeView).removeTextChangedListener(otherFeeTextWatcher);
    otherFeeTextWatcher = null;
    otherFeeView = null;
    ((TextView) tollFeeView).removeTextChangedListener(tollFeeTextWatcher);
    tollFeeTextWatcher = null;
    tollFeeView = null;
  }
}
