package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

/**
 * The fleet's "arrive" setting: the distance value and whether arriving is limited to it.
 */
public class Arrive implements Serializable {

    private int value;
    private boolean isLimited;

    public int getValue() {
        return value;
    }

    public boolean isLimited() {
        return isLimited;
    }
}
