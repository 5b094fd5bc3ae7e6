/*
 * Holds one trip's fare parts, fee switches and payment details, and works out the receipt amounts
 * from them. Callers fill the fields through setters, then call getSubTotal(...) first: it adds
 * the fare and surcharges and stores the sum in the subTotal field. The tax, tip, tech fee,
 * commission and promo getters read that stored field when they work out percentages. getTotal and
 * getTotalReceiptWithOutPromo add those values up; getTotal also subtracts the promo and floors
 * the result at zero. When actualFare is false, most of these getters return preset amounts
 * instead of percentages.
 */
package com.mivitra.taxidriver.client.core.model;

import android.text.TextUtils;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Implements Serializable, so every non-transient field, including the -1 edit markers, is written
 * out when the object is serialized.
 */
public class Receipt implements Serializable {

    /**
     * Payment and outcome labels that getPaiByString compares against paidBy; the switch matches
     * them exactly, with case counting.
     */
    public static final String NO_SHOW                      = "No show";
    public static final String INCIDENT                     = "Incident";
    public static final String CASH                         = "Cash";
    public static final String CREDIT                       = "Credit";
    public static final String FLEET_CARD                   = "Fleet card";
    public static final String EXTERNAL_CARD                = "External card";
    public static final String MDISPATCHER_CARD             = "mDispatcher card";
    public static final String CORPORATE_CARD               = "Corporate card";
    public static final String CORPORATE_PREPAID            = "Corporate prepaid";
    public static final String PERSONAL_CARD                = "Personal card";
    public static final String C_DIRECT_INVOICING           = "Direct invoicing";
    public static final String B2B_TERMINAL          = "B2BTerminal";
    public static final String CANCELED_BY_DRIVER           = "Canceled by driver";
    public static final String CANCELED_BY_PASSENGER        = "Canceled by passenger";
    public static final String CANCELED_BY_DISPATCH         = "Canceled by dispatch";
    public static final String CANCELED_BY_CC               = "Canceled by CC";
    public static final String CANCELED_BY_MDISPATCHER      = "Canceled by mDispatcher";
    public static final String CANCELED_BY_CORPORATE_ADMIN  = "Canceled by Corporate Admin";
    public static final String CANCELED_BY_WB               = "Canceled by Web Booking";
    public static final String CAB_HAILING = "Car-hailing";
     /**
      * Integer payment type codes for the paymentType field; getPaiByString does not use them, it
      * reads the String labels above.
      */
     public final static int PAY_BY_CASH = 0;
    public final static int PAY_BY_PASSENGER = 1;
    public final static int PAY_BY_INPUT = 2;
    public final static int PAY_BY_FLEET_CARD = 3;
    public final static int PAY_BY_SWIPE_CARD = 4;
    public final static int DIRECT_BILLING = 5;
    public final static int PRE_PAID = 7;
    public final static int PAY_BY_PRE_PAID = 8;
    public final static int PAY_BY_QR_CODE = 9;
    public final static int PAY_BY_DIRECT_BILLING = 6;
    public final static int PAY_BY_B2B_TERMINAL = 7;
    public static final String PREPAID = "Prepaid";
    public static final String CANCELED_BY_PARTNER = "Canceled by partner";
    public static final String QR_CODE = "QR Code";

    /**
     * Money amounts for the trip: fare, airportSurcharge, rushHour and heavyTraffic feed
     * getSubTotal. Each getSubTotal(...) call overwrites subTotal, and getTipValue reads tip as a
     * percent of it.
     */
    private double  bookingFee           ,partnerCommission,
            fare                    ,airportSurcharge       ,
            total                   ,tip                    ,
            rushHour                ,heavyTraffic           ,
            promoAmount             ,subTotal               ,
            minimum,tollFee;
    /**
     * Base values for the fees that can be a percent or a flat amount; they default to 0, and a
     * commission of 0 or less makes getCommissionValue return 0 on an actual fare.
     */
    private double commissionValue  = 0;
    private double taxValue         = 0;
    private double techFeeValue         = 0;
    /**
     * commissionType and techFeeType pick the mode: null or "amount" in any case means a flat
     * value, and any other string means a percent of subTotal.
     */
    private String commissionType,receiptComment;
    private String techFeeType;
    private double tax;
    /**
     * When false, getTechFeeValue returns 0 whatever techFeeValue holds.
     */
    private boolean techFeeActive;
    /**
     * Preset tax amount; it is used, like tipFee below, in place of a percentage when actualFare
     * is false.
     */
    private double taxFee;
    private double tipFee;
    private double otherFees;
    private boolean tollFeeActive;
    /**
     * meetDriverFee is added in getSubTotal only while meetDriverActive is true.
     */
    private boolean meetDriverActive;
    private double meetDriverFee;

