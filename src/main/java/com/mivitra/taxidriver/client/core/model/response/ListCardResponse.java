/*
 * Holds a card-list reply: saved cards, payment clearance houses, a cross-zone flag, a code string
 * and a raw stripe object. No method assigns the fields, so they are set from outside the shown
 * methods.
 */
package com.mivitra.taxidriver.client.core.model.response;

import com.google.gson.JsonObject;
import com.mivitra.taxidriver.client.core.model.user.CreditCard;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;

import java.io.Serializable;
import java.util.List;

public class ListCardResponse implements Serializable {
    private boolean isCrossZone;
    private List<PaymentMethod> paymentClearanceHouses;
    private List<CreditCard> data;
    private String code;
    private JsonObject stripe;

    public String getCode() {
        return code;
    }

    /**
     * Exposes the data field, returning the stored list itself.
     */
    public List<CreditCard> getCards() {
        return data;
    }
    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public boolean isCrossZone() {
        return isCrossZone;
    }

    public JsonObject getStripe() {
        return stripe;
    }
}
