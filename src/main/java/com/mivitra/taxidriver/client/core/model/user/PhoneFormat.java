package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

/**
 * A phone number as the server sends it: country (ISO code), number and the full number with
 * its country prefix.
 */
public class PhoneFormat implements Serializable {

    private String country;
    private String number;
    private String full;

    public PhoneFormat(String country, String number, String full) {
        this.country = country;
        this.number = number;
        this.full = full;
    }

    public String getCountry() {
        return country;
    }

    public String getNumber() {
        return number;
    }

    public String getFull() {
        return full;
    }
}
