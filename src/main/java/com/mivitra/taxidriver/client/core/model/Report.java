/*
 * Holds one trip's earnings breakdown as read from JSON; most fields have only getters and are
 * filled by Gson, which sets fields directly. ReportModelTypeAdapter is the deserializer that
 * builds these objects, and the no-argument constructor gives Gson an instance to fill. Setters
 * exist only for toll, transaction fee, ride payment, meet-driver, tech-fee and the gross and net
 * earning values.
 */
package com.mivitra.taxidriver.client.core.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

public class Report implements Serializable{


    /**
     * Gson can build instances through this no-argument constructor; fields stay zero, false or
     * null until they are set.
     */
    public Report() {}
    private double rushHour;
    private double fare;
    private double tip;
    private double tollFee;
    private double otherFees;
    private double heavyTraffic;
    private double techFee;
    private double tax;
    private double subTotal;
    private double total;
    private double meetDriverFee;
    private boolean meetDriverActive;
    private double promoAmount;
    private double airportSurcharge;
    private double partnerCommission;
    private double driverDeduction;
    private double grossEarning;

    private String bookId, paidBy, createdTime, completedTime;
    private String currencySymbol,currencyISO;

    /**
     * Returns the driverDeduction field; the getter's name does not match the field, but Gson
     * matches JSON keys to field names, not to getters.
     */
    public double getDriveDeduction() {
        return driverDeduction;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    private double transactionFee;

    public double getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(double transactionFee) {
        this.transactionFee = transactionFee;
    }

    private double ridePayment;

    public double getRidePayment() {
        return ridePayment;
    }

    public void setRidePayment(double ridePayment) {
        this.ridePayment = ridePayment;
    }

    /**
     * Turns a JSON object into a Report. json.getAsJsonObject throws IllegalStateException when
     * the element is not an object. The element is turned back into text and parsed by a new Gson
     * with no adapters registered, so parsing uses plain field mapping and does not call back into
     * this deserializer.
     */
    public static class ReportModelTypeAdapter implements JsonDeserializer<Report> {

        @Override
        public Report deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jo = json.getAsJsonObject();
            return new Gson().fromJson(jo.toString(),Report.class);
        }

    }

    public double getGrossEarning() {
        return grossEarning;
    }

    public void setGrossEarning(double grossEarning) {
        this.grossEarning = grossEarning;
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
    public void setMeetDriverActive( boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }
    public double getNetEarning() {
        return netEarning;
    }
    public void setNetEarning(double netEarning) {
        this.netEarning = netEarning;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive( boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    private boolean techFeeActive;
    private double netEarning;






    /**
     * Returns the otherFees field under a singular name.
     */
    public double getOtherFee() {
        return otherFees;
    }

    public double getTax() {
        return tax;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }


    public double getFare() {
        return fare;
    }

    public String getBookId() {
        return bookId;
    }

    public double getTip() {
        return tip;
    }

    public String getPaidBy() {
        return paidBy;
    }


    public double getRushHour() {
        return rushHour;
    }

    public String getCreatedTime() {
        return createdTime;
    }
    public double getPromoAmount() {
        return promoAmount;
    }
    public double getHeavyTraffic() {
        return heavyTraffic;
    }
    public String getCurrencySymbol() {
        return currencySymbol;
    }
    public String getCurrencyISO() {
        return currencyISO;
    }
    public String getCompletedTime() {
        return completedTime;
    }

    public double getTechFee() {
        return techFee;
    }
}
