/*
 * Stand-in for the company's TDS server (see stubs/README.md), which cannot be had here. It serves
 * on 127.0.0.1 the four addresses the app calls under http://server.example/forecasting, from the
 * JSON files of a data folder (stubs/tds-server/data unless the tds.data setting names another):
 *   clientlocations.json   the client locations of each company and application
 *   schedule-<id>.json     the public schedule of company location <id>, as PublicSchedule reads it
 *   status.json            per trip id: delayMinutes, an optional alert, an optional bus
 * Keyed requests must carry AESEncryptor's key of a time this server issued, made with its
 * password (the tds.password setting, else the one it is started with); any other key gets 403.
 * What the data lacks gets 404. The app reaches it through the JVM's proxy setting (useAsProxy),
 * with no change to the server address the app names.
 */
package tdsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class TdsServer {

    public static final String DEFAULT_DATA = "stubs/tds-server/data";

    private static final String BASE = "/forecasting";
    private static final int SECONDS_PER_DAY = 24 * 60 * 60;

    private final HttpServer server;
    private final File data;
    private final String password;
    private final Set<String> issuedTimes = ConcurrentHashMap.newKeySet();
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Starts on a free port with the data folder and password that the settings name, or else the
     * shipped data and the given password.
     */
    public static TdsServer start(String defaultPassword) throws IOException {
        return new TdsServer(0, new File(System.getProperty("tds.data", DEFAULT_DATA)),
                System.getProperty("tds.password", defaultPassword));
    }

    public TdsServer(int port, File data, String password) throws IOException {
        this.data = data;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE + "/gettime.do", exchange -> {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            issuedTimes.add(time);
            reply(exchange, 200, time);
        });
        server.createContext(BASE + "/companyclientlocations.ws", keyed(this::clientLocations));
        server.createContext(BASE + "/mobile/publicSchedule/json", keyed(this::publicSchedule));
        server.createContext(BASE + "/configuredTripStatus.ws", keyed(this::configuredTripStatus));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Sends this JVM's plain HTTP requests, the app's among them, to this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", Integer.toString(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private interface Answer {
        /** The reply's JSON, or null for 404. */
        JsonNode answer(Map<String, String> query) throws Exception;
    }

    private HttpHandler keyed(Answer answer) {
        return exchange -> {
            try {
                Map<String, String> query = query(exchange);
                String time = decryptKey(query.get("key"));
                if (time == null || !issuedTimes.contains(time)) {
                    reply(exchange, 403, "Forbidden");
                    return;
                }
                JsonNode json = answer.answer(query);
                if (json == null) {
                    reply(exchange, 404, "Not found");
                } else {
                    reply(exchange, 200, mapper.writeValueAsString(json));
                }
            } catch (Exception e) {
                reply(exchange, 400, String.valueOf(e));
            }
        };
    }

    private String decryptKey(String key) {
        try {
            byte[] bytes = new byte[key.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(digest, 0, 16, "AES"), new IvParameterSpec(bytes, 0, 16));
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), "UTF-8");
        } catch (Exception e) {
            // Not a key made with this password.
            return null;
        }
    }

    private JsonNode clientLocations(Map<String, String> query) throws IOException {
        ArrayNode locations = mapper.createArrayNode();
        for (JsonNode location : read("clientlocations.json")) {
            if (location.path("companyID").asText().equals(query.get("companyID"))
                    && location.path("applicationID").asText().equals(query.get("applicationID"))) {
                ObjectNode copy = locations.addObject();
                for (String field : Arrays.asList("clientName", "clientID", "companyLocationId")) {
                    copy.put(field, location.get(field));
                }
            }
        }
        return locations.size() > 0 ? locations : null;
    }

    private JsonNode publicSchedule(Map<String, String> query) throws IOException {
        for (JsonNode location : read("clientlocations.json")) {
            if (location.path("companyLocationId").asText().equals(query.get("companyLocationID"))
                    && (query.get("clientID") == null || location.path("clientID").asText().equals(query.get("clientID")))) {
                File schedule = new File(data, "schedule-" + query.get("companyLocationID") + ".json");
                return schedule.exists() ? mapper.readTree(schedule) : null;
            }
        }
        return null;
    }

    /**
     * Finds the leg's trip by its stop times' ids, checks that it runs on the service date at the
     * departure time asked, and answers the live status that the data gives for that trip.
     */
    private JsonNode configuredTripStatus(Map<String, String> query) throws Exception {
        File[] schedules = data.listFiles((folder, name) -> name.startsWith("schedule-"));
        for (File file : schedules == null ? new File[0] : schedules) {
            JsonNode schedule = mapper.readTree(file);
            JsonNode departure = find(schedule.get("stopTimes"), "objectid", query.get("departureStopExternalId"));
            JsonNode destination = find(schedule.get("stopTimes"), "objectid", query.get("destinationStopExternalId"));
            if (departure == null || destination == null) {
                continue;
            }
            String tripId = departure.get("tripId").asText();
            JsonNode trip = find(schedule.get("trips"), "objectid", tripId);
            JsonNode live = read("status.json").get(tripId);
            TimeZone timeZone = TimeZone.getTimeZone(schedule.get("timezone").asText());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateFormat.setTimeZone(timeZone);
            Calendar serviceDate = Calendar.getInstance(timeZone);
            serviceDate.setTime(dateFormat.parse(query.get("serviceDate")));
            int departureSeconds = departure.get("departureSeconds").asInt();
            if (!destination.get("tripId").asText().equals(tripId) || live == null
                    || destination.get("sequence").asInt() <= departure.get("sequence").asInt()
                    || !trip.get("dayOfWeekSchedule").get(serviceDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY).asBoolean()
                    || !clock(departureSeconds % SECONDS_PER_DAY).equals(query.get("departureTime"))) {
                return null;
            }

            int delay = live.path("delayMinutes").asInt() * 60;
            String color = delay == 0 ? "#2E7D32" : "#C62828";
            JsonNode departureStop = find(schedule.get("stops"), "objectid", departure.get("stopId").asText());
            JsonNode destinationStop = find(schedule.get("stops"), "objectid", destination.get("stopId").asText());

            ObjectNode status = mapper.createObjectNode();
            status.put("globalStatus", status(delay == 0 ? "On time" : "Running " + delay / 60 + " min late", color));
            status.put("departureStatus", status("Departs " + clock(departureSeconds + delay), color));
            status.put("destinationStatus", status("Arrives " + clock(destination.get("arrivalSeconds").asInt() + delay), color));
            if (live.has("alert")) {
                ObjectNode alert = status.putObject("globalServiceAlert");
                alert.put("message", live.get("alert").asText());
                alert.put("colorHex", "#EF6C00");
            }
            status.put("departureStopName", departureStop.get("name"));
            status.put("destinationStopName", destinationStop.get("name"));
            status.put("departureLat", departureStop.get("lat"));
            status.put("departureLon", departureStop.get("lon"));
            status.put("destinationLat", destinationStop.get("lat"));
            status.put("destinationLon", destinationStop.get("lon"));
            if (live.has("bus")) {
                ObjectNode bus = status.putObject("coachPosition");
                bus.putAll((ObjectNode) live.get("bus"));
                bus.put("statusDate", System.currentTimeMillis());
            }
            return status;
        }
        return null;
    }

    private ObjectNode status(String text, String color) {
        ObjectNode status = mapper.createObjectNode();
        status.put("status", text);
        status.put("colorHex", color);
        return status;
    }

    /**
     * Seconds from midnight as the app writes a time of day, for example 30600 as "08:30 AM".
     */
    private static String clock(int seconds) {
        int minutes = (seconds % SECONDS_PER_DAY) / 60;
        return String.format(Locale.US, "%02d:%02d %s", (minutes / 60 + 11) % 12 + 1, minutes % 60, minutes < 720 ? "AM" : "PM");
    }

    private static JsonNode find(JsonNode array, String field, String value) {
        for (JsonNode element : array) {
            if (element.path(field).asText().equals(value)) {
                return element;
            }
        }
        return null;
    }

    private JsonNode read(String name) throws IOException {
        return mapper.readTree(new File(data, name));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
