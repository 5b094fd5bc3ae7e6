package com.mivitra.mapprovider.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a Google web-service request with the client's secret key: HMAC-SHA1 over path and query,
 * in the web-safe Base64 that the key also comes in.
 */
public class UrlSigner {

    private final byte[] key;

    public UrlSigner(String secretKey) {
        key = Base64.decode(secretKey, Base64.URL_SAFE);
    }

    public String signRequest(String path, String query) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] signature = mac.doFinal((path + "?" + query).getBytes());
        return Base64.encodeToString(signature, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
