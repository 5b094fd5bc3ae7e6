// Stand-in for Google's web APIs (maps.googleapis.com and maps.google.cn: geocoding, directions,
// distance matrix, place details), which the app calls at fixed hosts and which can't be reached
// here. The test JVM resolves host names only through the file that jdk.net.hosts.file names;
// start() maps both hosts there to a loopback address of this process (127.x.y.z made from its pid,
// so parallel runs don't collide) and answers on it over https (443, certificate made at build time
// into the keystore that googleapis.keystore names; the run's trust store holds it) and http (80).
// It answers as Google does for a client with no key (REQUEST_DENIED), so MapProvider falls back
// to the dispatch server, except place details and geocode by place id, which it answers from the
// place list stubs/resources/places.json.
package standin.googleapis;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GoogleApisResponder {

    static final String HOSTS = "maps.googleapis.com maps.google.cn";
    static final String PLACES = "stubs/resources/places.json";
    static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    static final String NO_KEY = "You must use an API key to authenticate each request to Google Maps Platform APIs.";

    /** The empty result arrays of each API that denies a client with no key. */
    private static final Map<String, String[]> DENIED = new HashMap<>();
    static {
        DENIED.put("/maps/api/geocode/json", new String[]{"results"});
        DENIED.put("/maps/api/directions/json", new String[]{"routes"});
        DENIED.put("/maps/api/distancematrix/json", new String[]{"destination_addresses", "origin_addresses", "rows"});
        DENIED.put("/maps/api/place/details/json", new String[]{});
    }

    private static HttpsServer sHttps;
    private static HttpServer sHttp;

    private GoogleApisResponder() {
    }

    public static synchronized void start() throws IOException {
        if (sHttps != null) {
            return;
        }
        final JsonArray places;
        try (InputStream in = new FileInputStream(PLACES)) {
            places = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
        }
        InetAddress address = address();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        } catch (IOException e) {
            https.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", exchange -> answer(exchange, places));
        http.createContext("/", exchange -> answer(exchange, places));
        https.start();
        http.start();
        sHttps = https;
        sHttp = http;
        mapHosts(address);
    }

    public static synchronized void stop() {
        if (sHttps != null) {
            sHttps.stop(0);
            sHttp.stop(0);
            sHttps = null;
            sHttp = null;
        }
    }

    private static InetAddress address() throws IOException {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int pid = Integer.parseInt(name.substring(0, name.indexOf('@')));
        return InetAddress.getByAddress(new byte[]{127, (byte) (pid >> 16), (byte) (pid >> 8), (byte) pid});
    }

    private static void mapHosts(InetAddress address) throws IOException {
        String file = System.getProperty("jdk.net.hosts.file");
        if (file == null) {
            throw new IllegalStateException("jdk.net.hosts.file is not set, so Google's hosts can't be mapped here");
        }
        Path path = Paths.get(file);
        List<String> lines = new ArrayList<>();
        if (Files.exists(path)) {
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                if (!line.endsWith(HOSTS)) {
                    lines.add(line);
                }
            }
        }
        lines.add(address.getHostAddress() + " " + HOSTS);
        Files.write(path, lines, StandardCharsets.UTF_8);
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("googleapis.keystore"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, KEYSTORE_PASSWORD);
            // Under Robolectric, Conscrypt comes first among the providers and the JDK's own TLS
            // engine then fails to start, so the server speaks TLS through Conscrypt too.
            Provider conscrypt = Security.getProvider("Conscrypt");
            SSLContext context = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, JsonArray places) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject body = null;
        // Place details and geocoding by place id are answered from the local place list without
        // any key check, whereas Google denies these requests when no key is given.
        if (path.equals("/maps/api/place/details/json") && query.containsKey("placeid")) {
            JsonObject place = place(places, query.get("placeid"), true);
            body = status(place != null ? "OK" : "NOT_FOUND");
            if (place != null) {
                body.add("result", place);
            }
        } else if (path.equals("/maps/api/geocode/json") && query.containsKey("place_id")) {
            JsonObject place = place(places, query.get("place_id"), false);
            body = status(place != null ? "OK" : "ZERO_RESULTS");
            JsonArray results = new JsonArray();
            if (place != null) {
                results.add(place);
            }
            body.add("results", results);
        } else if (DENIED.containsKey(path)) {
            body = status("REQUEST_DENIED");
            body.addProperty("error_message", NO_KEY);
            for (String name : DENIED.get(path)) {
                body.add(name, new JsonArray());
            }
        }
        byte[] bytes = (body != null ? body.toString() : "Not Found").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body != null ? "application/json; charset=UTF-8" : "text/plain");
        exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject status(String status) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        return body;
    }

    /** The place as Google writes a place-details result (withName) or a geocoding result. */
    private static JsonObject place(JsonArray places, String placeId, boolean withName) {
        for (JsonElement element : places) {
            JsonObject p = element.getAsJsonObject();
            if (!p.get("placeId").getAsString().equals(placeId)) {
                continue;
            }
            String address = p.get("address").getAsString();
            String city = p.get("city").getAsString();
            String zip = p.get("zipCode").getAsString();
            String country = p.get("country").getAsString();
            JsonObject result = new JsonObject();
            result.addProperty("place_id", placeId);
            JsonArray components = new JsonArray();
            // A postal_code component is added even when zipCode is empty, whereas Google leaves
            // out any component it has no value for.
            components.add(component(zip, "postal_code"));
            components.add(component(city, "locality"));
            components.add(component(country, "country"));
            result.add("address_components", components);
            result.addProperty("formatted_address", address + ", " + city + (zip.isEmpty() ? "" : " " + zip) + ", " + country);
            JsonObject location = new JsonObject();
            location.addProperty("lat", p.get("lat").getAsDouble());
            location.addProperty("lng", p.get("lng").getAsDouble());
            // Only location is filled in here, whereas Google's geometry also carries a viewport.
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            result.add("geometry", geometry);
            if (withName) {
                result.addProperty("name", p.get("name").getAsString());
                result.addProperty("vicinity", address + ", " + city);
            }
            return result;
        }
        return null;
    }

    private static JsonObject component(String name, String type) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        // short_name repeats long_name, unlike Google, which gives a short form such as a
        // two-letter country code.
        component.addProperty("short_name", name);
        JsonArray types = new JsonArray();
        types.add(type);
        component.add("types", types);
        return component;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }
}
