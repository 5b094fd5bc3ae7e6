package com.mivitra.taxidriver.client.core.app.event;

import java.io.Serializable;

/**
 * Tells QUpMainActivity which screen to show (the action) and with what model; it travels as the
 * intent extra "event".
 */
public class FragmentEvent implements Serializable {

    private int action;
    private Object model;

    public FragmentEvent(int action) {
        this.action = action;
    }

    public FragmentEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public Object getModel() {
        return model;
    }
}
