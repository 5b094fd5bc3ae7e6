/*
 * Part of the dispatch server stand-in (see DispatchServer): a job from offer to drop-off, as the
 * driver app's offer, pick-up, drop-off, chat and trip screens send it. A booking of the data file
 * goes "pending" → offered (offer(), pushed as rqJob / rqJobPre) → "booked" (accept) or "confirmed"
 * (acceptPre; "booked" again at startTrip) → "arrived" → "engaged" (pickup) → "droppedOff" (drop,
 * whose receipt is worked out from the trip and the fleet's fareNormal, or a meter's
 * getFleetFareForHW, answered with the fleet's fare settings), or "noShow" / "canceled";
 * the driver's currentBookId follows it, so a relaunch's register resumes the job.
 */
package dispatch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;

public final class TripActions {

    private TripActions() {
    }

    static void install(DispatchServer server) {
        server.on("received", (c, p) -> {
            ObjectNode book = (ObjectNode) server.booking(p.path("bookId").asText());
            if (book != null) book.put("receivedAt", System.currentTimeMillis());
            return DispatchServer.code("returnCode", book != null ? 1 : 0);
        });
        // a reservation offer reached the device (its "received"): {bookId}
        server.on("rqJob", (c, p) -> {
            ObjectNode book = (ObjectNode) server.booking(p.path("bookId").asText());
            if (book != null) book.put("receivedAt", System.currentTimeMillis());
            return null;
        });
        // payload: the id of an offer the driver has no time for (another offer is on screen)
        server.on("busy", (c, p) -> {
            ObjectNode book = offered(server, DispatchServer.JSON.createObjectNode().put("bookId", p.asText()));
            if (book != null) book.put("status", "pending").remove("offeredAt");
            return null;
        });
        // a new map-provider token, answered as the push the app stores it from
        server.on("getTokenMapProvider", (c, p) -> DispatchServer.code("code", 1)
                .put("tokenMapProvider", server.data().path("tokenMapProvider").asText()));
        // 1 accepted, 2 no longer offered to this driver, 3 offer timed out
        server.on("accept", (c, p) -> {
            ObjectNode book = offered(server, p);
            int code = book == null ? 2 : expired(book) ? 3 : 1;
            if (code == 1) take(server, book, "booked");
            return DispatchServer.num(code);
        });
        // code 1 (start: the pick-up time has come), 2 taken by another driver, 3 timed out
        server.on("acceptPre", (c, p) -> {
            ObjectNode book = offered(server, p);
            int code = book == null ? 2 : expired(book) ? 3 : 1;
            ObjectNode reply = DispatchServer.code("code", code);
            if (code == 1) {
                boolean start = !Instant.parse(book.path("request").path("pickUpTime").asText()).isAfter(Instant.now());
                book.put("status", "confirmed").put("driverId", driverId(server));
                if (start) take(server, book, "booked");
                reply.put("start", start);
            }
            return reply;
        });
        server.on("deny", (c, p) -> {
            ObjectNode book = offered(server, p);
            if (book != null) book.put("status", "pending").remove("offeredAt");
            return DispatchServer.code("returnCode", 1);
        });
        server.on("arrive", (c, p) -> {
            ObjectNode book = current(server, p, "booked");
            if (book != null) book.put("status", "arrived").set("arrivedAt", p.get("geo"));
            return DispatchServer.code("returnCode", book != null ? 1 : 0);
        });
        // 1 passenger on board, 0 not the driver's job on the way
        server.on("pickup", (c, p) -> {
            ObjectNode book = current(server, p, "booked", "arrived");
            if (book == null) return DispatchServer.num(0);
            book.put("status", "engaged").put("pickedUpTime", Instant.now().toString()).set("pickedUpAt", p.get("geo"));
            return DispatchServer.num(1);
        });
        // a reservation of the driver starts: code 1, 2 when another job is on
        server.on("startTrip", (c, p) -> {
            ObjectNode book = (ObjectNode) server.booking(p.path("bookId").asText());
            if (book == null || !"confirmed".equals(book.path("status").asText())
                    || !driverId(server).equals(book.path("driverId").asText())) return DispatchServer.code("code", 0);
            if (server.driver().hasNonNull("currentBookId")) return DispatchServer.code("code", 2);
            take(server, book, "booked");
            return DispatchServer.code("code", 1);
        });
        server.on("noShow", (c, p) -> {
            ObjectNode book = current(server, p, "booked", "arrived");
            if (book == null) return DispatchServer.code("code", 0);
            close(server, book, "noShow");
            return DispatchServer.code("code", 1).put("onShift", true);
        });
        // answered by the push cancelResult: 1 done (a reservation not started) or, for a job on
        // the way, sent on to the dispatcher, whose answer is a later push (cancel or continue);
        // 2 already canceled by the customer
        server.on("cancel", (c, p) -> {
            String bookId = p.path("bookId").asText();
            ObjectNode book = (ObjectNode) server.booking(bookId);
            int code = 0;
            if (book != null && "canceled".equals(book.path("status").asText())) {
                code = 2;
            } else if (book != null && driverId(server).equals(book.path("driverId").asText())
                    && book.path("status").asText().matches("confirmed|booked|arrived")) {
                if ("confirmed".equals(book.path("status").asText())) close(server, book, "canceled");
                else book.put("cancelRequested", true);
                code = 1;
            }
            c.sendEvent("cancelResult", DispatchServer.code("code", code).put("bookId", bookId).put("onShift", true));
            return null;
        });
        // kept with the booking; the passenger's side acknowledges it at once
        server.on("chat", (c, p) -> {
            ObjectNode book = (ObjectNode) server.booking(p.path("bookId").asText());
            if (book != null) {
                book.withArray("messages").addObject().put("id", p.path("id").asText())
                        .put("from", "driver").put("body", p.path("body").asText());
                c.sendEvent("ack", JsonNodeFactory.instance.objectNode().put("id", p.path("id").asText()));
            }
            return null;
        });
        // payload: the fleet id; the fleet's masked numbers (none when it doesn't mask)
        server.on("getMaskedPhoneNumber", (c, p) -> {
            ArrayNode numbers = JsonNodeFactory.instance.arrayNode();
            ObjectNode fleet = server.fleet(p.asText());
            if (fleet != null && fleet.path("fleetInfo").hasNonNull("maskedPhoneNumber")) {
                numbers.add(fleet.path("fleetInfo").path("maskedPhoneNumber").asText());
            }
            return numbers;
        });
        server.on("getFlightInfo", (c, p) -> {
            for (JsonNode flight : server.data().withArray("flights")) {
                if (flight.path("ident").asText().equalsIgnoreCase(p.path("ident").asText())) return flight;
            }
            return JsonNodeFactory.instance.objectNode();
        });
        server.on("getFleetInfo", (c, p) -> {
            ObjectNode fleet = server.fleet(p.path("fleetId").asText());
            JsonNode info = fleet == null ? JsonNodeFactory.instance.objectNode() : fleet.path("fleetInfo");
            return JsonNodeFactory.instance.objectNode().put("editDestination", info.path("editDestination").asBoolean())
                    .put("pobTimer", info.path("pobTimer").asBoolean());
        });
        // payload: the new destination of the driver's current job
        server.on("updateBDestination", (c, p) -> {
            ObjectNode book = (ObjectNode) server.booking(server.driver().path("currentBookId").asText(null));
            if (book == null || !p.hasNonNull("address")) return DispatchServer.code("returnCode", 0);
            book.with("request").set("destination", p);
            return DispatchServer.code("returnCode", 1);
        });
        server.on("drop", (c, p) -> {
            ObjectNode book = current(server, p, "engaged");
            if (book == null) return DispatchServer.code("returnCode", 404);
            book.with("request").set("destination", p);
            book.put("status", "droppedOff").put("droppedOffTime", Instant.now().toString());
            ObjectNode reply = DispatchServer.code("returnCode", 200);
            reply.set("response", receipt(server, book, p));
            return reply;
        });
        // a meter trip's drop ({fleetId, bookId, hwData, hwDFare}): the receipt from the fleet's fare
        // settings, into which the app puts the meter's fare and extras
        server.on("getFleetFareForHW", (c, p) -> {
            ObjectNode book = current(server, p, "engaged");
            if (book == null) return DispatchServer.code("code", 0);
            book.put("status", "droppedOff").put("droppedOffTime", Instant.now().toString());
            ObjectNode reply = DispatchServer.code("code", 1);
            reply.set("data", ReceiptActions.receipt(server, book));
            return reply;
        });
        server.on("getIconMapAndFactor", (c, p) -> {
            ObjectNode fleet = server.fleet(p.path("fleetId").asText());
            JsonNode type = JsonNodeFactory.instance.objectNode();
            for (JsonNode vt : fleet == null ? JsonNodeFactory.instance.arrayNode() : fleet.withArray("listVTConfig")) {
                if (vt.path("ty").asText().equals(p.path("vehicleType").asText())) type = vt;
            }
            return JsonNodeFactory.instance.objectNode().put("ft", type.path("ft").asDouble(1.0))
                    .put("iconOnMap", type.path("iconOnMap").asText(""));
        });
    }

