/*
 * Pairs an autocomplete suggestion's text and optional place id with a parsed location; the
 * package-private constructor and setter are used by the predictions parser, which leaves placeId
 * null.
 */
package com.mivitra.mapprovider.model;

public class PlaceAutocomplete {
    public CharSequence placeId;
    public CharSequence description;
    private BookingLocation searchDetail;

    public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
        this.placeId = placeId;
        this.description = description;
    }

    PlaceAutocomplete(CharSequence description) {
        this.description = description;
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    void setSearchDetail(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    @Override
    public String toString() {
        return description.toString();
    }
}
