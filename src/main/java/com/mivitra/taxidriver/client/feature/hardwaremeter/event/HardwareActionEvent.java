package com.mivitra.taxidriver.client.feature.hardwaremeter.event;

/**
 * A command received from the hardware meter (the action) and the command it answers (the data).
 */
public class HardwareActionEvent {

    private String action;
    private String data;

    public HardwareActionEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
