/*
 * Pairs an integer action code with an optional string payload. The one-argument constructor
 * leaves data null, so callers of getData must handle null.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter.event;

public class HardwareStateEvent {
    int action;
    String data;

    public int getAction() {
        return action;
    }

    public String getData() {
        return data;
    }


    public HardwareStateEvent(int action, String data) {
        this.action = action;
        this.data = data;
    }

    public HardwareStateEvent(int action) {
        this.action = action;
    }
}
