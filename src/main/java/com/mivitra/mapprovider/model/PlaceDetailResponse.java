/*
 * Turns a place-detail or geocoding reply into a BookingLocation. The nested Gson deserializer
 * picks the result object, or the first entry of a results array, and hands it to
 * getBookingLocation, which the autocomplete parser also reuses for each prediction. That helper
 * sets coordinates, zip code, a trimmed address, vicinity and a composite city key, but not the
 * source tag.
 */
package com.mivitra.mapprovider.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class PlaceDetailResponse extends MapProviderResponse {
    private BookingLocation searchDetail;

    public BookingLocation getSearchDetail() {
        return searchDetail;
    }

    public void setSearchDetail(BookingLocation searchDetail) {
        this.searchDetail = searchDetail;
    }

    public static class PlaceDetailResponseTypeAdapter implements JsonDeserializer<PlaceDetailResponse> {

        /**
         * Requires geometry.location, address_components and formatted_address; any missing one
         * throws, and both callers catch it.
         */
        static BookingLocation getBookingLocation(JsonObject searchDetailObject) {
            BookingLocation newSearchDetail = new BookingLocation();
            JsonObject locationJSObject = searchDetailObject.getAsJsonObject("geometry").getAsJsonObject("location");
            // Stored as longitude then latitude to match the order BookingLocation's getters read.
            newSearchDetail.setGeo(new double[]{locationJSObject.get("lng").getAsDouble(), locationJSObject.get("lat").getAsDouble()});
            String locality = null, adminarealv1 = null, country = null;
            JsonArray address_components = searchDetailObject.getAsJsonArray("address_components");
            // A component can list several types, so each type is checked; a later component of
            // the same type overwrites an earlier value.
            for (JsonElement address_component : address_components) {
                JsonArray typesJSArray = address_component.getAsJsonObject().getAsJsonArray("types");
                for (JsonElement typeObject : typesJSArray) {
                    switch (typeObject.getAsString()) {
                        case "country":
                            country = address_component.getAsJsonObject().get("long_name").getAsString();
                            break;
                        case "administrative_area_level_1":
                            adminarealv1 = address_component.getAsJsonObject().get("long_name").getAsString();
                            break;
                        case "locality":
                            locality = address_component.getAsJsonObject().get("long_name").getAsString();
                            break;
                        case "postal_code":
                            newSearchDetail.setZipCode(address_component.getAsJsonObject().get("long_name").getAsString());
                            break;
                    }
                }
            }
            String formatted_address = searchDetailObject.get("formatted_address").getAsString();
            // Drops a trailing country, so "1 Main St, Springfield, Canada" with country Canada
            // becomes "1 Main St, Springfield"; without a country match the text is kept as is.
            if(!TextUtils.isEmpty(country) && formatted_address.endsWith(", " + country)) {
                formatted_address = formatted_address.substring(0, formatted_address.length() - (", " + country).length());
            }
            newSearchDetail.setAddress(formatted_address);
            if (searchDetailObject.has("vicinity"))
                newSearchDetail.setVicinity(searchDetailObject.get("vicinity").getAsString());
            // City becomes zip_locality_region_country with blanks for missing parts, so zip
            // 12345, locality Springfield, no region and country Canada give
            // "12345_Springfield__Canada".
            newSearchDetail.setCity((TextUtils.isEmpty(newSearchDetail.getZipCode())?"":newSearchDetail.getZipCode()) +
                    "_" + (TextUtils.isEmpty(locality)?"":locality) +
                    "_" + (TextUtils.isEmpty(adminarealv1)?"":adminarealv1) +
                    "_" + (TextUtils.isEmpty(country)?"":country));
            return newSearchDetail;
        }

        @Override
        public PlaceDetailResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PlaceDetailResponse placeDetailResponse = new PlaceDetailResponse();
            try {
                JsonObject placeJSObject = json.getAsJsonObject();
                if (placeJSObject.has("status"))
                    placeDetailResponse.setStatus(placeJSObject.get("status").getAsString());
                JsonObject searchDetailObject = placeJSObject.getAsJsonObject("result");
                // getAsJsonObject gives null for an absent key, which switches to the geocoding
                // shape and uses only its first result.
                if(searchDetailObject == null)
                    searchDetailObject = json.getAsJsonObject().getAsJsonArray("results").get(0).getAsJsonObject();
                placeDetailResponse.setSearchDetail(getBookingLocation(searchDetailObject));
            } catch (Exception e) {
                // Any failure, including an empty results array, replaces whatever status was read
                // with ZERO_RESULTS.
                placeDetailResponse.setStatus("ZERO_RESULTS");
                e.printStackTrace();
            }
            return placeDetailResponse;
        }
    }
}
