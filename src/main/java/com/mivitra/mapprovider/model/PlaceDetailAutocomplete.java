/*
 * Parses a predictions reply in which each prediction already carries a full place result. The
 * nested Gson deserializer turns every prediction into a suggestion holding its description and a
 * location built by the shared place-detail parser, then stores the list. Any failure, including
 * one bad prediction, discards the whole reply and yields null instead of a response.
 */
package com.mivitra.mapprovider.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PlaceDetailAutocomplete extends MapProviderResponse {
    private List<PlaceAutocomplete> autocompleteList;

    public List<PlaceAutocomplete> getAutocompleteList() {
        return autocompleteList;
    }

    /**
     * Private, yet reachable from the nested adapter, which is the only writer in this code.
     */
    private void setAutocompleteList(List<PlaceAutocomplete> autocompleteList) {
        this.autocompleteList = autocompleteList;
    }

    public static class PlaceDetailAutocompleteTypeAdapter implements JsonDeserializer<PlaceDetailAutocomplete> {

        @Override
        public PlaceDetailAutocomplete deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            PlaceDetailAutocomplete placeDetailAutocomplete;
            try {
                placeDetailAutocomplete = new PlaceDetailAutocomplete();
                JsonObject predictionsListJSObject = json.getAsJsonObject();
                if (predictionsListJSObject.has("status"))
                    placeDetailAutocomplete.setStatus(predictionsListJSObject.get("status").getAsString());
                // A missing predictions key returns null here and the loop then throws, ending in
                // the null result.
                JsonArray predictionsJSArray = predictionsListJSObject.getAsJsonArray("predictions");
                List<PlaceAutocomplete> autocompleteList = new ArrayList<>();
                for (JsonElement object : predictionsJSArray) {
                    JsonObject predictionsJSObject = object.getAsJsonObject();
                    String description = predictionsJSObject.get("description").getAsString();
                    PlaceAutocomplete placeAutocomplete = new PlaceAutocomplete(description);
                    // Each prediction needs a result object with geometry, address components and
                    // formatted address, or getBookingLocation throws.
                    placeAutocomplete.setSearchDetail(PlaceDetailResponse.PlaceDetailResponseTypeAdapter.getBookingLocation(predictionsJSObject.get("result").getAsJsonObject()));
                    autocompleteList.add(placeAutocomplete);
                }
                placeDetailAutocomplete.setAutocompleteList(autocompleteList);
            }catch(Exception e) {
                e.printStackTrace();
                placeDetailAutocomplete = null;
            }
            return placeDetailAutocomplete;
        }
    }
}