    public String getQrName() {
        return qrName;
    }

    public void setQrName(String qrName) {
        this.qrName = qrName;
    }

    public String getQrImage() {
        return qrImage;
    }

    public void setQrImage(String qrImage) {
        this.qrImage = qrImage;
    }

    private String qrName,qrImage;

    private boolean editBasicFare,editTip;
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

    public boolean isAddNote() {
        return addNote;
    }

    public void setAddNote(boolean addNote) {
        this.addNote = addNote;
    }

    private boolean addNote;

    public boolean isActualFare() {
        return actualFare;
    }

    public void setActualFare(boolean actualFare) {
        this.actualFare = actualFare;
    }

    /**
     * Switches the calculators between percentages of subTotal (true) and the preset taxFee,
     * tipFee, bookingFee and promoAmount (false).
     */
    private boolean actualFare;

    public double getBookingFee() {
        return bookingFee;
    }

    public void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public double getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(double taxFee) {
        this.taxFee = taxFee;
    }

    public double getTipFee() {
        return tipFee;
    }

    public void setTipFee(double tipFee) {
        this.tipFee = tipFee;
    }

    public boolean isEditTax() {
        return editTax;
    }

    public void setEditTax(boolean editTax) {
        this.editTax = editTax;
    }

    private boolean editTax;

    public boolean isEditOtherFees() {
        return editOtherFees;
    }

    public void setEditOtherFees(boolean editOtherFees) {
        this.editOtherFees = editOtherFees;
    }

    private boolean editOtherFees;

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

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    /**
     * getTipValue checks this before actualFare, so false gives a tip of 0 even when a preset
     * tipFee is set.
     */
    private boolean tipActive;

    public boolean isTipActive() {
        return tipActive;
    }

    public void setTipActive(boolean tipActive) {
        this.tipActive = tipActive;
    }

    private boolean travellerSignature,rating,trackingLog;

    public boolean isTravellerSignature() {
        return travellerSignature;
    }

    public void setTravellerSignature(boolean travellerSignature) {
        this.travellerSignature = travellerSignature;
    }

    public boolean isRating() {
        return rating;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public boolean isTrackingLog() {
        return trackingLog;
    }

    public void setTrackingLog(boolean trackingLog) {
        this.trackingLog = trackingLog;
    }

    public String getPsgEmail() {
        return psgEmail;
    }

    public void setPsgEmail(String psgEmail) {
        this.psgEmail = psgEmail;
    }

    private String psgEmail;

    public int getIsMinimum() {
        return isMinimum;
    }


    private int isMinimum;





    private int     paymentType     ,pricingType;

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }


    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    /**
     * Promo size: a flat amount when couponType is "amount" in any case, otherwise a percent; 0 or
     * less turns the promo off for actual fares.
     */
    private double couponValue  = 0;

