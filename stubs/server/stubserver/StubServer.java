/*
 * Stand-in server for the app's own server (users, dates sync, subscriptions, synagogues, eruvs
 * and their KML) and for the two outside services it calls (geonames time zone and places
 * autocomplete). Runs in-process on loopback for the tests; state lives in memory, the fixed data
 * (eruvs, KML, synagogues, place names) is read from stubs/server/data relative to the working dir.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.constants.PlatformType;
import common.constants.Responses.PasswordResetEnum;
import common.constants.SubscriptionTypeClass;
import common.constants.SubscriptionTypeClass.SubscriptionType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request goes through one synchronized handler, so the in-memory maps of users, dates and
 * subscriptions are used by one request at a time. The handler strips trailing slashes and gathers
 * parameters from the query string, and also from the body unless the body is JSON. It then routes
 * by path. The fixed data is loaded once at construction, and a bad data file makes start() fail
 * with an IOException.
 */
public class StubServer {

    /** Checks a store purchase token; the default store answers unpaid for every token. */
    public interface PurchaseStore {
        boolean isPaid(PlatformType platform, String packageName, String productId, String token);
    }

    static final String API = "/SimpleLuachServer/api/";
    static final int ERUV_PAGE = 10;        // the eruv list loads more 10 rows before its end
    static final int SYNAGOGUE_PAGE = 20;
    static final double SYNAGOGUE_RADIUS_KM = 50;
    static final int PREDICTIONS = 5;

    private final HttpServer http;
    private final Path data;
    private final List<JSONObject> eruvs = new ArrayList<>();
    private final List<JSONObject> synagogues = new ArrayList<>();
    private final List<String> places = new ArrayList<>();
    private final Map<String, JSONObject> users = new HashMap<>();              // uniqueId -> user
    private final Map<String, Map<String, JSONObject>> dates = new HashMap<>(); // uniqueId -> dates
    private final Map<String, JSONObject> subscriptions = new HashMap<>();      // uniqueId -> sub
    private volatile PurchaseStore purchaseStore = (platform, pkg, product, token) -> false;

