package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Card number field. It keeps only digits, up to the longest number the detected card type has,
 * and shows them in that type's groups ("4111 1111 1111 1111"). The type is read from the leading
 * digits as they are typed and passed to the OnCardTypeChangedListener whenever it changes. Once
 * the number is complete and valid the CardListener is told (type 0); with the Payfort gateway,
 * whose numbers the form does not check, a complete length is enough.
 */
public class CardEditText extends AppCompatEditText implements TextWatcher {

    public interface OnCardTypeChangedListener {
        void onCardTypeChanged(CardType cardType);
    }

    private CardListener mCardListener;
    private OnCardTypeChangedListener mTypeListener;
    private boolean mCheckNumber = true;
    private CardType mCardType = CardType.UNKNOWN;
    private boolean mFormatting;

    public CardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(this);
    }

    public void setFullTextListener(CardListener cardListener, OnCardTypeChangedListener typeListener, String gateway) {
        mCardListener = cardListener;
        mTypeListener = typeListener;
        mCheckNumber = !"Payfort".equalsIgnoreCase(gateway);
    }

    public CardType getCardType() {
        return mCardType;
    }

    /**
     * The digits alone, without the group spaces.
     */
    public String getCardNumber() {
        return getText().toString().replaceAll("\\D", "");
    }

    /**
     * True for a number of a length its type has that, where the type uses it, passes the Luhn
     * check.
     */
    public boolean isValid() {
        return mCardType.isValid(getCardNumber());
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
        CardType type = CardType.forNumber(digits);
        if (digits.length() > type.getMaxLength()) {
            digits = digits.substring(0, type.getMaxLength());
        }
        String formatted = format(digits, type.getGroups());
        if (!formatted.equals(s.toString())) {
            // The cursor stays after the same digit it followed before the spaces moved.
            int end = Math.max(getSelectionEnd(), 0);
            int digitsBefore = Math.min(s.subSequence(0, end).toString().replaceAll("\\D", "").length(), digits.length());
            mFormatting = true;
            s.replace(0, s.length(), formatted);
            mFormatting = false;
            int cursor = 0;
            for (int counted = 0; counted < digitsBefore; cursor++) {
                if (Character.isDigit(formatted.charAt(cursor))) {
                    counted++;
                }
            }
            setSelection(cursor);
        }
        if (type != mCardType) {
            mCardType = type;
            if (mTypeListener != null) {
                mTypeListener.onCardTypeChanged(type);
            }
        }
        boolean complete = mCheckNumber ? type.isValid(digits) : type.isLengthValid(digits.length());
        if (complete && mCardListener != null) {
            mCardListener.onFullTextChange(0);
        }
    }

    private static String format(String digits, int[] groups) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (int i = 0; i < groups.length && start < digits.length(); i++) {
            int end = Math.min(start + groups[i], digits.length());
            if (start > 0) {
                sb.append(' ');
            }
            sb.append(digits, start, end);
            start = end;
        }
        return sb.toString();
    }
}
