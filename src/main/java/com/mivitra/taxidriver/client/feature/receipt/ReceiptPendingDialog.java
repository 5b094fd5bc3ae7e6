/*
 * Builds the pending-receipt confirmation dialog. It shows each optional surcharge row only when
 * the receipt enables it, reformats the fare, other-fee and toll-fee inputs as the driver types,
 * and keeps a running subtotal that never drops below the receipt's minimum. Each text-change
 * handler reformats its own field, moves the cursor and calls resetSubTotal, while one shared flag
 * swallows the echo caused by its own setText. On confirm, the typed amounts are parsed again the
 * same way and handed back to PendingReceiptFragment with the heavy-traffic choice and the note.
 * The receipt field must be set before any field text is set, because those setText calls already
 * fire the handlers.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnTextChanged;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.text.NumberFormat;

public class ReceiptPendingDialog extends AlertDialog.Builder {

    @BindView(R.id.llAirportSurcharge)
    LinearLayout llAirportSurcharge;
    @BindView(R.id.llRushHour)
    LinearLayout llRushHour;
    @BindView(R.id.llHeavyTraffic)
    LinearLayout llHeavyTraffic;
    @BindView(R.id.llOthersFee)
    LinearLayout llOthersFee;
    @BindView(R.id.llMeetDriver)
    LinearLayout llMeetDriver;
    @BindView(R.id.edtFare)
    EditText edtFare;
    @BindView(R.id.tvRushHour)
    TextView tvRushHour;
    @BindView(R.id.tvSubTotal)
    TextView tvSubTotal;
    @BindView(R.id.chbHeavyTraffic)
    CheckBox chbHeavyTraffic;
    @BindView(R.id.tvSubTotalMinimum)
    TextView tvSubTotalMinimum;
    @BindView(R.id.edtOtherFee)
    EditText edtOtherFee;
    @BindView(R.id.edtOtherFeeDetail)
    EditText edtOtherFeeDetail;
    @BindView(R.id.tvMeetDriver)
    TextView tvMeetDriver;
    @BindView(R.id.tvAirport)
    TextView tvAirport;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.view4)
    View view4;
    @BindView(R.id.view5)
    View view5;
    @BindView(R.id.view6)
    View view6;
    @BindView(R.id.view7)
    View view7;
    @BindView(R.id.llTollFee)
    LinearLayout llTollFee;
    @BindView(R.id.edtTollFee)
    EditText edtTollFee;
    /**
     * These hold the last text each field showed after formatting, and serve as the fallback when
     * NumberUtils.formatText rejects the digits with IllegalArgumentException.
     */
    private String mFareGoodInput, mOtherGoodInput, mTollGoodInput;
    /**
     * All three input handlers share this flag. A handler sets it before calling setText on its
     * own field, so the nested onTextChanged that call triggers returns at once and clears it
     * instead of formatting again.
     */
    private boolean mIgnoreIteration;
    /**
     * Taken from the fragment in the constructor and read by every handler and by resetSubTotal
     * for the currency code, feature flags and fixed surcharge amounts.
     */
    Receipt receipt;

    public ReceiptPendingDialog(final PendingReceiptFragment receiptFragment) {
        super(receiptFragment.getActivity(), R.style.AppCompat_AlertDialog);

        final View dialogView = receiptFragment.getActivity().getLayoutInflater().inflate(R.layout.receipt_pending_dialog, null, false);
        // Binding attaches the text and check listeners here, so every setText and setChecked
        // below already runs the handlers and recomputes the subtotal.
        ButterKnife.bind(this, dialogView);
        setView(dialogView);

        // Must be assigned before the first setText or setChecked below, since the handlers those
        // calls fire dereference receipt.
        receipt = receiptFragment.getReceipt();

        final String symbolISO = receipt.getCurrencyISO();

        // Each optional row is hidden together with its separator view when its flag is off:
        // airport with view1, heavy traffic with view4, rush hour with view3, other fee with view5
        // and meet driver with view2.
        if (receipt.isAirportActive()) {
            tvAirport.setText(NumberUtils.roundNumber(symbolISO, receipt.getAirportSurcharge()));
        } else {
            llAirportSurcharge.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }

        if (receipt.isHeavyTrafficActive()) {
            // Restores the fragment's earlier heavy-traffic choice; if this changes the checkbox
            // state, the check listener recomputes the subtotal.
            chbHeavyTraffic.setChecked(receiptFragment.isHeavyTraffic());
        } else {
            llHeavyTraffic.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }

        if (receipt.isRushHourActive()) {
            tvRushHour.setText(NumberUtils.roundNumber(symbolISO, receipt.getRushHour()));
        } else {
            llRushHour.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }

        if (receipt.isOtherFeeActive()) {
            edtOtherFee.setText(NumberUtils.roundNumber(symbolISO, receiptFragment.getOther()));
        } else {
            llOthersFee.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
        }

        if (receipt.isMeetDriverActive()) {
            tvMeetDriver.setText(NumberUtils.roundNumber(symbolISO, receipt.getMeetDriverFee()));
        } else {
            llMeetDriver.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }

        // The fare is set even when the field is locked, and this call runs onFareTextChanged,
        // which reformats the value and computes the first subtotal.
        edtFare.setText(NumberUtils.roundNumber(symbolISO, receipt.getFare()));

        // A field that can't take focus can't be typed into by the driver, but setText still
        // updates it.
        if (!receipt.isEditBasicFare()) {
            edtFare.setFocusable(false);
            edtFare.setFocusableInTouchMode(false);
        } else {
            edtFare.requestFocus();
        }

        if (!receipt.isEditOtherFees()) {
            edtOtherFee.setFocusable(false);
            edtOtherFee.setFocusableInTouchMode(false);
        }

        // The note field and the toll row are only ever made visible here, never hidden. A saved
        // note is restored only when it is non-empty.
        if (receipt.isAddNote()) {
            edtOtherFeeDetail.setVisibility(View.VISIBLE);
            view6.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(receiptFragment.getOtherFeeDetail())) {
                edtOtherFeeDetail.setText(receiptFragment.getOtherFeeDetail());
            }
        }

        if (receipt.isTollFeeActive()) {
            llTollFee.setVisibility(View.VISIBLE);
            view7.setVisibility(View.VISIBLE);
            edtTollFee.setText(NumberUtils.roundNumber(symbolISO, receiptFragment.getTollFee()));
        }

        // On confirm, the three editable amounts are parsed again from their displayed text rather
        // than from the subtotal. A disabled fee row, or an empty field, contributes 0.
        setPositiveButton(R.string.yes, (dialogInterface, i) -> {
            // Amounts are typed as minor units, so divide by 10^fraction digits
            double divider = (int) Math.pow(10, NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency().getDefaultFractionDigits());

            // Everything except ASCII digits, including separators and the currency symbol, is
            // stripped after replaceSaudi, so the value is a count of minor units.
            String stringFare = NumberUtils.replaceSaudi(edtFare.getText().toString()).replaceAll("[^0-9]", "");
            if (TextUtils.isEmpty(stringFare)) {
                stringFare = "0";
            }
            String stringOtherFee;
            if (receipt.isOtherFeeActive()) {
                stringOtherFee = NumberUtils.replaceSaudi(edtOtherFee.getText().toString()).replaceAll("[^0-9]", "");
            } else {
                stringOtherFee = "0";
            }
            if (TextUtils.isEmpty(stringOtherFee)) {
                stringOtherFee = "0";
            }
            String stringTollFee;
            if (receipt.isTollFeeActive()) {
                stringTollFee = NumberUtils.replaceSaudi(edtTollFee.getText().toString()).replaceAll("[^0-9]", "");
            } else {
                stringTollFee = "0";
            }
            if (TextUtils.isEmpty(stringTollFee)) {
                stringTollFee = "0";
            }

            double fare = Double.parseDouble(stringFare)/divider;
            double otherFee = Double.parseDouble(stringOtherFee)/divider;
            double tollFee = Double.parseDouble(stringTollFee)/divider;

            // Sends the heavy-traffic state and the three typed amounts; rush hour, airport and
            // meet-driver fees are not passed from here.
            receiptFragment.setSubFare(chbHeavyTraffic.isChecked(), fare, otherFee, tollFee);

            receiptFragment.setOtherFeeDetail(edtOtherFeeDetail.getText().toString());
        });
        // The empty handler means the button only dismisses the dialog and leaves the fragment's
        // values unchanged.
        setNegativeButton(R.string.cancel, (dialogInterface, i) -> {

        });
    }

    /**
     * Recomputes the subtotal from what the fields show. Fare, rush hour, other fee and toll are
     * parsed from text, while airport, heavy-traffic and meet-driver amounts come directly from
     * receipt. Any exception is printed and the previous subtotal stays on screen.
     */
    private void resetSubTotal() {
        try {
            // The divider comes from the currency of Constants.getSupportLocale(), not from the
            // receipt's ISO code. For example, with 2 default fraction digits the divider is 100,
            // so "12.50" stripped to "1250" becomes 12.5; with 0 digits the divider is 1.
            double divider = (int) Math.pow(10, NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency().getDefaultFractionDigits());

            String strFare = NumberUtils.replaceSaudi(edtFare.getText().toString()).replaceAll("[^0-9]", "");
            if (TextUtils.isEmpty(strFare)) {
                strFare = "0";
            }

            String strOther;
            if (receipt.isOtherFeeActive()) {
                strOther = NumberUtils.replaceSaudi(edtOtherFee.getText().toString()).replaceAll("[^0-9]", "");
            } else {
                strOther = "0";
            }
            if (TextUtils.isEmpty(strOther)) {
                strOther = "0";
            }

            String strTollFee;
            if (receipt.isTollFeeActive()) {
                strTollFee = NumberUtils.replaceSaudi(edtTollFee.getText().toString()).replaceAll("[^0-9]", "");
            } else {
                strTollFee = "0";
            }
            if (TextUtils.isEmpty(strTollFee)) {
                strTollFee = "0";
            }

            String strRush;
            if (receipt.isRushHourActive()) {
                // Rush hour is read back from its label, which the constructor filled with the
                // formatted receipt value, so it goes through the same digit strip and division.
                strRush = NumberUtils.replaceSaudi(tvRushHour.getText().toString()).replaceAll("[^0-9]", "");
            } else {
                strRush = "0";
            }

            double fareRec = Double.parseDouble(strFare)/divider;
            double otherRec = Double.parseDouble(strOther)/divider;
            double tollFeeRec = Double.parseDouble(strTollFee)/divider;
            double rushHour = Double.parseDouble(strRush)/divider;

            double fare = fareRec + rushHour + otherRec;

            if (receipt.isAirportActive()) {
                fare += receipt.getAirportSurcharge();
            }

            // Heavy traffic follows the checkbox state alone, not isHeavyTrafficActive.
            if (chbHeavyTraffic.isChecked()) {
                fare += receipt.getHeavyTraffic();
            }

            if (receipt.isMeetDriverActive()) {
                fare += receipt.getMeetDriverFee();
            }
            fare += tollFeeRec;

            // The total is clamped to the minimum. For example, fare 10 + rush 2 + airport 5 = 17
            // with a minimum of 20 shows 20 and the minimum label; a total exactly equal to the
            // minimum also shows the label.
            if (fare <= receipt.getMinimum()) {
                fare = receipt.getMinimum();
                tvSubTotalMinimum.setVisibility(View.VISIBLE);
            } else {
                tvSubTotalMinimum.setVisibility(View.GONE);
            }

            tvSubTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), fare));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on each change of the checkbox state, including the constructor's setChecked when that
     * changes it.
     */
    @OnCheckedChanged(R.id.chbHeavyTraffic)
    void onHeavyTrafficChecked() {
        resetSubTotal();
    }

    @OnTextChanged(R.id.edtFare)
    void onFareTextChanged(CharSequence editable) {
        // The first call formats the text and sets it. The setText inside triggers a second,
        // nested call that only clears the flag and skips formatting.
        if (!mIgnoreIteration) {
            mIgnoreIteration = true;
            // Prepare text to be formatted
            String textToFormat = NumberUtils.replaceSaudi(editable.toString());

            // Format the text
            String textToDisplay;
            String iso = receipt.getCurrencyISO();
            // Only digits reach formatText, so any separators the driver types are ignored and the
            // value is rebuilt from its digits.
            textToFormat = textToFormat.replaceAll("[^0-9]", "");
            try {
                textToDisplay = NumberUtils.formatText(textToFormat, iso);
            } catch (IllegalArgumentException filterException) {
                // If formatting fails, the field reverts to the last text that formatted
                // successfully.
                textToDisplay = mFareGoodInput;
            }
            // Update the text
            edtFare.setText(textToDisplay);
            mFareGoodInput = textToDisplay;

            // Setting right cursor
            int cursorPos;
            // When the formatted text starts with a digit, the cursor goes to the index
            // NumberUtils.indexOfDigit returns; otherwise it goes to the end of the field.
            if (textToDisplay.length() > 0 && Character.isDigit(textToDisplay.charAt(0))) {
                cursorPos = NumberUtils.indexOfDigit(textToDisplay);
            } else {
                cursorPos = edtFare.getText().length();
            }
            edtFare.setSelection(cursorPos);

            // Runs after the field holds the formatted text, so the subtotal parses the new value.
            resetSubTotal();
        } else {
            mIgnoreIteration = false;
        }
    }

    /**
     * Same steps as onFareTextChanged, applied to the other-fee field with its own fallback text.
     */
    @OnTextChanged(R.id.edtOtherFee)
    void onOtherTextChanged(CharSequence editable) {
        if (!mIgnoreIteration) {
            mIgnoreIteration = true;
            // Prepare text to be formatted
            String textToFormat = NumberUtils.replaceSaudi(editable.toString());

            // Format the text
            String textToDisplay;
            String iso = receipt.getCurrencyISO();
            textToFormat = textToFormat.replaceAll("[^0-9]", "");
            try {
                textToDisplay = NumberUtils.formatText(textToFormat, iso);
            } catch (IllegalArgumentException filterException) {
                textToDisplay = mOtherGoodInput;
            }
            // Update the text
            edtOtherFee.setText(textToDisplay);
            mOtherGoodInput = textToDisplay;

            // Setting right cursor
            int cursorPos;
            if (textToDisplay.length() > 0 && Character.isDigit(textToDisplay.charAt(0))) {
                cursorPos = NumberUtils.indexOfDigit(textToDisplay);
            } else {
                cursorPos = edtOtherFee.getText().length();
            }
            edtOtherFee.setSelection(cursorPos);

            resetSubTotal();
        } else {
            mIgnoreIteration = false;
        }
    }

    /**
     * Same steps as onFareTextChanged, applied to the toll-fee field with its own fallback text.
     */
    @OnTextChanged(R.id.edtTollFee)
    void onTollFeeChange(CharSequence editable) {
        if (!mIgnoreIteration) {
            mIgnoreIteration = true;
            // Prepare text to be formatted
            String textToFormat = NumberUtils.replaceSaudi(editable.toString());

            // Format the text
            String textToDisplay;
            String iso = receipt.getCurrencyISO();
            textToFormat = textToFormat.replaceAll("[^0-9]", "");
            try {
                textToDisplay = NumberUtils.formatText(textToFormat, iso);
            } catch (IllegalArgumentException filterException) {
                textToDisplay = mTollGoodInput;
            }
            // Update the text
            edtTollFee.setText(textToDisplay);
            mTollGoodInput = textToDisplay;

            // Setting right cursor
            int cursorPos;
            if (textToDisplay.length() > 0 && Character.isDigit(textToDisplay.charAt(0))) {
                cursorPos = NumberUtils.indexOfDigit(textToDisplay);
            } else {
                cursorPos = edtTollFee.getText().length();
            }
            edtTollFee.setSelection(cursorPos);

            resetSubTotal();
        } else {
            mIgnoreIteration = false;
        }
    }

}
