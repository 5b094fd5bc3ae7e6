package com.mivitra.mapprovider.model;

import java.io.Serializable;

/**
 * The place picked on the search screen, handed back as an intent extra.
 */
public class SearchDetailResponse implements Serializable {

    private BookingLocation searchDetail;

    public SearchDetailResponse(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }
}
