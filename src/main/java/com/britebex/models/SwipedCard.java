package com.britebex.models;

/**
 * A card whose track data came encrypted from a swiper; the track data is what gets sent for payment.
 */
public class SwipedCard extends BritebexCard {

    private String mTrackData;

    public String getTrackData() {
        return mTrackData;
    }

    public void setTrackData(String aTrackData) {
        mTrackData = aTrackData;
    }
}
