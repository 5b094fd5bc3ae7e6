/*
 * Stands in for the taxi dispatch server that commands the driver devices: the socket.io session
 * (QUPService's actions and pushes) and the REST calls of QUpWebServiceApi, QUpLocationApi's
 * autocomplete and MapProvider's /api/mapProvider fallbacks, all on one port of 127.0.0.1. A plain
 * stand-in: one fleet and one driver with their vehicles, queues and bookings read from
 * stubs/dispatch/dispatch.json, a little state (the driver's status, position and bookings), and
 * push(event, json) for any server event. The app reaches it through DeviceDB's server and
 * server-location settings ("http://127.0.0.1:PORT", see url()).
 */
package dispatch;

import com.corundumstudio.socketio.AckMode;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DispatchServer {

    public static final String DATA_FILE = "stubs/dispatch/dispatch.json";
    /** The stand-ins' shared place list, which the map-provider answers are made from. */
    static final String PLACES = "stubs/resources/places.json";
    /** The fleet's pictures, served under imagesUrl (url()) + "/images/". */
    static final String IMAGES = "stubs/dispatch/images";
    static final ObjectMapper JSON = new ObjectMapper();

    private final ObjectNode data;
    private final MapRoutes maps;
    /** Clients that signed in (register answered 1 or 19); pushes go to them. */
    private final List<SocketIOClient> drivers = new CopyOnWriteArrayList<>();
    /** Every socket action and REST path received, in order, with its payload. */
    private final List<Object[]> received = new CopyOnWriteArrayList<>();
    /** Pictures uploaded by the app (avatars), by their path under imagesUrl. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private SocketIOServer io;
    private int port;

    interface Action {
        JsonNode answer(SocketIOClient client, JsonNode payload);
    }

    public DispatchServer() throws IOException {
        this(new File(DATA_FILE));
    }

    public DispatchServer(File dataFile) throws IOException {
        data = (ObjectNode) JSON.readTree(dataFile);
        maps = new MapRoutes((ArrayNode) JSON.readTree(new File(PLACES)));
    }

    /** Starts on a free port. */
    public DispatchServer start() {
        int free;
        try (ServerSocket probe = new ServerSocket(0)) {
            free = probe.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return start(free);
    }

    /** Starts on the given port (again on the same one after stop(), to bring the server back). */
    public synchronized DispatchServer start(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        // the app treats an ack of its requests as an error report; only buzz is acknowledged
        config.setAckMode(AckMode.MANUAL);
        // paths other than /socket.io go on to the REST handler
        config.setAllowCustomRequests(true);
        // uploads such as the signature PNG (addSignature) exceed netty-socketio's 64 KB default
        config.setMaxFramePayloadLength(1 << 20);
        config.setMaxHttpContentLength(1 << 20);
        // data knob "socketDown": true refuses socket handshakes (REST still answers)
        config.setAuthorizationListener(handshake -> !data.path("socketDown").asBoolean(false));
        io = new SocketIOServer(config);
        io.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(WRONG_URL_HANDLER, "rest", new Rest());
            }
        });
        io.addDisconnectListener(drivers::remove);
        on("register", this::register);
        on("getDriverInfo", this::driverInfo);
        on("agreement", (c, p) -> { driver().put("isAgreement", true); return code("returnCode", 1); });
        on("bookIn", (c, p) -> vehicle() == null ? num(0) : num(setStatus("bookIn")));
        on("bookOff", (c, p) -> num(setStatus("bookOff")));
        on("f1", this::position);
        on("hwMeterStatus", (c, p) -> {
            boolean status = p.path("status").asBoolean(false);
            driver().put("hwMeterStatus", status);
            return code("code", 1).put("status", status);
        });
        on("getMyTrips", this::myTrips);
        on("logout", (c, p) -> { drivers.remove(c); setStatus("bookOff"); return code("returnCode", 1); });
        on("sendMailApp", (c, p) -> code("returnCode", p.path("email").asText().contains("@") ? 200 : 400));
        on("ack", (c, p) -> null);
        // each area of the app adds its actions here
        HomeActions.install(this);
        ReceiptActions.install(this);
        RecordActions.install(this);
        DeviceActions.install(this);
        TripActions.install(this);
        io.addEventListener("buzz", JsonNode.class, (client, payload, ack) -> {
            received.add(new Object[]{"buzz", payload});
            if (ack.isAckRequested()) ack.sendAckData();
            client.sendEvent("buzz", JsonNodeFactory.instance.objectNode());
        });
        io.start();
        this.port = port;
        return this;
    }

    /** Closes the port and every connection (the app sees the server go away). */
    public synchronized void stop() {
        if (io == null) return;
        // netty closes its channels at once but lingers 2 s before its threads end: let that run
        // apart and return as soon as the port is free again
        new Thread(io::stop, "dispatch-stop").start();
        io = null;
        drivers.clear();
        for (int tries = 0; tries < 250; tries++) {
            try (ServerSocket probe = new ServerSocket()) {
                probe.setReuseAddress(true);
                probe.bind(new InetSocketAddress("127.0.0.1", port));
                return;
            } catch (IOException busy) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /** The value for DeviceDB's server and server-location settings. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public int port() {
        return port;
    }

    /**
     * Sends a server event to every signed-in driver device. json: a JSON text, a JsonNode, a
     * Map/List/number/string value, an org.json object (by its text), or null for no argument.
     * Returns how many devices it went to.
     */
    public int push(String event, Object json) {
        Object[] args = json == null ? new Object[0] : new Object[]{toNode(json)};
        int sent = 0;
        for (SocketIOClient client : drivers) {
            if (client.isChannelOpen()) {
                client.sendEvent(event, args);
                sent++;
            }
        }
        return sent;
    }

    /** The live state (fleets, driver, vehicles, queues, bookings); tests may change it. */
    public ObjectNode data() {
        return data;
    }

    /** Payloads received for a socket action or REST path (e.g. "api/fleet/checkFleetCode"), oldest first. */
    public List<JsonNode> received(String action) {
        List<JsonNode> list = new ArrayList<>();
        for (Object[] r : received) {
            if (r[0].equals(action)) list.add((JsonNode) r[1]);
        }
        return list;
    }

    /** Socket and REST calls answered since start, as "action" names in order. */
    public List<String> actions() {
        List<String> list = new ArrayList<>();
        for (Object[] r : received) list.add((String) r[0]);
        return list;
    }

    void on(String action, Action handler) {
        io.addEventListener(action, JsonNode.class, (client, payload, ack) -> {
            JsonNode reply;
            synchronized (this) {
                received.add(new Object[]{action, payload});
                reply = handler.answer(client, payload == null ? JsonNodeFactory.instance.nullNode() : payload);
            }
            if (reply != null) client.sendEvent(action, reply);
        });
    }

    // ---- socket actions ----

    /**
     * Sign-in codes as SignInActivity and SplashActivity read them: 4 fleet unknown or closed,
     * 5 phone not a driver of the fleet, 8 driver inactive, 9 password needed, 11 wrong password,
     * 2 SMS code sent (no verifyCode), 3 wrong code; signed in: 1, or 19 while the licence is not
     * agreed. verifyCode "1" is the app's stored session (QUPService.onStartCommand, reAuthorize).
     * Data knob "registerReply" (e.g. {"returnCode": 6}, {"returnCode": 10, "msg": "..."}) is sent
     * instead, for the codes this one fleet and driver can't give (0, 6, 7, 10...).
     */
    private JsonNode register(SocketIOClient client, JsonNode rq) {
        if (data.hasNonNull("registerReply")) return data.get("registerReply");
        ObjectNode fleet = fleet(rq.path("fleetId").asText());
        ObjectNode driver = driver();
        if (fleet == null || !fleet.path("isActive").asBoolean()) return code("returnCode", 4);
        if (!driver.path("fleetId").asText().equals(fleet.path("fleetId").asText())
                || !samePhone(driver.path("phone"), rq.path("phone"))) return code("returnCode", 5);
        if (!driver.path("isActive").asBoolean(true)) return code("returnCode", 8);
        boolean passwordFleet = fleet.path("password").path("driver").asBoolean();
        String verifyCode = rq.path("verifyCode").asText("");
        String password = rq.path("password").asText("");
        if (passwordFleet) {
            if (password.isEmpty()) return code("returnCode", 9);
            if (!password.equals(driver.path("password").asText())) return code("returnCode", 11);
        } else if (verifyCode.isEmpty()) {
            return code("returnCode", 2);
        } else if (!verifyCode.equals("1") && !verifyCode.equals(driver.path("smsCode").asText())) {
            return code("returnCode", 3);
        }
        driver.put("deviceToken", rq.path("deviceToken").asText());
        if (!drivers.contains(client)) drivers.add(client);
        ObjectNode reply = code("returnCode", driver.path("isAgreement").asBoolean(true) ? 1 : 19);
        reply.set("info", userInfo());
        reply.set("rvsSetting", data.get("rvsSetting"));
        reply.put("currentRev", data.path("currentRev").asText());
        reply.put("imagesUrl", url());
        reply.put("tokenMapProvider", data.path("tokenMapProvider").asText());
        reply.putObject("loginPw").put("driver", passwordFleet);
        ObjectNode operation = reply.putObject("operation");
        JsonNode book = booking(driver.path("currentBookId").asText(null));
        operation.put("status", book != null ? book.path("status").asText() : driver.path("status").asText());
        operation.set("currentBook", book != null ? book : JsonNodeFactory.instance.objectNode());
        if (vehicle() != null) operation.set("vehicle", vehicle());
        if (driver.hasNonNull("queueId")) operation.put("queueId", driver.path("queueId").asText());
        return reply;
    }

    /** getDriverInfo {userId, fleetId}: fleetInfo, operation, userInfo, listVTConfig, driverDeposit. */
    private JsonNode driverInfo(SocketIOClient client, JsonNode rq) {
        ObjectNode driver = driver();
        ObjectNode fleet = fleet(driver.path("fleetId").asText());
        if (!driver.path("info").path("userId").asText().equals(rq.path("userId").asText()) || fleet == null) {
            return code("returnCode", 404);
        }
        ObjectNode reply = JsonNodeFactory.instance.objectNode();
        reply.set("fleetInfo", fleet.get("fleetInfo"));
        ObjectNode operation = driver.path("operation").deepCopy();
        JsonNode book = booking(driver.path("currentBookId").asText(null));
        operation.put("status", book != null ? book.path("status").asText() : driver.path("status").asText());
        if (vehicle() != null) operation.set("vehicle", vehicle());
        reply.set("operation", operation);
        reply.set("userInfo", userInfo());
        reply.set("listVTConfig", fleet.get("listVTConfig"));
        reply.putObject("driverDeposit").put("enable", fleet.path("fleetInfo").path("driverDeposit").asBoolean(false));
        return reply;
    }

    /** f1 [lat, lng(, bookId)]: the driver's position. */
    private JsonNode position(SocketIOClient client, JsonNode rq) {
        if (rq.isArray() && rq.size() >= 2) {
            driver().putArray("position").add(rq.get(0).asDouble()).add(rq.get(1).asDouble());
        }
        return code("returnCode", 1);
    }

    /** getMyTrips {limit, skip}: the driver's bookings not yet completed, canceled or still offered. */
    private JsonNode myTrips(SocketIOClient client, JsonNode rq) {
        ArrayNode trips = JsonNodeFactory.instance.arrayNode();
        int skip = rq.path("skip").asInt(0), limit = rq.path("limit").asInt(20);
        for (JsonNode book : data.withArray("bookings")) {
            String status = book.path("status").asText();
            if (status.matches("completed|canceled|noShow|pending|offered")) continue;
            if (skip-- > 0) continue;
            if (trips.size() < limit) trips.add(book);
        }
        return trips;
    }

    // ---- REST ----

    private JsonNode rest(String path, Map<String, List<String>> query, JsonNode body) {
        switch (path) {
            case "api/fleet/verifyFleetCode":
            case "api/fleet/checkFleetCode": {
                ObjectNode fleet = fleet(body.path("fleetId").asText());
                if (fleet == null) return code("returnCode", 404).put("message", "fleet not found");
                ObjectNode reply = code("returnCode", 200);
                reply.putObject("response").put("isActive", fleet.path("isActive").asBoolean())
                        .set("password", fleet.get("password"));
                return reply;
            }
            case "api/driver/resetPassword": {
                ObjectNode driver = driver();
                boolean known = driver.path("fleetId").asText().equals(body.path("fleetId").asText())
                        && digits(body.path("phone").asText()).equals(digits(driver.path("phone").path("full").asText()));
                return code("code", known ? 1 : -1);
            }
            default:
                return maps.answer(path, query);
        }
    }

    private class Rest extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
            QueryStringDecoder uri = new QueryStringDecoder(request.uri());
            String path = uri.path().replaceAll("^/+", "");
            File image = new File(IMAGES, new File(path).getName());
            byte[] upload = uploads.get(path);
            if (upload != null || path.startsWith("images/") && image.isFile()) {
                // the fleet's pictures under imagesUrl (ad banners...): the files of stubs/dispatch/images,
                // and the avatars uploaded through editProfile
                received.add(new Object[]{path, JsonNodeFactory.instance.objectNode()});
                FullHttpResponse picture = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                        Unpooled.wrappedBuffer(upload != null ? upload : java.nio.file.Files.readAllBytes(image.toPath())));
                picture.headers().set(HttpHeaderNames.CONTENT_TYPE, "image/png");
                picture.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, picture.content().readableBytes());
                ctx.writeAndFlush(picture).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            String text = request.content().toString(StandardCharsets.UTF_8);
            JsonNode body = text.trim().isEmpty() ? JsonNodeFactory.instance.objectNode() : JSON.readTree(text);
            JsonNode reply;
            synchronized (DispatchServer.this) {
                received.add(new Object[]{path, body.size() > 0 ? body : JSON.valueToTree(uri.parameters())});
                reply = rest(path, uri.parameters(), body);
            }
            FullHttpResponse response = reply == null
                    ? new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND)
                    : new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                            Unpooled.copiedBuffer(JSON.writeValueAsBytes(reply)));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json; charset=utf-8");
            response.headers().setInt(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
            response.headers().set(HttpHeaderNames.CONNECTION, "close");
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    // ---- state ----

    ObjectNode driver() {
        return (ObjectNode) data.get("driver");
    }

    ObjectNode fleet(String fleetId) {
        for (JsonNode fleet : data.withArray("fleets")) {
            if (fleet.path("fleetId").asText().equalsIgnoreCase(fleetId)) return (ObjectNode) fleet;
        }
        return null;
    }

    JsonNode vehicle() {
        for (JsonNode vehicle : data.withArray("vehicles")) {
            if (vehicle.path("vhcId").asText().equals(driver().path("vehicleId").asText())) return vehicle;
        }
        return null;
    }

    JsonNode booking(String bookId) {
        for (JsonNode book : data.withArray("bookings")) {
            if (book.path("bookId").asText().equals(bookId)) return book;
        }
        return null;
    }

    /** info of register / userInfo of getDriverInfo, as UserInfo reads them. */
    ObjectNode userInfo() {
        ObjectNode driver = driver();
        ObjectNode info = driver.path("info").deepCopy();
        info.put("fleetId", driver.path("fleetId").asText());
        info.set("phone", driver.get("phone"));
        info.put("isAgreement", driver.path("isAgreement").asBoolean(true));
        return info;
    }

    int setStatus(String status) {
        driver().put("status", status);
        if (status.equals("bookOff")) driver().remove("queueId");
        return 1;
    }

    private static boolean samePhone(JsonNode known, JsonNode given) {
        String number = digits(given.path("number").asText());
        return known.path("country").asText().equalsIgnoreCase(given.path("country").asText())
                && !number.isEmpty()
                && (number.equals(digits(known.path("number").asText())) || number.equals(digits(known.path("full").asText())));
    }

    static String digits(String text) {
        return text.replaceAll("\\D", "");
    }

    static ObjectNode code(String key, int value) {
        return JsonNodeFactory.instance.objectNode().put(key, value);
    }

    static JsonNode num(int value) {
        return JsonNodeFactory.instance.numberNode(value);
    }

    private static JsonNode toNode(Object json) {
        try {
            if (json instanceof JsonNode) return (JsonNode) json;
            if (json instanceof String) return JSON.readTree((String) json);
            if (json instanceof Map || json instanceof Collection || json instanceof Number || json instanceof Boolean) {
                return JSON.valueToTree(json);
            }
            return JSON.readTree(json.toString());
        } catch (IOException e) {
            throw new IllegalArgumentException("not JSON: " + json, e);
        }
    }

    /** Start command: [port (0 = free)] [data file]. Runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        DispatchServer server = new DispatchServer(new File(args.length > 1 ? args[1] : DATA_FILE));
        if (port == 0) server.start(); else server.start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("dispatch stand-in listening on " + server.url());
    }
}