    /**
     * Offers a pending booking of the data file to the driver: it is marked offered now, and the
     * returned booking, with the distance and time from the driver's position to its pick-up, is
     * what push("rqJob" or "rqJobPre", ...) sends.
     */
    public static JsonNode offer(DispatchServer server, String bookId) {
        ObjectNode book = (ObjectNode) server.booking(bookId);
        book.put("status", "offered").put("offeredAt", System.currentTimeMillis()).remove("driverId");
        ObjectNode offer = book.deepCopy();
        JsonNode at = server.driver().path("position"), geo = book.path("request").path("pickup").path("geo");
        if (at.size() == 2 && geo.size() == 2) {
            double metres = MapRoutes.metres(new double[]{at.get(0).asDouble(), at.get(1).asDouble()},
                    new double[]{geo.get(1).asDouble(), geo.get(0).asDouble()});
            offer.putObject("offeredInfo").put("distanceValue", Math.round(metres)).put("estimateValue", Math.round(metres / (40 / 3.6)));
        }
        return offer;
    }

    private static String driverId(DispatchServer server) {
        return server.driver().path("info").path("userId").asText();
    }

    /** The booking of the payload while it is offered, or null. */
    private static ObjectNode offered(DispatchServer server, JsonNode p) {
        JsonNode book = server.booking(p.path("bookId").asText());
        return book != null && "offered".equals(book.path("status").asText()) ? (ObjectNode) book : null;
    }

