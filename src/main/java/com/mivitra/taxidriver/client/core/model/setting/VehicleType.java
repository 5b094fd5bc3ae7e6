/*
 * Holds a vehicle type's ty string and six boolean flags, exposed through getters only.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import java.io.Serializable;

public class VehicleType implements Serializable {

    /**
     * No method here assigns these fields, so they stay null or false unless set from outside the
     * shown methods.
     */
    private String ty;
    private boolean eb;
    private boolean hideDesRV;
    private boolean hideDesOD;
    private boolean hp;
    private boolean ea;
    private boolean ch;

    public boolean isHp() {
        return hp;
    }

    public boolean isEa() {
        return ea;
    }

    public boolean isEb() {
        return eb;
    }

    public String getTy() {
        return ty;
    }

    public boolean isHideDesRV() {
        return hideDesRV;
    }

    public boolean isHideDesOD() {
        return hideDesOD;
    }

    public boolean isCh() {
        return ch;
    }
}
