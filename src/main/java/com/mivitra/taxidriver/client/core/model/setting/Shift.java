/*
 * Plain serializable holder of a driver's shift: an id, a name, a full flag and one text value for
 * each weekday from Monday to Sunday. Each value has its own getter and setter, and none of them
 * checks what it is given.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import java.io.Serializable;

/**
 * The driver's shift: its name, whether it is a full shift, and the hours of each weekday.
 */
public class Shift implements Serializable {

    private String shiftId;
    private String name;
    private boolean full;
    /**
     * Each weekday's text is stored exactly as given, and nothing here parses or checks it; a day
     * that was never set reads as null.
     */
    private String mon;
    private String tue;
    private String wed;
    private String thu;
    private String fri;
    private String sat;
    private String sun;

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFull() {
        return full;
    }

    /**
     * The setter takes an int while the getter returns a boolean: any positive value, such as 1,
     * makes the shift full, and 0 or a negative value makes it not full.
     */
    public void setFull(int full) {
        this.full = full > 0;
    }

    public String getMon() {
        return mon;
    }

    public void setMon(String mon) {
        this.mon = mon;
    }

    public String getTue() {
        return tue;
    }

    public void setTue(String tue) {
        this.tue = tue;
    }

    public String getWed() {
        return wed;
    }

    public void setWed(String wed) {
        this.wed = wed;
    }

    public String getThu() {
        return thu;
    }

    public void setThu(String thu) {
        this.thu = thu;
    }

    public String getFri() {
        return fri;
    }

    public void setFri(String fri) {
        this.fri = fri;
    }

    public String getSat() {
        return sat;
    }

    public void setSat(String sat) {
        this.sat = sat;
    }

    public String getSun() {
        return sun;
    }

    public void setSun(String sun) {
        this.sun = sun;
    }
}
