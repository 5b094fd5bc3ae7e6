/*
 * Serializable holder of a driver's licence number, company and forceMeter flag. The constructor
 * sets all three, and afterwards they can only be read.
 */
package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

public class DriverInfo implements Serializable {

    private String driverLicenseNumber;
    private CompanyInfo company;
    private boolean forceMeter;

    public DriverInfo(String driverLicenseNumber, CompanyInfo company, boolean forceMeter) {
        this.driverLicenseNumber = driverLicenseNumber;
        this.company = company;
        this.forceMeter = forceMeter;
    }

    public String getDriverLicenseNumber() {
        return driverLicenseNumber;
    }

    /**
     * Returns the same CompanyInfo object that was given to the constructor, not a copy.
     */
    public CompanyInfo getCompany() {
        return company;
    }

    public boolean isForceMeter() {
        return forceMeter;
    }
}
