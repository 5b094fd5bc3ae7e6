package com.mivitra.taxidriver.client.feature.notification;

/**
 * The body of an incoming SMS.
 */
public class SmsEvent {

    private String message;

    public SmsEvent(String message) {
        this.message = message;
    }
}
