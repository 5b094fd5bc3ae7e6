/*
 * Holds one report's money totals as plain Serializable fields: fees, surcharges, tip, tax, promo,
 * commissions, earnings, fare figures and a receipt count, with an on/off flag beside several of
 * the amounts. No method computes or checks anything. Each getter returns its field and each
 * setter only assigns one, so totals such as netEarning or total are whatever was stored. Only
 * some fields have setters. The rest can't be changed through this class's methods and start at
 * Java's defaults of 0.0, 0 or false.
 */
package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

public class ReportTotal implements Serializable {

    private double transactionFee;

    private double meetDriverFee;

    private double tip;

    /**
     * Each Active flag sits beside an amount, but the class never links the two: a flag can be
     * false while its amount is non-zero, so readers must check both.
     */
    private boolean tipActive;

    private double tollFee;

    private boolean tollFeeActive;

    private boolean meetDriverActive;

    private double deductions;

    private double grossEarning;

    private double promoAmount;

    private double comm;

    private double partnerCommission;

    private double ridePayment;

    private double rushHour;

    private boolean rushHourActive;

    private double techFee;

    private double heavyTraffic;

    private boolean heavyTrafficActive;

    private double tax;

    private boolean taxActive;

    private double airportSurcharge;

    private boolean airportActive;

    private double otherFees;

    private boolean otherFeeActive;

    private boolean techFeeActive;

    private double fare;

    private double distanceTour;

    private double total;

    /**
     * The only integer count here; every other number is a double.
     */
    private int totalReceipts;

    private double netEarning;

    private double subTotal;

    private double totalFare;

    /**
     * Read and written through getDriveDeduction and setDriveDeduction, so the accessor name
     * differs from the field name: a mapper that reads fields sees driverDeduction, and one that
     * uses bean accessors sees driveDeduction.
     */
    private double driverDeduction;

    public double getDriveDeduction() { return driverDeduction;}

    public void setDriveDeduction(double driveDeduction) {
        this.driverDeduction = driveDeduction;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public void setTollFeeActive(boolean tollFeeActive) {
        this.tollFeeActive = tollFeeActive;
    }

    public double getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(double transactionFee) {
        this.transactionFee = transactionFee;
    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public void setGrossEarning(double grossEarning) {
        this.grossEarning = grossEarning;
    }

    public double getRidePayment() {
        return ridePayment;
    }

    public void setRidePayment(double ridePayment) {
        this.ridePayment = ridePayment;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    /**
     * Unlike the other flags, this boolean is read with a get prefix. techFeeActive has no setter
     * here, so it stays false unless it is assigned some other way.
     */
    public boolean getTechFeeActive() { return techFeeActive; }

    public double getSubTotal() {
        return subTotal;
    }

    public int getTotalReceipts() {
        return totalReceipts;
    }

    public double getTotal() {
        return total;
    }

    public double getComm() { return comm; }

    public double getTechFee() {
        return techFee;
    }

    public double getRushHour() {
        return rushHour;
    }

    public double getDeductions() {
        return deductions;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public double getFare() {
        return fare;
    }

    public double getDistanceTour() {
        return distanceTour;
    }

    public double getTip() {
        return tip;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getTotalFare() {
        return totalFare;
    }

    public double getTax() {
        return tax;
    }

    /**
     * Returns the stored value; nothing here derives it from grossEarning, deductions or the fees.
     */
    public double getNetEarning() {
        return netEarning;
    }
}
