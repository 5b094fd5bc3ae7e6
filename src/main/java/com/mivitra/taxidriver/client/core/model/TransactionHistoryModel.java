/*
 * Read-only record of one transaction, with getters only: its time as text, an int type code, the
 * amount as a double, its currency and a reason.
 */
package com.mivitra.taxidriver.client.core.model;

/**
 * A credit transaction of the driver.
 */
public class TransactionHistoryModel {

    private String dateAndTime;
    private int type;
    private double amount;
    private String currency;
    private String reason;

    public String getDateAndTime() {
        return dateAndTime;
    }

    public int getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getReason() {
        return reason;
    }
}
