/*
 * Accepts non-null text that wholly matches Android's e-mail address pattern.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.util.Patterns;

public class EmailValidator {

    public static boolean validate(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