    private static boolean expired(JsonNode book) {
        return System.currentTimeMillis() > book.path("offeredAt").asLong() + book.path("offerInterval").asLong(15000);
    }

    /** The payload's booking when it is the driver's current job in one of the statuses, or null. */
    private static ObjectNode current(DispatchServer server, JsonNode p, String... statuses) {
        String bookId = p.path("bookId").asText();
        JsonNode book = server.booking(bookId);
        if (book == null || !bookId.equals(server.driver().path("currentBookId").asText())) return null;
        for (String status : statuses) {
            if (status.equals(book.path("status").asText())) return (ObjectNode) book;
        }
        return null;
    }

    private static void take(DispatchServer server, ObjectNode book, String status) {
        book.put("status", status).put("driverId", driverId(server));
        server.driver().put("currentBookId", book.path("bookId").asText());
    }

    private static void close(DispatchServer server, ObjectNode book, String status) {
        book.put("status", status);
        if (book.path("bookId").asText().equals(server.driver().path("currentBookId").asText())) {
            server.driver().putNull("currentBookId");
        }
    }

    /**
     * The receipt of a drop: ReceiptActions' receipt with the fare of the trip, from the fleet's
     * fareNormal (starting fee, per km of the trip, per minute on board, minimum) over the driven
     * distance (the tracked one, else the route's) and the time since pick-up.
     */
    private static ObjectNode receipt(DispatchServer server, ObjectNode book, JsonNode drop) {
        ObjectNode fleet = server.fleet(book.path("fleetId").asText());
        JsonNode rate = fleet == null ? JsonNodeFactory.instance.objectNode() : fleet.path("fareNormal");
        double metres = drop.path("distanceTour").asDouble() > 0 ? drop.path("distanceTour").asDouble() : drop.path("distanceGG").asDouble();
        Instant pickedUp = Instant.parse(book.path("pickedUpTime").asText(Instant.now().toString()));
        double minutes = (Instant.now().toEpochMilli() - pickedUp.toEpochMilli()) / 60000.0;
        double fare = rate.path("startingFee").asDouble() + rate.path("feePerKm").asDouble() * metres / 1000
                + rate.path("feePerMinute").asDouble() * minutes;
        fare = Math.round(Math.max(fare, rate.path("minimum").asDouble()) * 100) / 100.0;
        ObjectNode receipt = ReceiptActions.receipt(server, book);
        receipt.put("fare", fare).put("actualFare", true)
                .put("destination", drop.path("address").asText())
                .put("pickupTime", book.path("pickedUpTime").asText())
                .put("distanceTour", metres);
        book.set("receipt", receipt);
        return receipt;
    }
}