    private StubServer(Path data) throws IOException {
        this.data = data;
        try {
            JSONArray a = new JSONObject(read(data.resolve("eruvs.json"))).getJSONArray("eruvs");
            for (int i = 0; i < a.length(); i++) eruvs.add(a.getJSONObject(i));
            a = new JSONObject(read(data.resolve("synagogues.json"))).getJSONArray("synagogues");
            for (int i = 0; i < a.length(); i++) synagogues.add(a.getJSONObject(i));
        } catch (JSONException e) {
            throw new IOException("bad data file: " + e.getMessage(), e);
        }
        for (String line : Files.readAllLines(data.resolve("places.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) places.add(line.trim());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts on a free loopback port with the data under stubs/server/data. */
    public static StubServer start() throws IOException {
        StubServer s = new StubServer(Paths.get("stubs", "server", "data"));
        s.http.start();
        return s;
    }

    /** e.g. "http://127.0.0.1:41234", the value for the app's "simpleluach.server" property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Replaces the store that checks subscription purchase tokens (test code only). */
    public void setPurchaseStore(PurchaseStore store) {
        purchaseStore = store;
    }

    // ---- dispatch ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            boolean json = type != null && type.contains("json");
            JSONObject in = json && !body.isEmpty() ? new JSONObject(body) : new JSONObject();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if (!json) p.putAll(form(body));

            if (path.equals("/service")) {
                reply(ex, 200, new JSONObject().put("status", "ok"));
            } else if (path.equals("/timezoneJSON")) {
                reply(ex, 200, timezone(p));
            } else if (path.equals("/maps/api/place/autocomplete/json")) {
                reply(ex, 200, autocomplete(p.getOrDefault("input", "")));
            } else if (path.startsWith(API + "eruv/kml/")) {
                kml(ex, path.substring((API + "eruv/kml/").length()));
            } else if (path.startsWith(API + "eruv/get/all/")) {
                reply(ex, 200, eruvs(null, page(path)));
            } else if (path.startsWith(API + "eruv/search/")) {
                reply(ex, 200, eruvs(p.getOrDefault("pattern", ""), page(path)));
            } else {
                JSONObject out = api(path.startsWith(API) ? path.substring(API.length()) : path, p, in);
                if (out == null) reply(ex, 404, error("No such route: " + path));
                else reply(ex, 200, out);
            }
        } catch (JSONException | NumberFormatException e) {
            reply(ex, 400, error("Bad request: " + e.getMessage()));
        }
    }

    private JSONObject api(String route, Map<String, String> p, JSONObject in) throws JSONException {
        switch (route) {
            case "user/save": return register(p);
            case "user/login": return login(p.get("email"), p.get("password"));
            case "user/changePass": return changePass(p.get("uniqueId"), p.get("oldPass"), p.get("newPass"));
            case "user/forgotPass": return forgotPass(p.get("email"));
            case "dates/get": return getDates(p.get("uid"));
            case "dates/add": return addDates(in);
            case "subscription/add": return addSubscription(p);
            case "subscription/check": return checkSubscription(p.get("uid"));
            case "synagogue/get": return synagogues(in);
            default: return null;
        }
    }

    // ---- users ----

    private JSONObject register(Map<String, String> p) throws JSONException {
        String name = p.getOrDefault("name", "").trim();
        String email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        boolean anon = name.equals("anon") && email.isEmpty();
        if (!anon) {
            if (email.isEmpty() || password.isEmpty()) return error("E-mail and password are required");
            if (byEmail(email) != null) return error("A user with this e-mail already exists");
        }
        JSONObject user = new JSONObject().put("uniqueId", UUID.randomUUID().toString())
                .put("name", name).put("email", email).put("password", password);
        try {
            long fb = Long.parseLong(p.getOrDefault("facebookId", ""));
            if (fb > 0) user.put("facebookId", fb);
        } catch (NumberFormatException ignored) {
            // "null" or nothing: no facebook account
        }
        users.put(user.getString("uniqueId"), user);
        return userReply(user, anon ? "Anonymous user created" : "User registered");
    }

    private JSONObject login(String email, String password) throws JSONException {
        JSONObject user = email == null || email.isEmpty() ? null : byEmail(email);
        if (user == null || !user.getString("password").equals(password))
            return error("Incorrect e-mail or password");
        return userReply(user, "Logged in");
    }

    private JSONObject changePass(String uid, String oldPass, String newPass) throws JSONException {
        JSONObject user = uid == null ? null : users.get(uid);
        if (user == null) return error("Unknown user");
        if (!user.getString("password").equals(oldPass)) return error("The old password is wrong");
        if (newPass == null || newPass.isEmpty()) return error("The new password is empty");
        user.put("password", newPass);
        return success("Password changed");
    }

    /** Would e-mail a reset link; this stand-in only answers as the server does. */
    private JSONObject forgotPass(String email) throws JSONException {
        PasswordResetEnum result = email == null || email.trim().isEmpty() ? PasswordResetEnum.RESET_FAIL_ERROR
                : byEmail(email.trim()) == null ? PasswordResetEnum.RESET_FAIL_NO_EMAIL : PasswordResetEnum.RESET_SUCCESS;
        switch (result) {
            case RESET_SUCCESS: return success("Password reset instructions were sent to " + email.trim());
            case RESET_FAIL_NO_EMAIL: return error("No user with this e-mail");
            default: return error("Password reset failed");
        }
    }

    private JSONObject byEmail(String email) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.getString("email").equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private JSONObject userReply(JSONObject user, String message) throws JSONException {
        JSONObject u = new JSONObject().put("name", user.getString("name"))
                .put("email", user.getString("email")).put("uniqueId", user.getString("uniqueId"));
        if (user.has("facebookId")) u.put("facebookId", user.getLong("facebookId"));
        return new JSONObject().put("success", new JSONObject().put("user", u).put("message", message));
    }

    // ---- dates ----

    private JSONObject getDates(String uid) throws JSONException {
        if (uid == null || !users.containsKey(uid)) return error("Unknown user");
        JSONArray a = new JSONArray();
        for (JSONObject d : dates.getOrDefault(uid, new LinkedHashMap<>()).values()) a.put(d);
        return new JSONObject().put("dates", a);
    }

    /** Merges by uniqueId; the copy with the newer "updated" wins. */
    private JSONObject addDates(JSONObject in) throws JSONException {
        JSONObject user = in.optJSONObject("user");
        String uid = user == null ? null : user.optString("uid", null);
        if (uid == null || !users.containsKey(uid)) return error("Unknown user");
        JSONArray items = in.optJSONArray("dateItems");
        Map<String, JSONObject> stored = dates.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        int saved = 0;
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject d = items.getJSONObject(i);
            String id = d.optString("uniqueId", "");
            if (id.isEmpty()) continue;
            JSONObject old = stored.get(id);
            long updated = d.optLong("updated", 0);
            if (old != null && old.getLong("updated") >= updated) continue;
            JSONObject item = new JSONObject().put("uniqueId", id).put("updated", updated);
            for (String k : new String[] {"name", "notes", "type", "jdate", "gdate", "gdateString"})
                item.put(k, d.optString(k, ""));
            item.put("isAfterSunset", d.optBoolean("isAfterSunset", false));
            item.put("trash", d.optBoolean("trash", false));
            stored.put(id, item);
            saved++;
        }
        return success(saved + " of " + (items == null ? 0 : items.length()) + " dates saved");
    }

    // ---- subscriptions ----

    private JSONObject addSubscription(Map<String, String> p) throws JSONException {
        String uid = p.get("uniqueId");
        if (uid == null || !users.containsKey(uid)) return error("Unknown user");
        SubscriptionType type = SubscriptionType.fromSource(p.get("subscriptionTypeSource"));
        PlatformType platform = PlatformType.fromSource(p.get("platformType"));
        if (type == null || platform == null) return error("Unknown subscription or platform type");
        int days = SubscriptionTypeClass.getValidityDays(type);
        if (days <= 0) return error("This subscription type is no longer offered");
        String token = p.getOrDefault("token", "");
        if (token.isEmpty() || !purchaseStore.isPaid(platform, p.get("packageName"), type.getText(), token))
            return error("The purchase could not be verified");
        JSONObject sub = new JSONObject().put("validTill", System.currentTimeMillis() + days * 86400000L)
                .put("type", type.toString());
        subscriptions.put(uid, sub);
        return new JSONObject().put("success", new JSONObject().put("message", "Subscription saved")
                .put("subscription", sub));
    }

    private JSONObject checkSubscription(String uid) throws JSONException {
        JSONObject sub = uid == null ? null : subscriptions.get(uid);
        if (sub == null) return error("No subscription");
        return new JSONObject().put("success", new JSONObject().put("subscription", sub));
    }

    // ---- synagogues and eruvs ----

    /** Nearest first within the radius, pages of SYNAGOGUE_PAGE counted from 1. */
    private JSONObject synagogues(JSONObject in) throws JSONException {
        JSONObject loc = in.getJSONObject("location");
        double lat = loc.getDouble("lat"), lng = loc.getDouble("lng");
        int page = Math.max(1, in.optInt("page", 1));
        List<JSONObject> near = new ArrayList<>();
        Map<JSONObject, Double> dist = new HashMap<>();
        for (JSONObject s : synagogues) {
            JSONObject l = s.getJSONObject("location");
            double d = km(lat, lng, l.getDouble("lat"), l.getDouble("lng"));
            if (d <= SYNAGOGUE_RADIUS_KM) {
                near.add(s);
                dist.put(s, d);
            }
        }
        near.sort((a, b) -> Double.compare(dist.get(a), dist.get(b)));
        return new JSONObject().put("synagogues", slice(near, (page - 1) * SYNAGOGUE_PAGE, SYNAGOGUE_PAGE));
    }

    /** All eruvs, or those whose name or location holds the pattern; pages of ERUV_PAGE counted from 1, 0 being the first too. */
    private JSONObject eruvs(String pattern, int page) throws JSONException {
        String q = pattern == null ? "" : pattern.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : eruvs) {
            if (q.isEmpty() || e.getString("name").toLowerCase(Locale.ROOT).contains(q)
                    || e.getString("location").toLowerCase(Locale.ROOT).contains(q)) {
                JSONObject out = new JSONObject(e.toString());
                out.remove("kml");   // file name, server side only
                found.add(out);
            }
        }
        return new JSONObject().put("eruvs", slice(found, (Math.max(1, page) - 1) * ERUV_PAGE, ERUV_PAGE));
    }

