/*
 * Pair set once in the constructor, with no setters: the name shown in the list and the fleet id
 * behind it.
 */
package com.mivitra.taxidriver.client.core.model;

/**
 * A fleet the fleet-code screen offers by name.
 */
public class AvisFleetCode {

    private String showName;
    private String fleetId;

    public AvisFleetCode(String showName, String fleetId) {
        this.showName = showName;
        this.fleetId = fleetId;
    }

    public String getShowName() {
        return showName;
    }

    public String getFleetId() {
        return fleetId;
    }
}
