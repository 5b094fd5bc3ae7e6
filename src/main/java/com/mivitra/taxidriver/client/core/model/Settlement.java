/*
 * Describes one settlement as its paid amount, settlement date, dispatch and transaction counts,
 * id and a from/to range, plus a Gson deserializer for it. Dates and range ends are kept as
 * unparsed Strings, so their format is whatever the source supplied.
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

public class Settlement implements Serializable{

    private double paidAmount;

    private String settledDate;

    private int totalDispatch;

    private int totalTransaction;

    private String id;

    private String rangeFrom;

    private String rangeTo;

    /**
     * Get id
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * set id
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get total transaction
     * @return totalTransaction
     */
    public double getTotalTransaction() {
        // The int field is widened on return, so a count of 12 comes back as 12.0, while the
        // setter still takes an int.
        return totalTransaction;
    }

    /**
     * set total transaction
     * @param totalTransaction
     */
    public void setTotalTransaction(int totalTransaction) {
        this.totalTransaction = totalTransaction;
    }

    /**
     * Get total dispatch
     * @return totalDispatch
     */
    public double getTotalDispatch() {
        // Same widening as getTotalTransaction: an int count returned as a double.
        return totalDispatch;
    }

    /**
     * set total dispatch
     * @param totalDispatch
     */
    public void setTotalDispatch(int totalDispatch) {
        this.totalDispatch = totalDispatch;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public String getSettledDate() {
        return settledDate;
    }

    public void setSettledDate(String settledDate) {
        this.settledDate = settledDate;
    }

    public String getRangeFrom() {
        return rangeFrom;
    }

    public void setRangeFrom(String rangeFrom) {
        this.rangeFrom = rangeFrom;
    }

    public String getRangeTo() {
        return rangeTo;
    }

    public void setRangeTo(String rangeTo) {
        this.rangeTo = rangeTo;
    }

    public static class SettlementModelTypeAdapter implements JsonDeserializer<Settlement> {

        @Override
        public Settlement deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // getAsJsonObject throws IllegalStateException when the element is an array, a
            // primitive or JSON null, so only a JSON object gets past here.
            JsonObject object = json.getAsJsonObject();
            // A fresh Gson has no adapters registered, so fromJson fills fields by name through
            // reflection and does not call back into this deserializer. The object is turned into
            // text and parsed again.
            Gson gson = new Gson();
            return gson.fromJson(object.toString(), Settlement.class);
        }
    }
}
