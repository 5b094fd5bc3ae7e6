/*
 * Holds a distance-matrix result as the smallest per-row distance and duration plus totals over
 * every element. The nested Gson deserializer handles two reply shapes: a rows array of elements,
 * or a data object that carries only the totals. Any parse failure is caught and the response is
 * returned as filled so far.
 */
package com.mivitra.mapprovider.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DistanceMatrixResponse extends MapProviderResponse{
    /**
     * distance and duration describe one row, the best one; totalDistance and totalDuration sum
     * all rows.
     */
    private double distance = 0;
    private long duration = 0;
    private double totalDistance = 0;
    private long totalDuration = 0;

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

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public static class DistanceMatrixResponseTypeAdapter implements JsonDeserializer<DistanceMatrixResponse> {

        @Override
        public DistanceMatrixResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            DistanceMatrixResponse distanceMatrixResponse = new DistanceMatrixResponse();
            try {
                JsonObject distanceMatrixJSObject = json.getAsJsonObject();
                if (distanceMatrixJSObject.has("status"))
                    distanceMatrixResponse.setStatus(distanceMatrixJSObject.get("status").getAsString());
                // Checking for rows decides the reply shape; an absent key sends parsing to the
                // data branch.
                if(distanceMatrixJSObject.has("rows")) {
                    JsonArray rowsJSarray = distanceMatrixJSObject.getAsJsonArray("rows");
                    double distance = 0;
                    double distancemax = 0;
                    long duration = 0;
                    long durationmax = 0;
                    double totalDistance = 0;
                    long totalDuration = 0;
                    // Each row's element values are summed into the row pair and into the running
                    // totals; the totals are never reset.
                    for (JsonElement row : rowsJSarray) {
                        JsonArray elementsJSarray = row.getAsJsonObject().getAsJsonArray("elements");
                        for (JsonElement element : elementsJSarray) {
                            JsonObject elementJS = element.getAsJsonObject();
                            distance += elementJS.getAsJsonObject("distance").get("value").getAsDouble();
                            // As with the totals below, adding a double into a long narrows it,
                            // dropping fractional seconds.
                            duration += elementJS.getAsJsonObject("duration").get("value").getAsDouble();
                            totalDistance += elementJS.getAsJsonObject("distance").get("value").getAsDouble();
                            totalDuration += elementJS.getAsJsonObject("duration").get("value").getAsDouble();
                        }
                        // Same rule as the route choice: lowest row distance wins, ties go to
                        // lower duration, and a zero minimum is treated as unset. Example: rows
                        // summing 1000/120 and 800/200 give distance 800, duration 200, totals
                        // 1800 and 320.
                        if (distancemax == 0 || distancemax > distance || (distancemax == distance && durationmax > duration)) {
                            distancemax = distance;
                            durationmax = duration;
                        }
                        distance = 0;
                        duration = 0;
                    }
                    distanceMatrixResponse.setDistance(distancemax);
                    distanceMatrixResponse.setDuration(durationmax);
                    distanceMatrixResponse.setTotalDistance(totalDistance);
                    distanceMatrixResponse.setTotalDuration(totalDuration);
                }else {
                    // A missing data object makes this throw, which the catch below handles.
                    distanceMatrixResponse.setTotalDistance(distanceMatrixJSObject.getAsJsonObject("data").get("distance").getAsDouble());
                    distanceMatrixResponse.setTotalDuration(distanceMatrixJSObject.getAsJsonObject("data").get("duration").getAsLong());
                }
            } catch (Exception e) {
                // A reply that says OK but cannot be read in full is not passed on as a success.
                if ("OK".equals(distanceMatrixResponse.getStatus()))
                    distanceMatrixResponse.setStatus("ZERO_RESULTS");
                e.printStackTrace();
            }
            return distanceMatrixResponse;
        }
    }
}
