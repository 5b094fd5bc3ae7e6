/*
 * Checks that PhoneNumberTextWatcher formats a phone field as it is typed, following the calling
 * code set on it. It also checks that plain digits are kept when the number does not fit that
 * code's pattern.
 */
package com.mivitra.taxidriver.client.feature.signin;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A plain Application until the app's own one starts under Robolectric.
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTextWatcherTest {

    /**
     * Appends one character at a time so the watcher reformats after every key, as typing does,
     * rather than once on the whole string; returns the field's final text.
     */
    private String type(String countryCode, String keys) {
        EditText phone = new EditText(RuntimeEnvironment.getApplication());
        PhoneNumberTextWatcher watcher = new PhoneNumberTextWatcher();
        watcher.setCountryCode(countryCode);
        phone.addTextChangedListener(watcher);
        for (char key : keys.toCharArray()) {
            phone.append(String.valueOf(key));
        }
        return phone.getText().toString();
    }

    @Test
    public void formatsTheNumberAsTypedForTheCallingCode() {
        assertEquals("650-253-0000", type("+1", "6502530000"));
        assertEquals("91 234 56 78", type("+84", "912345678"));
    }

    @Test
    public void keepsPlainDigitsWhenTheNumberDoesNotFitTheCode() {
        // A leading 0 for +84 or an eleventh digit for +1 makes the number not fit, so the digits
        // stay unformatted.
        assertEquals("0912345678", type("+84", "0912345678"));
        assertEquals("65025300001", type("+1", "65025300001"));
    }
}
