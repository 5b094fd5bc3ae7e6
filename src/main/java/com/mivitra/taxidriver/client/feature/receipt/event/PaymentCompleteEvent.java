package com.mivitra.taxidriver.client.feature.receipt.event;

/**
 * The server's answer to a payment, with where it came from (the action).
 */
public class PaymentCompleteEvent {

    private Object object;
    private int action;

    public PaymentCompleteEvent(Object object, int action) {
        this.object = object;
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public Object getObject() {
        return object;
    }
}
