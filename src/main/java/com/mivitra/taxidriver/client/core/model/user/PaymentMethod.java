/*
 * Mutable serializable holder of a payment type, its gateway and an active flag, each with a plain
 * getter and setter that check nothing.
 */
package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

/**
 * A payment type of the fleet ("cash", "credit", "fleetCard", ...) with its gateway.
 */
public class PaymentMethod implements Serializable {

    private String type;
    private String gateway;
    private boolean isActive;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * The boolean field is named isActive, so the accessors are isActive and setActive; a new
     * object reads as inactive until this is called.
     */
    public void setActive(boolean active) {
        isActive = active;
    }
}
