/*
 * Wraps one total amount as a double, read-only.
 */
package com.mivitra.taxidriver.client.core.model;

public class SettlementTotal {

    private double totalAmount;

    public double getTotalAmount() {
        return totalAmount;
    }
}
