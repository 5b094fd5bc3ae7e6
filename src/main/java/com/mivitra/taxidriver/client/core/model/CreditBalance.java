/*
 * Holds a credit balance as a currency code and an amount, which Gson fills from the JSON keys
 * currencyISO and value.
 */
package com.mivitra.taxidriver.client.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreditBalance implements Serializable{
    @SerializedName("currencyISO")
    @Expose
    private String currencyISO;

    /**
     * Stays 0.0 when the value key is missing, so a zero balance and a missing one look the same.
     */
    @SerializedName("value")
    @Expose
    private double value;

    public String getCurrencyISO() {
        return currencyISO;
    }

    public double getValue() {
        return value;
    }
}
