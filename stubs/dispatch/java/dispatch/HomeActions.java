/*
 * Part of the dispatch server stand-in (see DispatchServer): the main screen's own actions and the
 * driver's car. Queues (getListQueue, joinQueue, leaveQueue, getPosition) from the data file's
 * queues, the driver's place in one kept as driver.queueId / driver.queuePosition; ad banners
 * (getBannerAds) from the fleet's "banners"; the deposit check (checkDriverBalance) from
 * driver.deposit against fleetInfo.minDeposit; street hailing (cabHailing), which opens a booking
 * with the passenger on board; the fleet's vehicles (getCars) and the driver's choice of one
 * (setVehicle).
 */
package dispatch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

final class HomeActions {

    private HomeActions() {
    }

    static void install(DispatchServer server) {
        // {fleetId, lat, lon}: the fleet's queues as [{id, name}]
        server.on("getListQueue", (c, p) -> server.fleet(p.path("fleetId").asText()) == null
                ? JsonNodeFactory.instance.arrayNode() : server.data().withArray("queues"));
        // {queueId, lat, lon}: a booked-in driver joins behind the queue's "waiting" cars
        server.on("joinQueue", (c, p) -> {
            JsonNode queue = queue(server, p.path("queueId").asText());
            if (queue == null || !"bookIn".equals(server.driver().path("status").asText())) return DispatchServer.code("code", 0);
            String position = String.valueOf(queue.path("waiting").asInt(0) + 1);
            server.driver().put("queueId", queue.path("id").asText()).put("queuePosition", position);
            return DispatchServer.code("code", 1).put("queueId", queue.path("id").asText()).put("position", position);
        });
        server.on("leaveQueue", (c, p) -> {
            boolean queued = p.path("queueId").asText().equals(server.driver().path("queueId").asText());
            if (queued) server.driver().remove("queueId");
            return DispatchServer.code("code", queued ? 1 : 0);
        });
        // {queueId}: the driver's place, as text
        server.on("getPosition", (c, p) -> JsonNodeFactory.instance.textNode(server.driver().path("queuePosition").asText()));
        server.on("getBannerAds", (c, p) -> {
            ObjectNode reply = JsonNodeFactory.instance.objectNode().put("applyTo", "driver");
            reply.set("banners", fleet(server).path("banners").isArray() ? fleet(server).get("banners") : reply.arrayNode());
            return reply;
        });
        // {geo}: code false when the deposit in the zone's currency is below the fleet's minimum
        server.on("checkDriverBalance", (c, p) -> {
            JsonNode info = fleet(server).path("fleetInfo");
            String currency = info.path("currencies").path(0).path("iso").asText();
            ObjectNode reply = JsonNodeFactory.instance.objectNode().put("zoneCurrencyISO", currency);
            ArrayNode values = reply.putObject("driverDeposit").putArray("valueByCurrencies");
            double balance = 0;
            for (JsonNode value : server.driver().withArray("deposit")) {
                values.add(value);
                if (value.path("currencyISO").asText().equals(currency)) balance = value.path("value").asDouble();
            }
            return reply.put("code", balance >= info.path("minDeposit").asDouble(0));
        });
        // the Book's {pickup, platform}: a street-hail booking, the passenger already on board
        server.on("cabHailing", (c, p) -> {
            ObjectNode driver = server.driver();
            if (!"bookIn".equals(driver.path("status").asText())) return DispatchServer.code("code", 2);
            ArrayNode bookings = server.data().withArray("bookings");
            String bookId = String.valueOf(3001 + bookings.size());
            ObjectNode book = bookings.addObject().put("bookId", bookId).put("fleetId", driver.path("fleetId").asText())
                    .put("status", "engaged").put("bookFrom", "Car-hailing")
                    .put("currencyISO", fleet(server).path("fleetInfo").path("currencies").path(0).path("iso").asText());
            book.putObject("request").set("pickup", p.get("pickup"));
            driver.put("currentBookId", bookId).remove("queueId");
            return DispatchServer.code("code", 1).put("bookId", bookId).put("tip", 0);
        });
        // the fleet's vehicles as the plate list reads them: _id is the vehicle's record id
        // (Vehicle.vehicleId), vhcId its number
        server.on("getCars", (c, p) -> {
            ArrayNode cars = JsonNodeFactory.instance.arrayNode();
            for (JsonNode vehicle : server.data().withArray("vehicles")) {
                ObjectNode car = cars.addObject().put("_id", vehicle.path("vehicleId").asText())
                        .put("vhcId", vehicle.path("vhcId").asText()).put("plateNumber", vehicle.path("plateNumber").asText());
                car.putObject("type").put("name", vehicle.path("vehicleType").asText());
            }
            return cars;
        });
        // the chosen car's _id: it becomes the driver's vehicle
        server.on("setVehicle", (c, p) -> {
            for (JsonNode vehicle : server.data().withArray("vehicles")) {
                if (vehicle.path("vehicleId").asText().equals(p.asText())) {
                    server.driver().put("vehicleId", vehicle.path("vhcId").asText());
                    ObjectNode reply = DispatchServer.code("code", 1);
                    reply.set("vehicle", vehicle);
                    return reply;
                }
            }
            return DispatchServer.code("code", 0);
        });
    }

    private static ObjectNode fleet(DispatchServer server) {
        return server.fleet(server.driver().path("fleetId").asText());
    }

    private static JsonNode queue(DispatchServer server, String queueId) {
        for (JsonNode queue : server.data().withArray("queues")) {
            if (queue.path("id").asText().equals(queueId)) return queue;
        }
        return null;
    }
}