    private void kml(HttpExchange ex, String key) throws IOException, JSONException {
        for (JSONObject e : eruvs) {
            if (e.getString("key").equals(key) && e.has("kml")) {
                byte[] b = Files.readAllBytes(data.resolve("kml").resolve(e.getString("kml")));
                send(ex, 200, "application/vnd.google-earth.kml+xml", b);
                return;
            }
        }
        reply(ex, 404, error("No KML for " + key));
    }

    // ---- outside services ----

    /** geonames-style reply; the zone is picked from a small table of regions, else by longitude. */
    private JSONObject timezone(Map<String, String> p) throws JSONException {
        double lat, lng;
        try {
            lat = Double.parseDouble(p.get("lat"));
            lng = Double.parseDouble(p.get("lng"));
        } catch (NullPointerException | NumberFormatException e) {
            return new JSONObject().put("status", new JSONObject().put("message", "invalid lat/lng").put("value", 14));
        }
        // Unlike the geonames timezoneJSON service, this reply carries only timezoneId, lat and
        // lng, with no offset, time or country fields, and no username parameter is required.
        return new JSONObject().put("timezoneId", zoneAt(lat, lng)).put("lat", lat).put("lng", lng);
    }

    /** {south, north, west, east} boxes, first match wins. */
    private static final Object[][] ZONES = {
            {29.4, 33.4, 34.2, 35.9, "Asia/Jerusalem"},
            {49.8, 61.0, -11.0, 1.8, "Europe/London"},
            {42.3, 51.1, -4.8, 8.2, "Europe/Paris"},
            {46.4, 49.0, 12.5, 17.2, "Europe/Vienna"},
            {46.3, 55.1, 8.2, 17.2, "Europe/Berlin"},
            {51.0, 70.0, 36.5, 60.0, "Europe/Moscow"},
            {24.5, 49.5, -85.0, -66.0, "America/New_York"},
            {25.8, 49.5, -102.0, -85.0, "America/Chicago"},
            {31.3, 49.5, -115.0, -102.0, "America/Denver"},
            {32.5, 49.5, -125.0, -115.0, "America/Los_Angeles"},
            {-44.0, -10.0, 141.0, 154.0, "Australia/Sydney"},
            {-56.0, -21.0, -74.0, -53.0, "America/Argentina/Buenos_Aires"},
            {-35.0, -22.0, 16.0, 33.0, "Africa/Johannesburg"},
    };

