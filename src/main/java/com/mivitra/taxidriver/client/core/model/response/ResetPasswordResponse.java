package com.mivitra.taxidriver.client.core.model.response;

/**
 * Reply of the password reset: code 1 sent, -1 unknown phone number, 0 server unavailable.
 */
public class ResetPasswordResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
