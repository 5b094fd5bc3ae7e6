package com.mivitra.taxidriver.client.core.payment;

/**
 * Told by the card form's fields when one of them holds a complete value, so the form can move on.
 */
public interface CardListener {

    /**
     * @param type 0 for the card number, 1 for the expiry date, 2 for the security code
     */
    void onFullTextChange(int type);
}
