/*
 * Serializable bean holding a fleet id and six int revision numbers, each with a plain getter and
 * setter. None of its methods compares revisions, so any check for a changed number happens in the
 * code that reads them.
 */
package com.mivitra.taxidriver.client.core.model.fleet;

import java.io.Serializable;

/**
 * Revision numbers of one fleet's settings; a changed number means the setting must be fetched
 * again.
 */
public class FleetRevision implements Serializable {

    /**
     * Tells which fleet the six numbers belong to.
     */
    private String fleetId;
    /**
     * Each revision field is 0 until set, the int default.
     */
    private int vehicleType;
    private int fareFlat;
    private int fleetFare;
    private int fleetInfo;
    private int fareLocation;
    private int fareNormal;

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getFareFlat() {
        return fareFlat;
    }

    public void setFareFlat(int fareFlat) {
        this.fareFlat = fareFlat;
    }

    public int getFleetFare() {
        return fleetFare;
    }

    public void setFleetFare(int fleetFare) {
        this.fleetFare = fleetFare;
    }

    public int getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(int fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getFareLocation() {
        return fareLocation;
    }

    public void setFareLocation(int fareLocation) {
        this.fareLocation = fareLocation;
    }

    public int getFareNormal() {
        return fareNormal;
    }

    /**
     * Sets the value directly, with no check on its range or order.
     */
    public void setFareNormal(int fareNormal) {
        this.fareNormal = fareNormal;
    }
}