    static String zoneAt(double lat, double lng) {
        for (Object[] z : ZONES) {
            if (lat >= (double) z[0] && lat <= (double) z[1] && lng >= (double) z[2] && lng <= (double) z[3])
                return (String) z[4];
        }
        // Where no box matches, geonames would still give the real zone, but here the offset is
        // longitude/15 rounded to whole hours; for example, lat 0 and lng 35.2 give round(2.35) =
        // 2, so the zone is "Etc/GMT-2", while lng -100 gives -7 and "Etc/GMT+7".
        long h = Math.round(lng / 15);   // Etc zones count the other way: Etc/GMT-2 is UTC+2
        return h == 0 ? "Etc/GMT" : "Etc/GMT" + (h > 0 ? "-" : "+") + Math.abs(h);
    }

    private JSONObject autocomplete(String input) throws JSONException {
        // The Places service needs a key and answers INVALID_REQUEST when input is missing. This
        // stub ignores any key and answers ZERO_RESULTS for a missing or blank input, and its
        // predictions carry only a description, with no place_id.
        String q = input.trim().toLowerCase(Locale.ROOT);
        JSONArray a = new JSONArray();
        for (String place : places) {
            if (a.length() < PREDICTIONS && !q.isEmpty() && place.toLowerCase(Locale.ROOT).contains(q))
                a.put(new JSONObject().put("description", place));
        }
        return new JSONObject().put("predictions", a).put("status", a.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    // ---- helpers ----

    private static int page(String path) {
        return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
    }

    private static JSONArray slice(List<JSONObject> list, int from, int size) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, from); i < list.size() && i < from + size; i++) a.put(list.get(i));
        return a;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JSONObject success(String message) throws JSONException {
        return new JSONObject().put("success", new JSONObject().put("message", message));
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(Path f) throws IOException {
        return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, JSONObject json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
