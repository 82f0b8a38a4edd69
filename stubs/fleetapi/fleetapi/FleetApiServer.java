/*
 * Stand-in for the fleet's API server, which can't be had here. A small HTTPS server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1:443 that answers the paths the app calls, on all of its
 * host names, from the accounts and vehicles of a JSON data file, keeping changes in memory.
 * The JVM settings that point the app's host names here and trust its key are in pom.xml.
 */
package fleetapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FleetApiServer {

    /** The key store made by build/android.sh: its path is the JVM setting fleet.keystore. */
    private static final char[] KEYSTORE_PASSWORD = "beaverfleet".toCharArray();
    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /** One tracking point: its time and its object as the API answers it. */
    private static final class Point {
        final long time;
        final JSONObject json;

        Point(long time, JSONObject json) {
            this.time = time;
            this.json = json;
        }
    }

    private final HttpsServer server;
    private final JSONArray accounts;
    private final Map<Integer, JSONObject> vehicles = new HashMap<>();
    private final Map<Integer, List<Point>> points = new HashMap<>();

    /**
     * Data file: {"Accounts": [{"Code", "AuthKey", "Name", "CompanyName", "PartnerName", "Email",
     * "Mobile", "Vehicles": [ids], "Support": {"Name", "Email", "Phone"}, "Subscriptions": {...}}],
     * "Vehicles": [{"VehicleId", "VehicleName", "DriverName", "PlateNumber", "SubExpiry",
     * "MainsVolt", "Points": [{"Day" (days from the start day, 0 or less), "Time" ("HH:mm"),
     * "Latitude", "Longitude", "Speed", "Ignition", "Address"}]}]}.
     */
    public FleetApiServer(String dataFile) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        accounts = data.getJSONArray("Accounts");
        JSONArray vehicleData = data.getJSONArray("Vehicles");
        for (int i = 0; i < vehicleData.length(); i++) {
            loadVehicle(vehicleData.getJSONObject(i));
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("fleet.keystore"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points in time order, each with the distance from the one before and a running odometer. */
    private void loadVehicle(JSONObject vehicle) throws Exception {
        JSONArray raw = vehicle.getJSONArray("Points");
        List<JSONObject> sorted = new ArrayList<>();
        for (int i = 0; i < raw.length(); i++) {
            sorted.add(raw.getJSONObject(i));
        }
        sorted.sort((a, b) -> Long.compare(timeOf(a), timeOf(b)));

        List<Point> list = new ArrayList<>();
        double odometer = 0;
        JSONObject previous = null;
        for (JSONObject rawPoint : sorted) {
            long time = timeOf(rawPoint);
            double distance = previous == null ? 0 : km(previous, rawPoint);
            odometer += distance;
            JSONObject json = new JSONObject();
            json.put("VehicleId", vehicle.getInt("VehicleId"));
            json.put("VehicleName", vehicle.getString("VehicleName"));
            json.put("DriverName", vehicle.getString("DriverName"));
            json.put("PlateNumber", vehicle.getString("PlateNumber"));
            json.put("SubExpiry", vehicle.getString("SubExpiry"));
            json.put("MainsVolt", vehicle.getDouble("MainsVolt"));
            json.put("Speed", rawPoint.getInt("Speed"));
            json.put("Ignition", rawPoint.getBoolean("Ignition"));
            json.put("Address", rawPoint.optString("Address", ""));
            json.put("Latitude", rawPoint.getDouble("Latitude"));
            json.put("Longitude", rawPoint.getDouble("Longitude"));
            json.put("Distance", distance);
            json.put("Odometer", (int) Math.round(odometer));
            json.put("TrackingTime", format(time));
            list.add(new Point(time, json));
            previous = rawPoint;
        }
        vehicles.put(vehicle.getInt("VehicleId"), vehicle);
        points.put(vehicle.getInt("VehicleId"), list);
    }

    private static long timeOf(JSONObject point) {
        String[] time = point.optString("Time", "00:00").split(":");
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        day.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DATE, point.optInt("Day", 0));
        return day.getTimeInMillis();
    }

    private static String format(long time) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH).format(time);
    }

    /** Great-circle distance in km (spherical law of cosines). */
    private static double km(JSONObject a, JSONObject b) throws JSONException {
        double lat1 = Math.toRadians(a.getDouble("Latitude"));
        double lat2 = Math.toRadians(b.getDouble("Latitude"));
        double dLon = Math.toRadians(b.getDouble("Longitude") - a.getDouble("Longitude"));
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return 6371.0 * Math.acos(Math.min(1, cos));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/api/User/Activate")) {
                JSONObject account = find("Code", query.get("code"));
                if (account == null) {
                    send(exchange, 404, "{}");
                } else {
                    send(exchange, 200, new JSONObject().put("AuthKey", account.getString("AuthKey")).toString());
                }
                return;
            }
            JSONObject account = find("AuthKey", query.get("authKey"));
            if (account == null) {
                send(exchange, 401, "{}");
                return;
            }
            switch (path) {
                case "/api/User/Profile":
                    send(exchange, 200, new JSONObject()
                            .put("Name", account.getString("Name"))
                            .put("CompanyName", account.getString("CompanyName"))
                            .put("PartnerName", account.getString("PartnerName")).toString());
                    break;
                case "/api/User/Support":
                    send(exchange, 200, account.getJSONObject("Support").toString());
                    break;
                case "/api/User/Contact":
                    send(exchange, 200, new JSONObject()
                            .put("Email", account.opt("Email") == null ? JSONObject.NULL : account.get("Email"))
                            .put("Mobile", account.opt("Mobile") == null ? JSONObject.NULL : account.get("Mobile")).toString());
                    break;
                case "/api/User/ContactUpdate":
                    account.put("Email", query.get("email"));
                    account.put("Mobile", query.get("mobile"));
                    send(exchange, 200, "\"OK\"");
                    break;
                case "/api/Notification/Subscriptions":
                    send(exchange, 200, subscriptions(account.getJSONObject("Subscriptions")));
                    break;
                case "/api/Notification/UpdateSubscriptions":
                    updateSubscriptions(account.getJSONObject("Subscriptions"), new JSONObject(
                            new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    send(exchange, 200, "");
                    break;
                case "/api/Tracedata/All":
                    JSONArray latest = new JSONArray();
                    for (List<Point> vehiclePoints : vehiclesOf(account)) {
                        if (!vehiclePoints.isEmpty()) {
                            latest.put(vehiclePoints.get(vehiclePoints.size() - 1).json);
                        }
                    }
                    send(exchange, 200, latest.toString());
                    break;
                case "/api/Tracedata/VehicleByDate/":
                    JSONArray inRange = new JSONArray();
                    for (Point point : pointsInRange(account, query)) {
                        inRange.put(point.json);
                    }
                    send(exchange, 200, inRange.toString());
                    break;
                case "/api/Tracedata/Summary/":
                    List<Point> range = pointsInRange(account, query);
                    JSONObject vehicle = vehicles.get(Integer.parseInt(query.get("vehicleId")));
                    send(exchange, 200, new JSONArray().put(summary(vehicle, range)).toString());
                    break;
                default:
                    send(exchange, 404, "{}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 400, "{}");
        }
    }

    private JSONObject find(String key, String value) throws JSONException {
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getString(key).equals(value)) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    private List<List<Point>> vehiclesOf(JSONObject account) throws JSONException {
        List<List<Point>> list = new ArrayList<>();
        JSONArray ids = account.getJSONArray("Vehicles");
        for (int i = 0; i < ids.length(); i++) {
            list.add(points.get(ids.getInt(i)));
        }
        return list;
    }

    /** The account's vehicle's points from start to the end of the end minute (yyyyMMddHHmm). */
    private List<Point> pointsInRange(JSONObject account, Map<String, String> query) throws Exception {
        int vehicleId = Integer.parseInt(query.get("vehicleId"));
        JSONArray ids = account.getJSONArray("Vehicles");
        boolean owned = false;
        for (int i = 0; i < ids.length(); i++) {
            owned |= ids.getInt(i) == vehicleId;
        }
        if (!owned) {
            throw new IllegalArgumentException("not the account's vehicle: " + vehicleId);
        }
        SimpleDateFormat minute = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
        long start = minute.parse(query.get("start")).getTime();
        long end = minute.parse(query.get("end")).getTime() + 60 * 1000;
        List<Point> list = new ArrayList<>();
        for (Point point : points.get(vehicleId)) {
            if (point.time >= start && point.time < end) {
                list.add(point);
            }
        }
        return list;
    }

    /**
     * Each leg between two points counts for the state of the point it starts at: travel (ignition
     * on, speed above 2), idle (ignition on) or stop; distance counts on ignition-on legs. A trip
     * is a run of ignition-on points, from its first point to the point that ends it.
     */
    private static JSONObject summary(JSONObject vehicle, List<Point> range) throws JSONException {
        int topSpeed = 0;
        int trips = 0;
        double distance = 0;
        long travel = 0, idle = 0, stop = 0;
        Object firstStart = JSONObject.NULL;
        Object lastStop = JSONObject.NULL;
        for (int i = 0; i < range.size(); i++) {
            JSONObject point = range.get(i).json;
            boolean on = point.getBoolean("Ignition");
            boolean wasOn = i > 0 && range.get(i - 1).json.getBoolean("Ignition");
            topSpeed = Math.max(topSpeed, point.getInt("Speed"));
            if (on && !wasOn) {
                trips++;
                if (firstStart == JSONObject.NULL) {
                    firstStart = point.getString("TrackingTime");
                }
            }
            if (wasOn && !on || on && i == range.size() - 1) {
                lastStop = point.getString("TrackingTime");
            }
            if (i + 1 < range.size()) {
                long leg = range.get(i + 1).time - range.get(i).time;
                if (!on) {
                    stop += leg;
                } else {
                    distance += km(point, range.get(i + 1).json);
                    if (point.getInt("Speed") > 2) {
                        travel += leg;
                    } else {
                        idle += leg;
                    }
                }
            }
        }
        return new JSONObject()
                .put("VehicleId", vehicle.getInt("VehicleId"))
                .put("Vehicle", vehicle.getString("VehicleName"))
                .put("Driver", vehicle.getString("DriverName"))
                .put("TopSpeed", topSpeed)
                .put("TotalTrips", trips)
                .put("FirstStart", firstStart)
                .put("LastStop", lastStop)
                .put("TotalDistance", distance)
                .put("TotalTravel", hoursMinutes(travel))
                .put("TotalIdle", hoursMinutes(idle))
                .put("TotalStop", hoursMinutes(stop));
    }

    private static String hoursMinutes(long millis) {
        long minutes = millis / 60000;
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Numbers always with a decimal point, as the app makes an edit row only for a Double. */
    private static String subscriptions(JSONObject settings) throws JSONException {
        StringBuilder json = new StringBuilder("{");
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = settings.get(key);
            json.append(json.length() > 1 ? "," : "").append(JSONObject.quote(key)).append(':');
            json.append(value instanceof Number ? Double.toString(((Number) value).doubleValue())
                    : value instanceof String ? JSONObject.quote((String) value) : value.toString());
        }
        return json.append('}').toString();
    }

    /** Each field keeps the type it has. */
    private static void updateSubscriptions(JSONObject settings, JSONObject update) throws JSONException {
        Iterator<String> keys = update.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object old = settings.opt(key);
            String text = String.valueOf(update.get(key));
            if (old instanceof Number) {
                settings.put(key, Double.parseDouble(text));
            } else if (old instanceof Boolean) {
                settings.put(key, Boolean.parseBoolean(text));
            } else {
                settings.put(key, update.get(key));
            }
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
