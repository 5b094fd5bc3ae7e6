/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePrediction:
 * one suggested place for typed text.
 */
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final String fullText;

    AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The place's name and address; the stand-in marks no matched words, so the style is not used.
     */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
