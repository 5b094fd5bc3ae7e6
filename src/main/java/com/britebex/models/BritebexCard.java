package com.britebex.models;

/**
 * A payment card read in clear: number, expiration (MMYY) and the holder's address.
 */
public class BritebexCard implements Tender {

    private String mCardNumber;

    private String mCardExpiration;

    private BillingAddress mAddress;

    public void setCardNumber(String aCardNumber) {
        mCardNumber = aCardNumber;
    }

    public void setCardExpiration(String aCardExpiration) {
        mCardExpiration = aCardExpiration;
    }

    public void setAddress(BillingAddress aAddress) {
        mAddress = aAddress;
    }
}
