package com.britebex.models;

/**
 * Card holder's name as read from the card.
 */
public class BillingAddress {

    private String mFirstName;

    private String mLastName;

    public void setFirstName(String aFirstName) {
        mFirstName = aFirstName;
    }

    public void setLastName(String aLastName) {
        mLastName = aLastName;
    }
}