    public String getCouponType() {
        return couponType;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    private String couponType;


    public boolean isAirportActive() {
        return airportActive;
    }

    public void setAirportActive(boolean airportActive) {
        this.airportActive = airportActive;
    }

    private boolean airportActive;

    /**
     * bookingFeeActive is kept as an int, and only exactly 1 counts as active, so 0, 2 or -1 all
     * read as false.
     */
    public boolean isBookingFeeActive() {
        return bookingFeeActive == 1;
    }


    public void setBookingFeeActive(int bookingFeeActive) {
        this.bookingFeeActive = bookingFeeActive ;
    }

    private int bookingFeeActive;

    public boolean isTaxActive() {
        return taxActive;
    }

    public void setTaxActive( boolean taxActive) {
        this.taxActive = taxActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public void setHeavyTrafficActive(boolean heavyTrafficActive) {
        this.heavyTrafficActive = heavyTrafficActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public void setOtherFeeActive( boolean otherFeeActive) {
        this.otherFeeActive = otherFeeActive;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public void setRushHourActive(boolean rushHourActive) {
        this.rushHourActive = rushHourActive;
    }

    /**
     * taxActive gates getTaxValueBaseOnSubTotal; the calculators in this class do not read
     * heavyTrafficActive, rushHourActive or otherFeeActive, and getSubTotal takes its own flags
     * and amounts instead.
     */
    private boolean heavyTrafficActive,rushHourActive, otherFeeActive,taxActive;

    public double getSubTotal() {
        return subTotal;
    }
    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }
    public double getOtherFees() {
        return otherFees;
    }
    public void setOtherFees(double otherFees) {
        this.otherFees = otherFees;
    }


    private String destination,currencyISO,timeZoneDestination;
    private String token;
    private String pickupTime;

    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getPickupTime() {
        return pickupTime;
    }
    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public double getMinimum() {
        return minimum;
    }
    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public double getTotal() {
        return total;
    }
    public void setTotal(double total) {
        this.total = total;
    }

    public double getFare() {
        return fare;
    }
    public void setFare(double fare) {
        this.fare = fare;
    }

    public double getTip() {
        return tip;
    }
    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getTax() {
        return tax;
    }
    /**
     * Stores a manual tax override that getTaxValueBaseOnSubTotal reads; the tax field returned by
     * getTax is left as it was.
     */
    public void setTaxEdit(double tax) {
        this.taxEdit = tax;
    }
    public double getAirportSurcharge() {
        return airportSurcharge;
    }
    public void setAirportSurcharge(double airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }


    public double getRushHour() {
        return rushHour;
    }
    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }
    public void setHeavyTraffic(double heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    private String promoCode;
    public String getPromoCode() {
        return promoCode;
    }
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }
    private String paidBy;
    private String bookFrom;
    public String getPaidBy() {
        return paidBy;
    }
    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getBookFrom() {
        return bookFrom;
    }
    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }


    private String customerName,completedTime;

    public String getCustomerName() {
        return customerName;
    }
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
    private String pickup;

    public String getReceiptComment() {
        return receiptComment;
    }

    public void setReceiptComment(String receiptComment) {
        this.receiptComment = receiptComment;
    }

    public String getPickup() {
        return pickup;
    }
    public void setPickup(String pickup) {
        this.pickup = pickup;
    }
    public String getTimeZoneDestination() {
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the device's
        // default time zone ID.
        return TextUtils.isEmpty(timeZoneDestination) ? TimeZone.getDefault().getID():timeZoneDestination;
    }
    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public String getCompletedTime() {
        return completedTime;
    }
    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    private String bookId, approvalCode;
    public String getBookId() {
        return bookId;
    }
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
    public String getApprovalCode() {
        return approvalCode;
    }
    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    /**
     * Maps the paidBy label to a string resource ID. Several labels share one resource (Personal
     * card and Credit, for example), and a label not listed, such as Car-hailing, falls to
     * R.string.complete. A String switch on null throws NullPointerException, so paidBy must be
     * set before this is called.
     */
    public int getPaiByString(){
        switch (paidBy){
            case CASH:
                return R.string.completed_cash;
            case QR_CODE:
                return R.string.completed_qr_code;
            case CORPORATE_CARD:
                return R.string.completed_corporate;
            case CORPORATE_PREPAID:
            case PREPAID:
                return R.string.complete_pre_paid;
            case C_DIRECT_INVOICING:
                return R.string.completed_direct;
            case B2B_TERMINAL:
            case EXTERNAL_CARD:
            case FLEET_CARD:
                return R.string.complete_fleet_card;
            case MDISPATCHER_CARD:
                return R.string.completed_mdispatcher_card;
            case PERSONAL_CARD:
            case CREDIT:
                return R.string.completed_personal;
            case NO_SHOW:
                return R.string.noshow;
            case CANCELED_BY_DISPATCH:
                return R.string.cancel_by_dispatch;
            case CANCELED_BY_DRIVER:
                return R.string.canceled_by_driver;
            case CANCELED_BY_MDISPATCHER:
                return R.string.cancel_by_mdispatch;
            case CANCELED_BY_CORPORATE_ADMIN:
                return R.string.corp_cancel;
            case CANCELED_BY_PARTNER:
                return R.string.canceled_by_partner;
            case CANCELED_BY_PASSENGER:
                return R.string.canceled_by_passenger;
            case CANCELED_BY_CC:
                return R.string.canceled_by_cc;
            case INCIDENT:
                return R.string.incident;
            case CANCELED_BY_WB:
                return R.string.cancelled_by_wb;
            default:
                return R.string.complete;
        }
    }


    public String getCommissionType() {
        return commissionType;
    }
    public void setCommissionType(String commissionType) {
        this.commissionType = commissionType;
    }

    public String getTechFeeType() {
        return techFeeType;
    }
    public void setTechFeeType(String techFeeType) {
        this.techFeeType = techFeeType;
    }
    public String getDestination() {
        return destination;
    }


    private double techFee;


    ///////////////////////////////////////////////////////////////
    // CALCULATE
    ///////////////////////////////////////////////////////////////

    public double getTechFeeDefaultValue() {
        return techFeeValue;
    }
    /**
     * Returns 0 when the tech fee is off, the flat techFeeValue when techFeeType is null or
     * "amount", and otherwise techFeeValue percent of the stored subTotal: 4 on a subTotal of 50
     * gives 2.0. Unlike tax, tip and commission, it ignores actualFare.
     */
    public double getTechFeeValue() {
        double result = 0;
        if (!techFeeActive) return result;
        else result = techFeeValue;
        if (techFeeType != null && !techFeeType.equalsIgnoreCase("amount")){
            result = NumberUtils.round(subTotal * this.techFeeValue / 100, 2);
        }
        return  result;
    }
    public void setTechFeeValue(double techFeeValue) {
        this.techFeeValue = techFeeValue;
    }
    /**
     * -1 means no tip override; setTipEdit with any other value, 0 included, makes getTipValue
     * return that value directly.
     */
    private double tipEdit = -1;
    /**
     * Raw commission setting, without the actualFare, type and subTotal logic that
     * getCommissionValue applies.
     */
    public double getCommissionDefaultValue() {
        return commissionValue;
    }
    /**
     * On a preset fare this returns bookingFee. On an actual fare it returns 0 when
     * commissionValue is 0 or less, the flat value when commissionType is null or "amount", and
     * otherwise a percent of the stored subTotal: 10 on 50 gives 5.0.
     */
    public double getCommissionValue() {
        double result = 0;
        if (!actualFare) result = bookingFee;
        else{
            if (commissionValue <= 0) return result;
            else result = commissionValue;
            if (commissionType != null && !commissionType.equalsIgnoreCase("amount")){
                result = NumberUtils.round(subTotal * commissionValue / 100, 2);
            }
        }

        return  +result;
    }
    public void setCommissionValue(double commissionValue) {
        this.commissionValue = commissionValue;
    }

    public double getTaxValue() {
        return taxValue;
    }
    public void setTaxValue(double taxValue) {
        this.taxValue = taxValue;
    }
    /**
     * Checks run in this order: tax off gives 0, a preset fare gives taxFee, an override other
     * than -1 wins, and otherwise the result is taxValue percent of the stored subTotal, e.g. 10
     * on 50 gives 5.0. Call getSubTotal(...) first so that subTotal is current.
     */
    public double getTaxValueBaseOnSubTotal() {
        if (!taxActive) return 0;
        if (!actualFare) return taxFee;
        // use the edited tax when one is set
        if (taxEdit != -1 ) return taxEdit;
        return NumberUtils.round(subTotal * taxValue / 100, 2);
    }

    /**
     * -1 means no tax override.
     */
    private double taxEdit = -1;
    /**
     * Follows the same order as tax: tip off gives 0, then the preset tipFee, then the tipEdit
     * override, then tip as a percent of the stored subTotal, e.g. 15 on 50 gives 7.5.
     */
    public double getTipValue() {

        if (!tipActive) return 0;
        if (!actualFare) return tipFee;
        // use the edited tip when one is set
        if (tipEdit != -1) {
            return tipEdit;
        } else {
            return NumberUtils.round(subTotal * tip / 100, 2);
        }
    }
    public void setTipEdit(double tipEdit) {
        this.tipEdit = tipEdit;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    /**
     * A preset fare returns promoAmount unchanged; otherwise a subTotal or couponValue of 0 or
     * less gives 0. Because "amount".equalsIgnoreCase accepts null, a null couponType counts as a
     * percent, whereas for commission and tech fee a null type means a flat amount.
     */
    public double getPromoValueBaseOnSubTotal() {
        if (!actualFare) return  promoAmount;
        double result = 0;
        if (subTotal <= 0 || couponValue <= 0) return result;

        if ("amount".equalsIgnoreCase(couponType)) {
            result = couponValue;
        }
        else result = NumberUtils.round(subTotal * couponValue / 100, 2);

        return result;
    }
    public double getTechFee() {
        return techFee;
    }

    private double distanceTour;
    /**
     * Adds up the subtotal and also stores it in subTotal for the percent getters. Airport and
     * heavy traffic are added only when their parameters are true, rush hour is always added, and
     * toll and other fees come from the arguments, not the fields. Example: fare 20, airport 5
     * shown, rush 2, heavy 3 hidden, other 1, toll 4, meet driver off gives 32.
     */
    public double getSubTotal(boolean showAirport, boolean showHeavyTraffic, double otherFee, double tollFee) {
        double result = fare;
        if (showAirport) result += airportSurcharge;
        result += rushHour;
        if (showHeavyTraffic) result += heavyTraffic;
        result += otherFee;
        result += tollFee;
        result += (meetDriverActive ? meetDriverFee : 0);
        subTotal = result;
        return subTotal;
    }

    public double getTotalReceiptWithOutPromo(boolean showAirport, boolean showHeavyTraffic, double otherFee, double tollFee) {
        // Java evaluates the operands left to right, so getSubTotal refreshes subTotal before the
        // tax, tip, tech fee and commission getters read it; if the sum were reordered they would
        // use an older subTotal. The promo is not subtracted here, and the result is not floored
        // at zero.
        return getSubTotal(showAirport, showHeavyTraffic, otherFee, tollFee) + getTaxValueBaseOnSubTotal() + getTipValue() + getTechFeeValue() + getCommissionValue();
    }

    /**
     * Adds the fees to the given subTotal, but the percent fees read the stored field, so pass the
     * value returned by a getSubTotal(...) call made just before. Example: 50 + tax 5 + tip 7.5 +
     * commission 5 - flat promo 8 = 59.5.
     */
    public double getTotal(double subTotal) {
        double result;
        result = subTotal+ getTaxValueBaseOnSubTotal() + getTipValue() + getTechFeeValue() + getCommissionValue();
        result =  result - getPromoValueBaseOnSubTotal();
        // A promo bigger than the rest is floored: 5 with a promo of 8 gives -3, which is returned
        // as 0.
        if (result >= 0) return result;
        else return 0;
    }
    public double getDistanceTour() {
        return distanceTour;
    }
    public void setDistanceTour(double distanceTour) {
        this.distanceTour = distanceTour;
    }


    public boolean isEditBasicFare() {
        return editBasicFare;
    }

    public void setEditBasicFare(boolean editBasicFare) {
        this.editBasicFare = editBasicFare;
    }

    public boolean isEditTip() {
        return editTip;
    }

    public void setEditTip(boolean editTip) {
        this.editTip = editTip;
    }


}
