/*
 * Part of the dispatch server stand-in: the actions of the receipt and payment after drop-off. The
 * receipt of a dropped-off booking (ticketDetail) is the one its drop made (TripActions), else one
 * made from the booking and the fleet's fare settings ("fare" of the fleet in dispatch.json); a payment (complete, payForHardWare) moves the
 * booking to completed with its ticket and answers through the completeResult push, as the server
 * does; cards are charged by no one here, so a card payment is declined (unpaid). The completed
 * bookings' tickets make the driver's receipt list (listTicketsByUserAndStatus); addSignature and
 * rating are kept on the booking.
 */
package dispatch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class ReceiptActions {

    /** paidBy of a ticket per paymentType the app sends (PendingReceiptFragment, InputCCActivity). */
    private static final String[] PAID_BY = {"Cash", "Credit", "Credit", "Fleet card", "Credit", "Direct invoicing",
            "Direct invoicing", "B2BTerminal", "Prepaid", "QR Code"};

    private ReceiptActions() {
    }

    static void install(DispatchServer server) {
        server.on("ticketDetail", (c, p) -> {
            JsonNode book = server.booking(server.driver().path("currentBookId").asText(null));
            if (book == null || !book.path("status").asText().equals("droppedOff")) return DispatchServer.code("returnCode", 404);
            ObjectNode reply = DispatchServer.code("returnCode", 200);
            reply.set("response", receipt(server, book));
            return reply;
        });
        DispatchServer.Action pay = (c, p) -> {
            c.sendEvent("completeResult", pay(server, p));
            return null;
        };
        server.on("complete", pay);
        server.on("payForHardWare", pay);
        server.on("isShowZipCode", (c, p) -> JsonNodeFactory.instance.booleanNode(
                driverFleet(server).path("fleetInfo").path("showZipCode").asBoolean(false)));
        server.on("listTicketsByUserAndStatus", (c, p) -> {
            if (!p.path("userId").asText().equals(server.driver().path("info").path("userId").asText())) {
                return DispatchServer.code("returnCode", 404);
            }
            List<JsonNode> tickets = new ArrayList<>();
            for (JsonNode book : server.data().withArray("bookings")) {
                if (book.has("ticket") && book.path("fleetId").asText().equals(p.path("fleetId").asText())) tickets.add(book.get("ticket"));
            }
            tickets.sort((a, b) -> b.path("completedTime").asText().compareTo(a.path("completedTime").asText()));
            ObjectNode reply = DispatchServer.code("returnCode", 200);
            ArrayNode page = reply.putArray("response");
            int start = p.path("start").asInt(0), num = p.path("num").asInt(20);
            for (int i = start; i < tickets.size() && i < start + num; i++) page.add(tickets.get(i));
            return reply;
        });
        server.on("addSignature", (c, p) -> {
            JsonNode book = server.booking(p.path("bookId").asText());
            if (book == null || p.path("data").asText().isEmpty()) return DispatchServer.code("returnCode", 404);
            ((ObjectNode) book).putObject("signature").put("type", p.path("type").asText()).put("data", p.path("data").asText());
            return DispatchServer.code("returnCode", 200);
        });
        // the app sends it without a reply listener; a reply would read as the rating push
        server.on("rating", (c, p) -> {
            JsonNode book = server.booking(p.path("bookId").asText());
            if (book != null) ((ObjectNode) book).set("rating", p);
            return null;
        });
    }

    /** The receipt of a dropped-off booking as the app's Receipt reads it: the one of its drop, if any. */
    static ObjectNode receipt(DispatchServer server, JsonNode book) {
        if (book.has("receipt")) return book.get("receipt").deepCopy();
        ObjectNode receipt = driverFleet(server).path("fare").deepCopy();
        JsonNode request = book.path("request"), psg = book.path("psgInfo");
        receipt.put("bookId", book.path("bookId").asText());
        receipt.put("bookFrom", book.path("bookFrom").asText());
        receipt.put("currencyISO", book.path("currencyISO").asText());
        receipt.put("fare", request.path("estimate").path("fare").path("etaFare").asDouble());
        receipt.put("pickup", request.path("pickup").path("address").asText());
        receipt.put("destination", request.path("destination").path("address").asText());
        receipt.put("timeZoneDestination", request.path("destination").path("timezone").asText());
        receipt.put("pickupTime", request.path("pickUpTime").asText());
        receipt.put("customerName", psg.path("firstName").asText() + " " + psg.path("lastName").asText());
        receipt.put("psgEmail", psg.path("email").asText());
        receipt.put("paymentType", request.path("paymentType").asInt(0));
        receipt.put("pricingType", book.path("pricingType").asInt(0));
        if (psg.hasNonNull("cardToken")) receipt.put("token", psg.path("cardToken").asText());
        return receipt;
    }

    /** The completeResult of a payment: the booking completed with its ticket, or the refusal. */
    private static ObjectNode pay(DispatchServer server, JsonNode p) {
        ObjectNode book = (ObjectNode) server.booking(p.path("bookId").asText());
        int type = p.path("paymentType").asInt(-1);
        if (book == null || !book.path("status").asText().equals("droppedOff") || type < 0 || type >= PAID_BY.length) {
            return DispatchServer.code("returnCode", 404);
        }
        if (type == 1 || type == 2 || type == 4) return declined();
        if (type == 8 && book.has("prepaidBalance") && book.path("prepaidBalance").asDouble() < p.path("total").asDouble()) {
            ObjectNode shortOf = DispatchServer.code("returnCode", 450);
            shortOf.putObject("response");
            return shortOf;
        }
        if (p.has("destination")) book.with("request").set("destination", p.get("destination"));
        ObjectNode ticket = receipt(server, book);
        for (String key : new String[]{"total", "subTotal", "fare", "tip", "tax", "techFee", "promoAmount", "promoCode",
                "partnerCommission", "tollFee", "otherFees", "heavyTraffic", "airportSurcharge", "rushHour", "isMinimum"}) {
            if (p.has(key)) ticket.set(key, p.get(key));
        }
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        ticket.put("completedTime", iso.format(new Date()));
        ticket.put("paidBy", PAID_BY[type]);
        ticket.put("customerId", book.path("psgInfo").path("userId").asText());
        book.set("ticket", ticket);
        book.put("status", "completed");
        server.driver().putNull("currentBookId");
        ObjectNode result = DispatchServer.code("returnCode", 200);
        result.putObject("response").put("onShift", !server.driver().path("status").asText().equals("bookOff")).set("ticket", ticket);
        return result;
    }

    /** No card is charged by the stand-in: the gateway's answer to a card it would charge. */
    static ObjectNode declined() {
        ObjectNode declined = DispatchServer.code("returnCode", 458);
        declined.putObject("response").put("message", "Your card was declined.");
        return declined;
    }

    private static JsonNode driverFleet(DispatchServer server) {
        return server.fleet(server.driver().path("fleetId").asText());
    }
}
