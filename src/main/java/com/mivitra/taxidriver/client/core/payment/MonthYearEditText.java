package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.mivitra.taxidriver.client.core.utils.DateValidator;

import java.util.Calendar;
import java.util.Locale;

/**
 * Expiry date field in MM/YY form. Only four digits are kept, the slash goes in once the year is
 * begun, and a first digit above 1 is taken as a one-digit month ("4" becomes "04"). When the
 * date is complete and has not passed, the CardListener is told (type 1).
 */
public class MonthYearEditText extends AppCompatEditText implements TextWatcher {

    private CardListener mCardListener;
    private boolean mFormatting;

    public MonthYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
        addTextChangedListener(this);
    }

    public void setFullTextListener(CardListener cardListener) {
        mCardListener = cardListener;
    }

    /**
     * True for a month of this year from the current one on, or of a later year up to 20 years
     * ahead.
     */
    public boolean isValid() {
        return DateValidator.isValid(getText().toString());
    }

    /**
     * The complete date as MM/YYYY, e.g. "04/2027"; what was typed while it is incomplete, so an
     * empty field gives "".
     */
    public String getExpDateYear() {
        if (getDigits().length() < 4) {
            return getText().toString();
        }
        int[] date = getExpDate();
        return String.format(Locale.US, "%02d/%d", date[0], date[1]);
    }

    /**
     * {month, four-digit year} of a complete date. Like DateValidator, a two-digit year below the
     * current one is read as next century.
     */
    public int[] getExpDate() {
        String digits = getDigits();
        int month = Integer.parseInt(digits.substring(0, 2));
        int now = Calendar.getInstance().get(Calendar.YEAR);
        int year = now - now % 100 + Integer.parseInt(digits.substring(2, 4));
        if (year < now) {
            year += 100;
        }
        return new int[]{month, year};
    }

    private String getDigits() {
        return getText().toString().replaceAll("\\D", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mFormatting) {
            return;
        }
        String digits = s.toString().replaceAll("\\D", "");
        if (digits.length() == 1 && digits.charAt(0) > '1') {
            digits = "0" + digits;
        }
        if (digits.length() > 4) {
            digits = digits.substring(0, 4);
        }
        // No slash after the month alone, so deleting back over it works.
        String formatted = digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits;
        if (!formatted.equals(s.toString())) {
            mFormatting = true;
            s.replace(0, s.length(), formatted);
            mFormatting = false;
            setSelection(formatted.length());
        }
        if (digits.length() == 4 && isValid() && mCardListener != null) {
            mCardListener.onFullTextChange(1);
        }
    }
}
