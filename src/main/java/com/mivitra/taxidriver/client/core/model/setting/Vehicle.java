/*
 * Holds one vehicle's ids, type, plate number and hardware-meter flag as a Serializable bean.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import java.io.Serializable;

public class Vehicle implements Serializable {

    private String vhcId;
	private String vehicleType;
	private String vehicleId;
	private String plateNumber;
	private boolean hwMetered;

    /**
     * Parameters map crosswise: vhcId goes to vehicleId and _id goes to vhcId, while vhcType and
     * pNumber fill the type and plate. hwMetered is left false.
     */
    public Vehicle(String vhcType, String vhcId, String pNumber, String _id) {
        this.vehicleType    = vhcType;
        this.vehicleId      = vhcId;
        this.plateNumber    = pNumber;
        this.vhcId          = _id;
    }

    /**
     * Leaves every field null or false for later setters.
     */
    public Vehicle() {
        super();
    }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public boolean isHwMetered() {
        return hwMetered;
    }

    public void setHwMetered(boolean hwMetered) {
        this.hwMetered = hwMetered;
    }

    /**
     * getType and setType read and write the vehicleType field.
     */
    public String getType() {
		return vehicleType;
	}
	public void setType(String type) {
		this.vehicleType = type;
	}
	public String getVehicleId() {
		return vehicleId;
	}
	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}
}
