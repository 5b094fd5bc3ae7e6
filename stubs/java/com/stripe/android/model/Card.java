// Stand-in for Stripe's Android SDK (com.stripe.android.model.Card): the card to be tokenized.
package com.stripe.android.model;

/**
 * Unlike Stripe's Card, this stub has no getters, so the values it keeps are never read back.
 */
public class Card {

    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String name;
    private final String addressZip;
    private final String addressLine1;
    private final String addressCity;
    private final String addressState;
    private final String addressCountry;

    private Card(Builder b) {
        number = b.number;
        expMonth = b.expMonth;
        expYear = b.expYear;
        cvc = b.cvc;
        name = b.name;
        addressZip = b.addressZip;
        addressLine1 = b.addressLine1;
        addressCity = b.addressCity;
        addressState = b.addressState;
        addressCountry = b.addressCountry;
    }

    public static class Builder {
        private final String number;
        private final Integer expMonth;
        private final Integer expYear;
        private final String cvc;
        private String name, addressZip, addressLine1, addressCity, addressState, addressCountry;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public Builder name(String name) { this.name = name; return this; }

        public Builder addressZip(String addressZip) { this.addressZip = addressZip; return this; }

        public Builder addressLine1(String addressLine1) { this.addressLine1 = addressLine1; return this; }

        public Builder addressCity(String addressCity) { this.addressCity = addressCity; return this; }

        public Builder addressState(String addressState) { this.addressState = addressState; return this; }

        public Builder addressCountry(String addressCountry) { this.addressCountry = addressCountry; return this; }

        public Card build() {
            return new Card(this);
        }
    }
}
