/*
 * Read-only serializable holder of a stored card: two tokens, the card type text, the masked
 * number, the holder's name and an int type. Nothing in this class sets the fields, so each stays
 * null, or 0 for type, until something outside fills it.
 */
package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

/**
 * A stored card of the driver; type 0 is a personal card, 1 a corporate one.
 */
public class CreditCard implements Serializable {

    private String localToken;
    private String crossToken;
    private String cardType;
    private String cardMask;
    private String cardHolder;
    private int type;

    public String getLocalToken() {
        return localToken;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardMask() {
        return cardMask;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public int getType() {
        return type;
    }
}
