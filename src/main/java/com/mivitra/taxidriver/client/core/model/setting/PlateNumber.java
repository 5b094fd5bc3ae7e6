package com.mivitra.taxidriver.client.core.model.setting;

import java.io.Serializable;

/**
 * A vehicle of the fleet as getCars lists it; posted on the bus when the driver picks one.
 */
public class PlateNumber implements Serializable {

    private String _id;
    private String plateNumber;
    private String vhcId;
    private Type type;
    private boolean isDefault;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getVhcId() {
        return vhcId;
    }

    public void setVhcId(String vhcId) {
        this.vhcId = vhcId;
    }

    public Type getType() {
        return type;
    }

    public void setType(String name) {
        this.type = new Type();
        this.type.name = name;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    /**
     * The text a row shows: "vhcId-plateNumber", or the plate alone when there is no vhcId.
     */
    public String getPlateNumberForSearch() {
        String plate = plateNumber != null ? plateNumber : "";
        return vhcId != null && !vhcId.isEmpty() ? vhcId + "-" + plate : plate;
    }

    /**
     * The vehicle type of the plate.
     */
    public static class Type implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
