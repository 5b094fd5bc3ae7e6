/*
 * Part of the dispatch stand-in: the actions of the drawer's record screens. Earnings report and
 * its tickets, computed from dispatch.json's "tickets" for the asked range (read in the zone the
 * app sends), payment type and currency; settlements; the driver's credit (balances, saved cards,
 * top-ups charged to a saved card, deposit history); profile (avatar upload, password change);
 * inbox (pages, read, delete). State: dispatch.json's tickets, settlements, creditBalances, cards,
 * transactions and inbox, and the driver's password and avatar.
 */
package dispatch;

import static dispatch.DispatchServer.code;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

/**
 * Answers each record screen from the data file's arrays and the driver node alone, changing them
 * in place, so a top-up, a deleted card or a read message shows up in later replies.
 */
final class RecordActions {

    /** paidBy values of each payment type the report screen sends (its list's index); 0 is all. */
    private static final String[][] PAID_BY = {
            {}, {"Credit"}, {"Cash"}, {"Canceled by"}, {"No show"}, {"Incident"},
            {"Fleet card", "External card", "B2BTerminal"}, {"mDispatcher card"}, {"Corporate card"},
            {"Direct invoicing"}, {"Prepaid", "Corporate prepaid"}, {"QR Code"}};
    /** Fees of the report totals, with the flag that tells the app to show the fee's column. */
    private static final String[][] FEES = {
            {"tip", "tipActive"}, {"tollFee", "tollFeeActive"}, {"meetDriverFee", "meetDriverActive"},
            {"rushHour", "rushHourActive"}, {"heavyTraffic", "heavyTrafficActive"}, {"tax", "taxActive"},
            {"airportSurcharge", "airportActive"}, {"otherFees", "otherFeeActive"}, {"techFee", "techFeeActive"}};
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneId.of("UTC"));

    private RecordActions() {
    }

    static void install(DispatchServer server) {
        server.on("reportSettlement", (c, p) -> earnings(server, p));
        server.on("listTicketsReport", (c, p) -> ticketReport(server, p));
        server.on("settlementHistory", (c, p) -> settlements(server, p));
        server.on("getCreditDriverBalances", (c, p) -> server.data().withArray("creditBalances"));
        server.on("getListCard", (c, p) -> {
            ObjectNode reply = JsonNodeFactory.instance.objectNode().put("code", "200").put("isCrossZone", false);
            reply.set("data", server.data().withArray("cards"));
            return reply;
        });
        server.on("topupDriverBalance", (c, p) -> topUp(server, p));
        server.on("deleteListCreditToken", (c, p) -> {
            for (JsonNode card : p.path("listCard")) {
                remove(server.data().withArray("cards"), "localToken", card.path("localToken").asText());
            }
            return code("returnCode", 200);
        });
        server.on("report_driver_deposit", (c, p) -> {
            ObjectNode reply = JsonNodeFactory.instance.objectNode();
            reply.set("list", page(server.data().withArray("transactions"), p.path("from").asInt(0), p.path("size").asInt(20)));
            return reply;
        });
        server.on("editProfile", (c, p) -> avatar(server, p));
        server.on("changePassword", (c, p) -> {
            ObjectNode driver = server.driver();
            if (!p.path("oldPw").asText().equals(driver.path("password").asText()) || p.path("newPw").asText().isEmpty()) {
                return code("code", 0);
            }
            driver.put("password", p.path("newPw").asText());
            return code("code", 1);
        });
        server.on("getListInbox", (c, p) -> {
            if (!isDriver(server, p)) return code("returnCode", 404);
            ObjectNode reply = code("returnCode", 200);
            reply.set("response", page(server.data().withArray("inbox"), p.path("start").asInt(0), p.path("end").asInt(20)));
            return reply;
        });
        server.on("readInbox", (c, p) -> {
            for (JsonNode message : server.data().withArray("inbox")) {
                if (message.path("_id").asText().equals(p.path("id").asText())) {
                    ((ObjectNode) message).put("read", true);
                    return code("returnCode", 200);
                }
            }
            return code("returnCode", 404);
        });
        server.on("deleteListInbox", (c, p) -> {
            for (JsonNode id : p.path("listInbox")) remove(server.data().withArray("inbox"), "_id", id.asText());
            return code("returnCode", 200);
        });
    }

    /** reportSettlement {startDate, endDate, timezone, currencyISO}: the driver's earnings in the range. */
    private static JsonNode earnings(DispatchServer server, JsonNode rq) {
        double net = 0, rides = 0, tips = 0, gross = 0, cash = 0, fees = 0, deductions = 0;
        List<JsonNode> tickets = tickets(server, rq, 0);
        for (JsonNode t : tickets) {
            net += t.path("netEarning").asDouble();
            rides += t.path("ridePayment").asDouble();
            tips += t.path("tip").asDouble();
            gross += t.path("grossEarning").asDouble();
            if (t.path("paidBy").asText().equals("Cash")) cash += t.path("total").asDouble();
            fees += t.path("transactionFee").asDouble();
            deductions += t.path("driverDeduction").asDouble();
        }
        ObjectNode reply = code("returnCode", 200);
        reply.putObject("response").put("netEarning", net).put("totalRides", tickets.size()).put("ridePayments", rides)
                .put("tip", tips).put("grossEarning", gross).put("totalCash", cash).put("transactionFee", fees)
                .put("driverDeduction", deductions);
        return reply;
    }

    /**
     * listTicketsReport {fleetId, userId, startDate, endDate, paymentType, start, num, timezone,
     * currencyISO}: a page of the driver's tickets and the totals of all of them. Another driver
     * or fleet has no tickets here.
     */
    private static JsonNode ticketReport(DispatchServer server, JsonNode rq) {
        List<JsonNode> tickets = isDriver(server, rq) ? tickets(server, rq, rq.path("paymentType").asInt(0)) : new ArrayList<>();
        ObjectNode total = JsonNodeFactory.instance.objectNode().put("totalReceipts", tickets.size());
        for (JsonNode t : tickets) {
            for (Iterator<String> names = t.fieldNames(); names.hasNext(); ) {
                String name = names.next();
                if (t.get(name).isNumber()) total.put(name, total.path(name).asDouble() + t.get(name).asDouble());
            }
        }
        for (String[] fee : FEES) total.put(fee[1], total.path(fee[0]).asDouble() != 0);
        ObjectNode reply = code("returnCode", 200);
        ObjectNode response = reply.putObject("response");
        response.set("ticket", page(JsonNodeFactory.instance.arrayNode().addAll(tickets), rq.path("start").asInt(0), rq.path("num").asInt(20)));
        response.set("total", total);
        return reply;
    }

    /** The driver's tickets completed within the payload's range, of its payment type and currency. */
    private static List<JsonNode> tickets(DispatchServer server, JsonNode rq, int paymentType) {
        List<JsonNode> found = new ArrayList<>();
        ZoneId zone;
        try {
            zone = ZoneId.of(URLDecoder.decode(URLDecoder.decode(rq.path("timezone").asText("UTC"), "UTF-8"), "UTF-8"));
        } catch (RuntimeException | UnsupportedEncodingException e) {
            zone = ZoneId.of("UTC");
        }
        Instant from = LocalDateTime.parse(rq.path("startDate").asText(), LOCAL).atZone(zone).toInstant();
        Instant to = LocalDateTime.parse(rq.path("endDate").asText(), LOCAL).atZone(zone).toInstant();
        List<String> paidBy = Arrays.asList(PAID_BY[paymentType < PAID_BY.length ? paymentType : 0]);
        for (JsonNode t : server.data().withArray("tickets")) {
            Instant done = Instant.from(ISO.parse(t.path("completedTime").asText()));
            String by = t.path("paidBy").asText();
            if (done.isBefore(from) || done.isAfter(to) || !t.path("currencyISO").asText().equals(rq.path("currencyISO").asText())) {
                continue;
            }
            if (paidBy.isEmpty() || paidBy.contains(by) || (paymentType == 3 && by.startsWith("Canceled by"))) found.add(t);
        }
        return found;
    }

    /** settlementHistory {start, num, timezone, currencyISO}: a page of settlements and the total paid. */
    private static JsonNode settlements(DispatchServer server, JsonNode rq) {
        ArrayNode all = JsonNodeFactory.instance.arrayNode();
        double paid = 0;
        for (JsonNode s : server.data().withArray("settlements")) {
            if (s.path("currencyISO").asText().equals(rq.path("currencyISO").asText())) {
                all.add(s);
                paid += s.path("paidAmount").asDouble();
            }
        }
        ObjectNode reply = code("returnCode", 200);
        ObjectNode response = reply.putObject("response");
        response.set("settlement", page(all, rq.path("start").asInt(0), rq.path("num").asInt(20)));
        response.putObject("total").put("totalAmount", paid);
        return reply;
    }

    /**
     * topupDriverBalance {amount, currentAmount, currencyISO, localToken}: charges the saved card
     * and credits the driver's balance in that currency, with a top-up transaction. A card swiped
     * on the card screen (cardTracks) is declined, as ReceiptActions declines every charged card.
     */
    private static JsonNode topUp(DispatchServer server, JsonNode rq) {
        if (rq.has("cardTracks")) return ReceiptActions.declined();
        JsonNode card = null;
        for (JsonNode saved : server.data().withArray("cards")) {
            if (saved.path("localToken").asText().equals(rq.path("localToken").asText())) card = saved;
        }
        double amount;
        try {
            amount = Double.parseDouble(rq.path("amount").asText());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (card == null || !(amount > 0)) {
            ObjectNode reply = code("returnCode", card == null ? 404 : 400);
            reply.putObject("response").put("message", card == null ? "Card not found" : "Invalid amount");
            return reply;
        }
        String currency = rq.path("currencyISO").asText();
        ObjectNode balance = null;
        for (JsonNode b : server.data().withArray("creditBalances")) {
            if (b.path("currencyISO").asText().equals(currency)) balance = (ObjectNode) b;
        }
        if (balance == null) balance = server.data().withArray("creditBalances").addObject().put("currencyISO", currency);
        balance.put("value", balance.path("value").asDouble() + amount);
        // Nothing is charged here: a saved card with a matching localToken and a positive amount
        // are enough for the balance to grow and for a top-up transaction to be inserted at the
        // front of the list.
        server.data().withArray("transactions").insertObject(0).put("dateAndTime", ISO.format(Instant.now()))
                .put("type", 0).put("amount", amount).put("currency", currency).put("reason", card.path("cardMask").asText());
        ObjectNode reply = code("returnCode", 200);
        reply.set("response", balance);
        return reply;
    }

    /**
     * editProfile {dataObjEncode}: a base64 PNG becomes the driver's avatar. It is kept and served at
     * the path answered, under the image url as the fleet's other pictures are ("/images/...").
     */
    private static JsonNode avatar(DispatchServer server, JsonNode rq) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(rq.path("dataObjEncode").asText());
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length < 8 || image[1] != 'P' || image[2] != 'N' || image[3] != 'G') return code("returnCode", 400);
        ObjectNode info = server.driver().with("info");
        String path = "/images/avatars/" + info.path("userId").asText() + "-" + image.length + ".png";
        server.uploads.put(path.substring(1), image);
        info.put("avatar", path);
        ObjectNode reply = code("returnCode", 200);
        reply.putObject("response").put("avatar", path);
        return reply;
    }

    private static boolean isDriver(DispatchServer server, JsonNode rq) {
        ObjectNode driver = server.driver();
        return driver.path("info").path("userId").asText().equals(rq.path("userId").asText())
                && driver.path("fleetId").asText().equalsIgnoreCase(rq.path("fleetId").asText());
    }

    private static ArrayNode page(ArrayNode all, int start, int size) {
        ArrayNode page = JsonNodeFactory.instance.arrayNode();
        for (int i = Math.max(start, 0); i < all.size() && page.size() < size; i++) page.add(all.get(i));
        return page;
    }

    private static void remove(ArrayNode list, String key, String value) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).path(key).asText().equals(value)) list.remove(i);
        }
    }
}
