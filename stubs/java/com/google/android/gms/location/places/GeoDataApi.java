/*
 * Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataApi: place
 * autocomplete answered from the small place list shipped with the stand-ins (places.json on the
 * class path, from stubs/resources). A place matches when every typed word begins a word of its
 * name or address; the best five are returned, nearest to the centre of the given bounds first.
 */
package com.google.android.gms.location.places;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GeoDataApi {
    private static final int MAX_PREDICTIONS = 5;
    private static final int INTERNAL_ERROR = 8;

    /**
     * The filter (type restrictions) is not applied: every listed place is an address.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                 LatLngBounds bounds, Object filter) {
        JSONArray places;
        try {
            // A missing or unreadable places.json (read again on every call) gives status 8 and no
            // predictions, since no request ever goes to Google's Places service.
            places = readPlaces();
        } catch (Exception e) {
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(INTERNAL_ERROR), new ArrayList<>()));
        }
        List<String> typed = words(query);
        List<JSONObject> matches = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.optJSONObject(i);
            List<String> placeWords = words(fullText(place));
            boolean match = !typed.isEmpty();
            for (String word : typed) {
                match &= startsAnyWord(placeWords, word);
            }
            if (match) {
                matches.add(place);
            }
        }
        // Without bounds the matches keep their order in places.json; with bounds, distance from
        // the centre is the only ranking, whereas the real service orders predictions by its own
        // relevance.
        if (bounds != null) {
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            matches.sort((a, b) -> Float.compare(distance(center, a), distance(center, b)));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (JSONObject place : matches.subList(0, Math.min(MAX_PREDICTIONS, matches.size()))) {
            predictions.add(new AutocompletePrediction(place.optString("placeId"), fullText(place)));
        }
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0), predictions));
    }

    private static JSONArray readPlaces() throws Exception {
        try (InputStream in = GeoDataApi.class.getClassLoader().getResourceAsStream("places.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        }
    }

    private static String fullText(JSONObject place) {
        return place.optString("name") + ", " + place.optString("address") + ", " + place.optString("city")
                + ", " + place.optString("country");
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private static boolean startsAnyWord(List<String> words, String prefix) {
        for (String word : words) {
            if (word.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static float distance(LatLng from, JSONObject place) {
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, place.optDouble("lat"), place.optDouble("lng"), result);
        return result[0];
    }
}
