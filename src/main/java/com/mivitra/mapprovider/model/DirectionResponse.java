/*
 * Holds a directions result reduced to one route: its summed distance and duration, its overview
 * polyline and its bounds. The nested Gson deserializer picks the route with the smallest total
 * leg distance, breaking ties by shorter duration, and copies that route's polyline and bounds.
 * Parsing errors are caught, so callers get whatever fields were set before the failure.
 */
package com.mivitra.mapprovider.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DirectionResponse extends MapProviderResponse {
    private double distance = 0;
    private long duration = 0;
    private String overview_polyline;
    private LatLngBounds bounds;

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getOverview_polyline() {
        return overview_polyline;
    }

    public void setOverview_polyline(String overview_polyline) {
        this.overview_polyline = overview_polyline;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public void setBounds(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public static class DirectionResponseTypeAdapter implements JsonDeserializer<DirectionResponse> {

        @Override
        public DirectionResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            DirectionResponse directionResponse = new DirectionResponse();
            try {
                JsonObject directionsJSObject = json.getAsJsonObject();
                if (directionsJSObject.has("status"))
                    directionResponse.setStatus(directionsJSObject.get("status").getAsString());
                JsonArray routesJSaray = directionsJSObject.getAsJsonArray("routes");
                // indexTmp counts routes as they are walked, index remembers the chosen one, and
                // the distancemax and durationmax pair hold the smallest totals seen so far.
                int indexTmp = 0;
                int index = 0;
                double distance = 0;
                double distancemax = 0;
                long duration = 0;
                long durationmax = 0;
                for (JsonElement route : routesJSaray) {
                    JsonArray legsJSarray = route.getAsJsonObject().getAsJsonArray("legs");
                    for (JsonElement leg : legsJSarray) {
                        JsonObject legJS = leg.getAsJsonObject();
                        distance += legJS.getAsJsonObject("distance").get("value").getAsDouble();
                        // Compound assignment narrows the double to long, so fractional seconds
                        // per leg are dropped.
                        duration += legJS.getAsJsonObject("duration").get("value").getAsDouble();
                    }
                    // A zero minimum counts as unset, so the first route always wins its turn and
                    // a later route replaces any zero-distance one. Example: routes 5000/600,
                    // 4000/700, 4000/650 pick index 0, then 1 as shorter, then 2 as the
                    // equal-distance, faster one.
                    if (distancemax == 0 || distancemax > distance || (distancemax == distance && durationmax > duration)) {
                        distancemax = distance;
                        durationmax = duration;
                        index = indexTmp;
                    }
                    // Per-route sums are reset here, or the next route's legs would add onto this
                    // one.
                    distance = 0;
                    duration = 0;
                    indexTmp++;
                }
                directionResponse.setDistance(distancemax);
                directionResponse.setDuration(durationmax);
                // An empty routes array makes this get throw; the catch then leaves the response
                // with only its status and zero distance and duration.
                JsonObject shortestRoutesJS = routesJSaray.get(index).getAsJsonObject();
                directionResponse.setOverview_polyline(shortestRoutesJS.getAsJsonObject("overview_polyline").get("points").getAsString());
                JsonObject boundsJSObject = shortestRoutesJS.getAsJsonObject("bounds");
                JsonObject northeastJSObject = boundsJSObject.getAsJsonObject("northeast");
                JsonObject southwestJSObject = boundsJSObject.getAsJsonObject("southwest");
                // LatLngBounds takes southwest first, then northeast.
                directionResponse.setBounds(new LatLngBounds(new LatLng(southwestJSObject.get("lat").getAsDouble(), southwestJSObject.get("lng").getAsDouble()), new LatLng(northeastJSObject.get("lat").getAsDouble(), northeastJSObject.get("lng").getAsDouble())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return directionResponse;
        }
    }
}
