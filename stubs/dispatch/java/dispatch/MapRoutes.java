/*
 * Part of the dispatch server stand-in (see DispatchServer): the map provider endpoints the app
 * falls back to on the server (MapProvider's /api/mapProvider/geoCoding, directions and
 * distancematrix) and QUpLocationApi's /api/mapProvider/autocomplete, answered in the Google web
 * API shapes that the app's PlaceDetailResponse, DirectionResponse, DistanceMatrixResponse and
 * PlaceDetailAutocomplete adapters read. Addresses come from the data file's small place list;
 * distances are the great-circle distance between the given coordinates, durations that distance
 * at 40 km/h.
 */
package dispatch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Works only from coordinates given as "lat,lng" and the place list, so text addresses are never
 * geocoded, unlike Google's web APIs, which also take addresses; a route has a single leg whose
 * polyline joins the two points directly, while Google's follows the roads.
 */
class MapRoutes {

    private static final double SPEED = 40 / 3.6; // m/s
    private final ArrayNode places;

    MapRoutes(ArrayNode places) {
        this.places = places;
    }

    /** The reply for a map provider path, or null when the path is not one of them. */
    JsonNode answer(String path, Map<String, List<String>> query) {
        switch (path) {
            case "api/mapProvider/geoCoding": {
                double[] at = latLng(param(query, "latlng"));
                ObjectNode reply = status(at == null ? "INVALID_REQUEST" : "OK");
                ArrayNode results = reply.putArray("results");
                // Reverse geocoding gives one result, the nearest place however far it is, where
                // Google lists several results from most to least specific; with an empty place
                // list the result carries the coordinates as its address and no components.
                if (at != null) results.add(result(nearest(at), at));
                return reply;
            }
            case "api/mapProvider/directions": {
                double[] from = latLng(param(query, "origin")), to = latLng(param(query, "destination"));
                if (from == null || to == null) return status("NOT_FOUND").set("routes", JsonNodeFactory.instance.arrayNode());
                ObjectNode reply = status("OK");
                ObjectNode route = reply.putArray("routes").addObject();
                ObjectNode leg = measure(route.putArray("legs").addObject(), from, to);
                leg.set("start_location", point(from));
                leg.set("end_location", point(to));
                route.putObject("overview_polyline").put("points", polyline(from, to));
                ObjectNode bounds = route.putObject("bounds");
                bounds.set("northeast", point(new double[]{Math.max(from[0], to[0]), Math.max(from[1], to[1])}));
                bounds.set("southwest", point(new double[]{Math.min(from[0], to[0]), Math.min(from[1], to[1])}));
                return reply;
            }
            case "api/mapProvider/distancematrix": {
                String[] origins = param(query, "origins").split("\\|"), destinations = param(query, "destinations").split("\\|");
                ObjectNode reply = status("OK");
                ArrayNode rows = reply.putArray("rows");
                for (String origin : origins) {
                    ArrayNode elements = rows.addObject().putArray("elements");
                    for (String destination : destinations) {
                        double[] from = latLng(origin), to = latLng(destination);
                        // A single origin or destination that is not "lat,lng" turns the whole
                        // reply into INVALID_REQUEST with no rows, whereas Google's Distance
                        // Matrix keeps the matrix and marks just that element NOT_FOUND.
                        if (from == null || to == null) return status("INVALID_REQUEST");
                        measure(elements.addObject().put("status", "OK"), from, to);
                    }
                }
                return reply;
            }
            case "api/mapProvider/autocomplete": {
                String input = param(query, "input").toLowerCase(Locale.ROOT).trim();
                ArrayNode predictions = JsonNodeFactory.instance.arrayNode();
                for (JsonNode place : places) {
                    String text = place.path("name").asText() + ", " + place.path("address").asText();
                    if (!input.isEmpty() && text.toLowerCase(Locale.ROOT).contains(input)) {
                        double[] at = {place.path("lat").asDouble(), place.path("lng").asDouble()};
                        ObjectNode prediction = predictions.addObject().put("description", text);
                        // Google's autocomplete predictions carry no geometry, but here each one
                        // holds a full geocoding result, so no further lookup is needed.
                        prediction.set("result", result(place, at));
                    }
                }
                ObjectNode reply = status(predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
                reply.set("predictions", predictions);
                return reply;
            }
            default:
                return null;
        }
    }

    private static String param(Map<String, List<String>> query, String name) {
        List<String> values = query.getOrDefault(name, Collections.<String>emptyList());
        return values.isEmpty() ? "" : values.get(0);
    }

    private static ObjectNode status(String status) {
        return JsonNodeFactory.instance.objectNode().put("status", status);
    }

    /** "lat,lng" → {lat, lng}, or null. */
    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static ObjectNode point(double[] at) {
        return JsonNodeFactory.instance.objectNode().put("lat", at[0]).put("lng", at[1]);
    }

    private JsonNode nearest(double[] at) {
        JsonNode best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonNode place : places) {
            double d = metres(at, new double[]{place.path("lat").asDouble(), place.path("lng").asDouble()});
            if (d < bestDistance) {
                bestDistance = d;
                best = place;
            }
        }
        return best;
    }

    /** A geocoding result at the given point with the place's address. */
    private static ObjectNode result(JsonNode place, double[] at) {
        ObjectNode result = JsonNodeFactory.instance.objectNode();
        result.put("formatted_address", place == null ? at[0] + "," + at[1] : place.path("address").asText());
        if (place != null) result.put("vicinity", place.path("name").asText());
        result.putObject("geometry").set("location", point(at));
        ArrayNode components = result.putArray("address_components");
        if (place != null) {
            component(components, place.path("zipCode").asText(), "postal_code");
            component(components, place.path("city").asText(), "locality");
            component(components, place.path("region").asText(), "administrative_area_level_1");
            component(components, place.path("country").asText(), "country");
        }
        return result;
    }

    private static void component(ArrayNode components, String name, String type) {
        ObjectNode component = components.addObject().put("long_name", name).put("short_name", name);
        component.putArray("types").add(type);
    }

    /** Adds distance and duration {value, text} for a straight run from one point to the other. */
    private static ObjectNode measure(ObjectNode node, double[] from, double[] to) {
        long metres = Math.round(metres(from, to));
        long seconds = Math.round(metres / SPEED);
        node.putObject("distance").put("value", metres).put("text", String.format(Locale.ROOT, "%.1f km", metres / 1000.0));
        node.putObject("duration").put("value", seconds).put("text", (seconds + 59) / 60 + " mins");
        return node;
    }

    /** Great-circle distance in metres. */
    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The encoded-polyline text of the two points. */
    private static String polyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
