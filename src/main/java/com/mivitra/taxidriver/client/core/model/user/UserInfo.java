/*
 * Mutable serializable record of a user: identity, contact, credential and device fields, plus
 * nested PhoneFormat and DriverInfo objects. The getters and setters only read and write the
 * fields as given, with no checks, so a field that was never set stays null or false.
 */
package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

/**
 * The signed-in driver, as the server sends it ("info" of the register reply, "userInfo" of
 * getDriverInfo) and as the User table keeps it.
 */
public class UserInfo implements Serializable {

    private String userId;
    private String fleetId;
    private String firstName;
    private String lastName;
    private String email;
    private String avatar;
    private String deviceToken;
    private String password;
    /**
     * This field has a getter but no setter in this class, so it stays false unless something
     * outside the class fills it.
     */
    private boolean isAgreement;
    private PhoneFormat phone;
    private DriverInfo driverInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAgreement() {
        return isAgreement;
    }

    /**
     * The field is named phone, but its accessors are getPhoneFormat and setPhoneFormat; the same
     * PhoneFormat reference that was stored is returned.
     */
    public PhoneFormat getPhoneFormat() {
        return phone;
    }

    public void setPhoneFormat(PhoneFormat phone) {
        this.phone = phone;
    }

    /**
     * Returns the stored DriverInfo reference, which is null until setDriverInfo is called.
     */
    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    public void setDriverInfo(DriverInfo driverInfo) {
        this.driverInfo = driverInfo;
    }
}
