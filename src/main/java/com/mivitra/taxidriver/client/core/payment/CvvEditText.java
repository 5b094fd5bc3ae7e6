package com.mivitra.taxidriver.client.core.payment;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Security code field, as long as the card type's code: 4 digits for American Express, 3 for the
 * others. Once that many digits are typed the CardListener is told (type 2).
 */
public class CvvEditText extends AppCompatEditText implements TextWatcher {

    private CardListener mCardListener;
    private CardType mCardType;

    public CvvEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCardType(CardType.UNKNOWN);
        addTextChangedListener(this);
    }

    public void setFullTextListener(CardListener cardListener) {
        mCardListener = cardListener;
    }

    /**
     * Limits further typing to the type's code length; a longer code already typed stays and
     * counts as invalid.
     */
    public void setCardType(CardType cardType) {
        mCardType = cardType;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(cardType.getCvvLength())});
    }

    public boolean isValid() {
        return getText().toString().matches("\\d{" + mCardType.getCvvLength() + "}");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == mCardType.getCvvLength() && mCardListener != null) {
            mCardListener.onFullTextChange(2);
        }
    }
}
