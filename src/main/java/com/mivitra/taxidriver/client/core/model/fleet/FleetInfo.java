/*
 * Holds per-fleet settings as a Serializable bean: contact data, feature flags, currency and
 * payment lists, distance unit and public keys. Most fields have getters only, so they keep their
 * defaults unless set from outside the shown methods. carHailing, editAvatar and standInQueue
 * start true, and the rest start false, zero or null. Two setters read their flags out of org.json
 * objects instead of taking plain values.
 */
package com.mivitra.taxidriver.client.core.model.fleet;

import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.user.Arrive;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FleetInfo implements Serializable {

    private String fleetId;
    private String phone;
    private String maskedPhoneNumber;
    private String name;
    private Arrive arrive;
    /**
     * These three flags default to true, so a fleet whose data never sets them counts as enabled;
     * every other boolean here defaults to false.
     */
    private boolean carHailing = true;
    private boolean editAvatar = true;
    private boolean standInQueue = true;
    private boolean hardwareMeter;
    private double driverAppAlert;
    private boolean licensePlate;
    private boolean driverSettlement;
    private boolean driverDeposit;
    /**
     * Lists are stored and handed out as the same reference, so a caller that changes a returned
     * list changes this object's list too.
     */
    private List<Currency> currencies;
    private int googleAddress;
    private String unitDistance;
    private List<PaymentMethod> paymentClearanceHouses;
    private boolean showPromo;
    private int multipleOptions;
    private boolean format24Hour;
    private boolean enableTransactionFee;
    private boolean showEnterCard;
    private boolean switchMap;
    private String publicKey;
    private String publicKeyQUp;

    public boolean isShowPromo() {
        return showPromo;
    }

    public void setShowPromo(boolean showPromo) {
        this.showPromo = showPromo;
    }

    public boolean isDriverDeposit() {
        return driverDeposit;
    }

    /**
     * Reads the enable key of the given object. org.json throws JSONException if the key is
     * missing or not a boolean, and the field then keeps its earlier value; a null argument gives
     * a NullPointerException.
     */
    public void setDriverDeposit(JSONObject driverDeposit) throws JSONException {
        this.driverDeposit = driverDeposit.getBoolean("enable");
    }

    public boolean isEnableTransactionFee() {
        return enableTransactionFee;
    }

    public boolean isDriverSettlement() {
        return driverSettlement;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public int getGoogleAddress() {
        return googleAddress;
    }

    public Arrive getArrive() {
        return arrive;
    }

    public boolean isLicensePlate() {
        return licensePlate;
    }

    /**
     * Returns the currencies list under a singular name.
     */
    public List<Currency> getCurrency() {
        return currencies;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnitDistance() {
        return unitDistance;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getDriverAppAlert() {
        return driverAppAlert;
    }

    public String getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(String maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    public boolean isCarHailing() {
        return carHailing;
    }

    public boolean isStandInQueue() {
        return standInQueue;
    }

    public boolean isHardwareMeter() {
        return hardwareMeter;
    }

    public boolean isEditAvatar() {
        return editAvatar;
    }

    public int getMultipleOptions() {
        return multipleOptions;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    public boolean isShowEnterCard() {
        return showEnterCard;
    }

    /**
     * Takes the whole response rather than the nested object: with no transactionFee key the flag
     * becomes false, and with {transactionFee:{enable:true}} it becomes true.
     */
    public void setTransactionFee(JSONObject response) throws JSONException {
        boolean isTransactionFee = false;
        if (response.has("transactionFee")) {
            JSONObject transactionFee = response.getJSONObject("transactionFee");
            isTransactionFee = transactionFee.getBoolean("enable");
        }
        // Assigned only after parsing succeeds, so a transactionFee object lacking enable throws
        // before this line and leaves the previous flag intact.
        this.enableTransactionFee = isTransactionFee;
    }

    public boolean isSwitchMap() {
        return switchMap;
    }

    public void setSwitchMap(boolean switchMap) {
        this.switchMap = switchMap;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKeyQUp() {
        return publicKeyQUp;
    }

    public void setPublicKeyQUp(String publicKeyQUp) {
        this.publicKeyQUp = publicKeyQUp;
    }
}
