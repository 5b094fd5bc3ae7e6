package com.mivitra.taxidriver.client.core.utils;

import java.nio.charset.Charset;

/**
 * Base64 text of bytes (images sent to the server) and the reversible encoding the stored
 * password is kept in.
 */
public class Base64 {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static String encrypt(String text) {
        return text == null ? null : encodeBytes(text.getBytes(UTF_8));
    }

    public static String decrypt(String encoded) {
        return encoded == null ? null : new String(android.util.Base64.decode(encoded, android.util.Base64.NO_WRAP), UTF_8);
    }
}
