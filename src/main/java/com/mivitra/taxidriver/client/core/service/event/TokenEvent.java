package com.mivitra.taxidriver.client.core.service.event;

/**
 * A new push token of the device.
 */
public class TokenEvent {

    private String token;

    public TokenEvent(String token) {
        this.token = token;
    }
}
