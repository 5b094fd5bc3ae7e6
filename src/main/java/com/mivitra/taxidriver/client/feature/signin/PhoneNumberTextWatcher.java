package com.mivitra.taxidriver.client.feature.signin;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Formats the national number as it is typed, the way it is written after the chosen calling code
 * (e.g. "650-253-0000" for "+1", "91 234 56 78" for "+84"). Only digits are kept; a number the
 * formatter cannot place is left as plain digits. Nothing is formatted until a code is set.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private String countryCode;
    private boolean selfChange;

    /**
     * @param countryCode the calling code with its plus sign, e.g. "+1"
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (selfChange || TextUtils.isEmpty(countryCode)) {
            return;
        }
        String formatted = format(s.toString());
        if (!formatted.equals(s.toString())) {
            // The whole text is replaced from index 0, which SignInActivity's input filter lets
            // through with the separators.
            selfChange = true;
            s.replace(0, s.length(), formatted);
            selfChange = false;
        }
    }

    private String format(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return digits;
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String region = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode.replaceAll("[^0-9]", "")));
        AsYouTypeFormatter formatter = util.getAsYouTypeFormatter(region);
        // The number is typed after the full international code, so the formatter uses the
        // international layout (spaces and dashes only); the code is then cut off again.
        String result = "";
        for (char c : (countryCode + digits).toCharArray()) {
            result = formatter.inputDigit(c);
        }
        return result.startsWith(countryCode) ? result.substring(countryCode.length()).trim() : digits;
    }
}
