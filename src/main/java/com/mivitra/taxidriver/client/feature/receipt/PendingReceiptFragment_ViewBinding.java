/*
 * Connects the receipt fragment's fields and handlers to the views in its inflated layout. The
 * constructor looks up each view by id and assigns it to a field on the target fragment. Buttons
 * and edit icons get click listeners, and three text fields get watchers, each forwarding to a
 * method on the fragment. The listener-bearing views and watchers are also kept in this object's
 * own fields. unbind() runs once, after the view is gone. It clears the fragment's fields first,
 * then uses those kept references to detach every listener.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

/**
 * Binds the views and unbinds them through the Unbinder contract. One instance serves one inflated
 * layout and one fragment.
 */
public class PendingReceiptFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind(). unbind() sets it to null, and that null is how a
     * second unbind() call is detected.
     */
    private PendingReceiptFragment target;

    /**
     * These fields keep the exact views that got listeners. unbind() can still detach the
     * listeners after it has set the fragment's own fields to null.
     */
    private View view2131690032;
    private View view2131690036;
    private View view2131690033;
    private View view2131690038;
    private View view2131690039;
    private View view2131690035;
    private View view2131690037;
    private View view2131690040;
    private View view2131690021;
    /**
     * The watcher instance is stored because removeTextChangedListener only removes the same
     * object that was added.
     */
    private TextWatcher view2131690021TextWatcher;
    private View view2131690016;
    private TextWatcher view2131690016TextWatcher;
    private View view2131690007;
    private TextWatcher view2131690007TextWatcher;
    private View view2131690020;
    private View view2131690015;
    /**
     * No field on the fragment refers to this view. This reference is the only way unbind() can
     * reach it to clear its click listener.
     */
    private View view2131690010;

    @UiThread
    public PendingReceiptFragment_ViewBinding(final PendingReceiptFragment target, View source) {
        this.target = target;

        // Reused for each view that needs both a field and a listener. Its current value is copied
        // into a view field before the next lookup overwrites it.
        View view;
        target.rlTax = Utils.findRequiredViewAsType(source, R.id.rlTax, "field 'rlTax'", LinearLayout.class);
        target.rlBookingFee = Utils.findRequiredViewAsType(source, R.id.rlBookingFee, "field 'rlBookingFee'", LinearLayout.class);
        target.viewBF = Utils.findRequiredView(source, R.id.viewBF, "field 'viewBF'");
        target.viewTax = Utils.findRequiredView(source, R.id.viewTax, "field 'viewTax'");
        view = Utils.findRequiredView(source, R.id.btnCustomerPay, "field 'mButtonCustomerPay' and method 'onCustomerPay'");
        target.mButtonCustomerPay = Utils.castView(view, R.id.btnCustomerPay, "field 'mButtonCustomerPay'", Button.class);
        view2131690032 = view;
        // ButterKnife's debouncing listener ignores further clicks until a re-enable step posted
        // to the main thread has run. The flag behind this is shared by all such listeners, so a
        // fast double tap on one payment button, or on two of them, calls only the first handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomerPay();
            }
        });
        // The remaining payment buttons repeat the same three steps: typed lookup, keeping the
        // view, and a debounced click that calls the matching fragment method.
        view = Utils.findRequiredView(source, R.id.btnFleetCard, "field 'btnFleetCard' and method 'onFleetCardPay'");
        target.btnFleetCard = Utils.castView(view, R.id.btnFleetCard, "field 'btnFleetCard'", Button.class);
        view2131690036 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFleetCardPay();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCash, "field 'mButtonPayCash' and method 'onCashClick'");
        target.mButtonPayCash = Utils.castView(view, R.id.btnCash, "field 'mButtonPayCash'", Button.class);
        view2131690033 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCashClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDirectBilling, "field 'btnDirectBilling' and method 'onDirectBillingPay'");
        target.btnDirectBilling = Utils.castView(view, R.id.btnDirectBilling, "field 'btnDirectBilling'", Button.class);
        view2131690038 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDirectBillingPay();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnPrePaid, "field 'btnPrePaid' and method 'onPrePaidClick'");
        target.btnPrePaid = Utils.castView(view, R.id.btnPrePaid, "field 'btnPrePaid'", Button.class);
        view2131690039 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrePaidClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnInput, "field 'mButtonPayInput' and method 'onInputClick'");
        target.mButtonPayInput = Utils.castView(view, R.id.btnInput, "field 'mButtonPayInput'", Button.class);
        view2131690035 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onInputClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnB2B, "field 'mButtonB2BTerminal' and method 'onB2BClick'");
        target.mButtonB2BTerminal = Utils.castView(view, R.id.btnB2B, "field 'mButtonB2BTerminal'", Button.class);
        view2131690037 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onB2BClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnQRcode, "field 'mButtonQRCode' and method 'onQRCodeClick'");
        target.mButtonQRCode = Utils.castView(view, R.id.btnQRcode, "field 'mButtonQRCode'", Button.class);
        view2131690040 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onQRCodeClick();
            }
        });
        target.tvPromotion = Utils.findRequiredViewAsType(source, R.id.tvPromotion, "field 'tvPromotion'", TextView.class);
        view = Utils.findRequiredView(source, R.id.editTip, "field 'editTip' and method 'onTipTextChanged'");
        target.editTip = Utils.castView(view, R.id.editTip, "field 'editTip'", EditText.class);
        view2131690021 = view;
        // Only onTextChanged is forwarded. The fragment receives the whole current text in p0; the
        // start, before and count values are dropped, and the before/after callbacks do nothing.
        view2131690021TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTipTextChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(view2131690021TextWatcher);
        target.rlTip = Utils.findRequiredViewAsType(source, R.id.rlTip, "field 'rlTip'", LinearLayout.class);
        target.viewTip = Utils.findRequiredView(source, R.id.viewTip, "field 'viewTip'");
        target.tvBookingFee = Utils.findRequiredViewAsType(source, R.id.tvBookingFee, "field 'tvBookingFee'", TextView.class);
        target.tvTechFee = Utils.findRequiredViewAsType(source, R.id.tvTechFee, "field 'tvTechFee'", TextView.class);
        // The view with id tvTax is bound to the EditText field edtTax. castView therefore
        // requires an EditText at that id, not a plain TextView.
        view = Utils.findRequiredView(source, R.id.tvTax, "field 'edtTax' and method 'onTaxTextChanged'");
        target.edtTax = Utils.castView(view, R.id.tvTax, "field 'edtTax'", EditText.class);
        view2131690016 = view;
        view2131690016TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onTaxTextChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(view2131690016TextWatcher);
        target.tvTotalReceipt = Utils.findRequiredViewAsType(source, R.id.tvTotalReceipt, "field 'tvTotalReceipt'", TextView.class);
        target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
        view = Utils.findRequiredView(source, R.id.editBasicFare, "field 'editBasicFare' and method 'onBasicFareTextChanged'");
        target.editBasicFare = Utils.castView(view, R.id.editBasicFare, "field 'editBasicFare'", EditText.class);
        view2131690007 = view;
        // Android also calls text watchers when setText changes the text from code. So fragment
        // code that fills in the basic fare will call onBasicFareTextChanged as well.
        view2131690007TextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onBasicFareTextChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(view2131690007TextWatcher);
        target.rlTechFee = Utils.findRequiredViewAsType(source, R.id.rlTechFee, "field 'rlTechFee'", LinearLayout.class);
        target.viewBelowTF = Utils.findRequiredView(source, R.id.viewBelowTF, "field 'viewBelowTF'");
        // Assigned as a plain View with no cast, so any view type at this id is accepted.
        view = Utils.findRequiredView(source, R.id.imEdiTip, "field 'imEdiTip' and method 'onEditTipClick'");
        target.imEdiTip = view;
        view2131690020 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditTipClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.imvEditTax, "field 'imvEditTax' and method 'onEditTaxClick'");
        target.imvEditTax = view;
        view2131690015 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEditTaxClick();
            }
        });
        target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
        target.llTwoButtonAbove = Utils.findRequiredViewAsType(source, R.id.llTwoButtonAbove, "field 'llTwoButtonAbove'", LinearLayout.class);
        target.llTwoButtonBelow = Utils.findRequiredViewAsType(source, R.id.llTwoButtonBelow, "field 'llTwoButtonBelow'", LinearLayout.class);
        target.llBookDetail = Utils.findRequiredViewAsType(source, R.id.llBookDetail, "field 'llBookDetail'", LinearLayout.class);
        target.llPaymentDetail = Utils.findRequiredViewAsType(source, R.id.llPaymentDetail, "field 'llPaymentDetail'", LinearLayout.class);
        target.tvPickupDO = Utils.findRequiredViewAsType(source, R.id.tvPickupDO, "field 'tvPickupDO'", TextView.class);
        target.tvDestinationDO = Utils.findRequiredViewAsType(source, R.id.tvDestinationDO, "field 'tvDestinationDO'", TextView.class);
        target.tvNoteDO = Utils.findRequiredViewAsType(source, R.id.tvNoteDO, "field 'tvNoteDO'", TextView.class);
        target.tvDurationDO = Utils.findRequiredViewAsType(source, R.id.tvDurationDO, "field 'tvDurationDO'", TextView.class);
        // Bound for its click handler only. The fragment gets no field for this view.
        view = Utils.findRequiredView(source, R.id.imEdiSubTotal, "method 'onSubTotalClick'");
        view2131690010 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubTotalClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PendingReceiptFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's fields stops it from holding views of a layout that has been
        // destroyed.
        target.rlTax = null;
        target.rlBookingFee = null;
        target.viewBF = null;
        target.viewTax = null;
        target.mButtonCustomerPay = null;
        target.btnFleetCard = null;
        target.mButtonPayCash = null;
        target.btnDirectBilling = null;
        target.btnPrePaid = null;
        target.mButtonPayInput = null;
        target.mButtonB2BTerminal = null;
        target.mButtonQRCode = null;
        target.tvPromotion = null;
        target.editTip = null;
        target.rlTip = null;
        target.viewTip = null;
        target.tvBookingFee = null;
        target.tvTechFee = null;
        target.edtTax = null;
        target.tvTotalReceipt = null;
        target.tvSubTotal = null;
        target.editBasicFare = null;
        target.rlTechFee = null;
        target.viewBelowTF = null;
        target.imEdiTip = null;
        target.imvEditTax = null;
        target.tvSubTotalMinimum = null;
        target.llTwoButtonAbove = null;
        target.llTwoButtonBelow = null;
        target.llBookDetail = null;
        target.llPaymentDetail = null;
        target.tvPickupDO = null;
        target.tvDestinationDO = null;
        target.tvNoteDO = null;
        target.tvDurationDO = null;

        // The anonymous listeners capture target, so leaving them attached would keep the fragment
        // reachable from these views. Each reference is dropped after its listener is cleared.
        view2131690032.setOnClickListener(null);
        view2131690032 = null;
        view2131690036.setOnClickListener(null);
        view2131690036 = null;
        view2131690033.setOnClickListener(null);
        view2131690033 = null;
        view2131690038.setOnClickListener(null);
        view2131690038 = null;
        view2131690039.setOnClickListener(null);
        view2131690039 = null;
        view2131690035.setOnClickListener(null);
        view2131690035 = null;
        view2131690037.setOnClickListener(null);
        view2131690037 = null;
        view2131690040.setOnClickListener(null);
        view2131690040 = null;
        ((TextView) view2131690021).removeTextChangedListener(view2131690021TextWatcher);
        view2131690021TextWatcher = null;
        view2131690021 = null;
        ((TextView) view2131690016).removeTextChangedListener(view2131690016TextWatcher);
        view2131690016TextWatcher = null;
        view2131690016 = null;
        ((TextView) view2131690007).removeTextChangedListener(view2131690007TextWatcher);
        view2131690007TextWatcher = null;
        view2131690007 = null;
        view2131690020.setOnClickListener(null);
        view2131690020 = null;
        view2131690015.setOnClickListener(null);
        view2131690015 = null;
        view2131690010.setOnClickListener(null);
        view2131690010 = null;
    }
}
