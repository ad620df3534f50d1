package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's REST backend (app.network.ApiService, the 26 calls under /app/v1/user):
 * a small server on loopback that keeps users, places, guests, devices, tickets, notifications,
 * firmware and model configurations in memory. Every reply is the ApiResponse envelope
 * {status, message, result}; status 499 carries a message for the user, HTTP 498 answers a missing
 * or stale x-access-token. An OTP is issued per request and can only be read through otpFor, as a
 * phone would read the SMS.
 *
 * start() points the app at it through the system property the app's ApiClient reads
 * (syrotix.api.baseUrl); later starts in the same JVM reuse that port, since the client keeps the
 * URL it was built with.
 */
public class BackendServer {

    public static final String BASE_URL_PROPERTY = "syrotix.api.baseUrl";
    private static final String PREFIX = "/app/v1/user";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    // state, all guarded by this
    private final Map<String, String> otps = new HashMap<>();            // phone key -> code
    private final Map<String, JsonObject> users = new LinkedHashMap<>(); // user id -> user
    private final Map<String, String> tokens = new HashMap<>();          // user id -> token
    private final Map<String, JsonObject> places = new LinkedHashMap<>();// place id -> place (no type_of_user)
    private final Map<String, List<JsonObject>> guests = new HashMap<>(); // place id -> members
    private final Map<String, List<JsonObject>> devices = new HashMap<>();// place id -> devices
    private final Map<String, List<JsonObject>> notifications = new HashMap<>(); // user id -> list
    private final Map<String, JsonObject> serials = new LinkedHashMap<>(); // model~serial -> DeviceSerial
    private final Map<String, List<JsonObject>> pending = new HashMap<>(); // user id -> DeviceSerial list
    private final List<JsonObject> models = new ArrayList<>();            // ModelMaster
    private final List<JsonObject> firmware = new ArrayList<>();          // firmware releases
    private final Map<String, byte[]> files = new HashMap<>();            // path -> bytes
    private final List<JsonObject> tickets = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();          // feedback, contact us, e-mails
    private int nextId = 1;

    public synchronized BackendServer start() throws IOException {
        String previous = System.getProperty(BASE_URL_PROPERTY);
        int port = previous != null && previous.startsWith("http://127.0.0.1:")
                ? Integer.parseInt(previous.substring("http://127.0.0.1:".length())) : 0;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty(BASE_URL_PROPERTY, getBaseUrl());
        return this;
    }

    public void stop() {
        HttpServer stopping;
        synchronized (this) {
            stopping = server;
            server = null;
        }
        // Not under the lock: stop waits for a request in progress, and its handler takes the lock.
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- what a test reads or sets up, as the outside world would ----

    /** The last OTP sent to this phone, as the SMS would show it; null when none is pending. */
    public synchronized String otpFor(String countryCode, String phone) {
        return otps.get(countryCode + phone);
    }

    public synchronized JsonObject userByPhone(String countryCode, String phone) {
        for (JsonObject user : users.values()) {
            // The app sends "+91" with invitations and "91" with logins: one phone either way.
            if (countryCode.replace("+", "").equals(str(user, "country_code").replace("+", ""))
                    && phone.equals(str(user, "user_phone"))) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> placesOf(String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (String placeId : places.keySet()) {
            JsonObject member = member(placeId, userId);
            if (member != null) result.add(placeView(placeId, member));
        }
        return result;
    }

    public synchronized List<JsonObject> guestsOf(String placeId) {
        return new ArrayList<>(guests.getOrDefault(placeId, new ArrayList<>()));
    }

    public synchronized List<JsonObject> devicesOf(String placeId) {
        return new ArrayList<>(devices.getOrDefault(placeId, new ArrayList<>()));
    }

    /** Tickets, feedback, contact messages and e-mail requests received, in order. */
    public synchronized List<JsonObject> tickets() {
        return new ArrayList<>(tickets);
    }

    public synchronized List<JsonObject> messages() {
        return new ArrayList<>(messages);
    }

    /** An account registered earlier (name, e-mail), owning one place with a fan when placeName is given. */
    public synchronized String addUser(String countryCode, String phone, String name, String email, String placeName) {
        JsonObject user = newUser(countryCode, phone, name);
        user.addProperty("user_email", email);
        if (placeName != null) {
            String placeId = "p" + nextId++;
            JsonObject place = new JsonObject();
            place.addProperty("place_id", placeId);
            place.addProperty("place_name", placeName);
            place.addProperty("network_key", randomHex(16));
            place.addProperty("address_line1", "1 Main Road");
            place.addProperty("city", "Pune");
            place.addProperty("state", "Maharashtra");
            place.addProperty("pincode", "411001");
            places.put(placeId, place);
            guests.put(placeId, new ArrayList<>(List.of(guestEntry(user, placeId, "M", name))));
            devices.put(placeId, new ArrayList<>());
            JsonObject fan = new JsonObject();
            fan.addProperty("uuid", "uuid-" + placeId);
            fan.addProperty("uuid_hash", 0x1000 + nextId++);
            fan.addProperty("device_name", "Fan");
            fan.addProperty("interface_ver", "0009");
            associate(placeId, fan);
        }
        return str(user, "user_id");
    }

    /** Makes the user's current token stale, as an expired session. */
    public synchronized void expireToken(String userId) {
        tokens.put(userId, "expired-" + UUID.randomUUID());
    }

    public synchronized void addNotification(String userId, String heading, String subHeading, String type, String data) {
        JsonObject n = new JsonObject();
        n.addProperty("heading", heading);
        n.addProperty("sub_heading", subHeading);
        n.addProperty("type", type);
        n.addProperty("data", data);
        notifications.computeIfAbsent(userId, k -> new ArrayList<>()).add(n);
    }

    /** A product the serial lookup knows; pendingForPhone (cc+phone) or null. */
    public synchronized void addSerial(String modelNo, String serialNo, String modelName, String charge, String pendingForPhone) {
        JsonObject s = new JsonObject();
        s.addProperty("model_name", modelName);
        s.addProperty("prod_model_no", modelNo);
        s.addProperty("prod_sl_no", serialNo);
        s.addProperty("installation_charge", charge);
        serials.put(modelNo + "~" + serialNo, s);
        if (pendingForPhone != null) {
            pending.computeIfAbsent(pendingForPhone, k -> new ArrayList<>()).add(s);
        }
    }

    public synchronized void addModel(String modelNo, String interfaceVer, String modelName, int version, String configurationJson) {
        JsonObject m = new JsonObject();
        m.addProperty("prod_model_no", modelNo);
        m.addProperty("interface_ver", interfaceVer);
        m.addProperty("model_name", modelName);
        m.addProperty("version", version);
        m.addProperty("model_configuration", configurationJson);
        models.add(m);
    }

    /** A firmware release for a board model, downloadable from this server. Returns its URL. */
    public synchronized String addFirmware(String pcbModelNo, int major, int minor, int revision, byte[] image) {
        String path = "/firmware/" + pcbModelNo + "-" + major + "." + minor + "." + revision + ".bin";
        files.put(path, image);
        JsonObject f = new JsonObject();
        f.addProperty("pcb_model_no", pcbModelNo);
        f.addProperty("firmware_ver_major_update", major);
        f.addProperty("firmware_ver_minor_update", minor);
        f.addProperty("firmware_ver_revision_update", revision);
        f.addProperty("firmware_update_url", getBaseUrl() + path);
        f.addProperty("checksum", sha256(image));
        f.addProperty("release_date", "2020-01-01");
        f.addProperty("description", "Release " + major + "." + minor + "." + revision);
        firmware.add(f);
        return getBaseUrl() + path;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            byte[] file;
            synchronized (this) {
                file = "GET".equals(method) ? files.get(path) : null;
            }
            if (file != null) {
                send(exchange, 200, file, "application/octet-stream");
                return;
            }
            JsonElement body = readBody(exchange.getRequestBody());
            Reply reply;
            synchronized (this) {
                reply = route(method, path, query(uri.getRawQuery()), body, exchange);
            }
            if (reply.token != null) {
                exchange.getResponseHeaders().add("x-access-token", reply.token);
            }
            send(exchange, reply.http, reply.json.getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            exchange.close();
        }
    }

    private static final class Reply {
        int http = 200;
        String json;
        String token;
    }

    private Reply ok(Object result) {
        return envelope(200, "success", result);
    }

    private Reply refuse(String message) {
        return envelope(499, message, null);
    }

    private Reply envelope(int status, String message, Object result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("result", result instanceof JsonElement ? (JsonElement) result
                : result == null ? JsonNull.INSTANCE : gson.toJsonTree(result));
        Reply r = new Reply();
        r.json = o.toString();
        return r;
    }

    private Reply http(int code, String text) {
        Reply r = new Reply();
        r.http = code;
        r.json = "{\"message\":\"" + text + "\"}";
        return r;
    }

    private static final Pattern USER_PATH = Pattern.compile(PREFIX + "/([^/]+)(/.*)?");

    private Reply route(String method, String path, Map<String, String> query, JsonElement body, HttpExchange exchange) {
        JsonObject in = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        if (path.equals(PREFIX) && method.equals("PUT")) return login(in);
        if (path.equals(PREFIX + "/sendOtp") || path.equals(PREFIX + "/resendOtp")) {
            if (!method.equals("POST")) return http(405, "method");
            return sendOtp(str(in, "country_code"), str(in, "phn"));
        }
        Matcher m = USER_PATH.matcher(path);
        if (!m.matches()) return http(404, "not found");
        String userId = m.group(1);
        String rest = m.group(2) == null ? "" : m.group(2);
        JsonObject user = users.get(userId);
        String token = exchange.getRequestHeaders().getFirst("x-access-token");
        if (user == null || token == null || !token.equals(tokens.get(userId))) {
            return http(498, "token expired");
        }
        String[] seg = rest.isEmpty() ? new String[0] : rest.substring(1).split("/");
        String route = method + " " + (seg.length == 0 ? "" : seg[0]);
        switch (route) {
            case "PATCH ":
                return editUser(user, in);
            case "PATCH phone":
                return sync(user, in);
            case "POST sendVerificationEmail":
                messages.add(entry("email", userId, str(user, "user_email")));
                return ok("Verification email sent");
            case "POST ticket":
                return ticket(user, seg.length > 1 ? seg[1] : "", in);
            case "POST feedback":
                messages.add(entry("feedback", userId, in.toString()));
                return ok("Thank you for your feedback");
            case "POST contactus":
                messages.add(entry("contactus", userId, in.toString()));
                return ok("We will get back to you");
            case "GET notifications":
                return ok(toArray(notifications.getOrDefault(userId, new ArrayList<>())));
            case "POST checkFirmwareUpdates":
                return checkFirmware(body);
            case "POST place":
                if (seg.length == 1) return createPlace(user, in);
                break;
            case "GET device":
                if (seg.length > 1 && seg[1].equals("serial")) return serial(query);
                if (seg.length > 1 && seg[1].equals("pending")) {
                    return ok(toArray(pending.getOrDefault(str(user, "country_code") + str(user, "user_phone"), new ArrayList<>())));
                }
                break;
            case "POST device":
                if (seg.length > 1 && seg[1].equals("getModelConfig")) return modelConfig(body);
                if (seg.length == 1) return deviceDetails(in);
                break;
            default:
                break;
        }
        if (seg.length >= 2 && seg[0].equals("place")) {
            return placeRoute(method, user, seg, in);
        }
        return http(404, "not found");
    }

    // ---- account ----

    private Reply sendOtp(String countryCode, String phone) {
        if (countryCode == null || phone == null || !phone.matches("\\d{6,15}")) {
            return refuse("Please enter a valid phone number");
        }
        otps.put(countryCode + phone, String.format("%04d", random.nextInt(10000)));
        return ok("OTP sent");
    }

    /** True once for the OTP issued to this phone; the code is used up by a match. */
    private boolean takeOtp(String countryCode, String phone, JsonObject in) {
        String expected = otps.get(countryCode + phone);
        String given = in.has("auth") && !in.get("auth").isJsonNull() ? in.get("auth").getAsString() : null;
        if (expected != null && "OTP".equals(str(in, "authenticator")) && expected.equals(given)) {
            otps.remove(countryCode + phone);
            return true;
        }
        return false;
    }

    private Reply login(JsonObject in) {
        String countryCode = str(in, "country_code");
        String phone = str(in, "user_phone");
        if (!takeOtp(countryCode, phone, in)) {
            return refuse("Invalid OTP");
        }
        JsonObject user = userByPhone(countryCode, phone);
        if (user == null) {
            user = newUser(countryCode, phone, null);
        }
        user.addProperty("phone_id", str(in, "android_id") != null ? str(in, "android_id") : "phone-" + nextId++);
        user.addProperty("phone_model", str(in, "phone_model"));
        user.addProperty("last_sync_time", System.currentTimeMillis());
        String id = str(user, "user_id");
        String token = UUID.randomUUID().toString();
        tokens.put(id, token);
        Reply r = ok(complete(user));
        r.token = token;
        return r;
    }

    private JsonObject newUser(String countryCode, String phone, String name) {
        JsonObject user = new JsonObject();
        String id = "u" + nextId++;
        user.addProperty("user_id", id);
        user.addProperty("phone_id", "phone-" + id);
        user.addProperty("user_name", name);
        user.add("user_email", JsonNull.INSTANCE);
        user.addProperty("email_verified", 0);
        user.addProperty("country_code", countryCode);
        user.addProperty("user_phone", phone);
        user.addProperty("last_sync_time", 0L);
        users.put(id, user);
        return user;
    }

    private Reply editUser(JsonObject user, JsonObject in) {
        String newCountryCode = str(in, "new_country_code");
        String newPhone = str(in, "new_phone");
        if (in.has("authenticator") && !in.get("authenticator").isJsonNull()) {
            if (newPhone == null || newCountryCode == null || !takeOtp(newCountryCode, newPhone, in)) {
                return refuse("Invalid OTP");
            }
            if (!newPhone.equals(str(user, "user_phone")) && userByPhone(newCountryCode, newPhone) != null) {
                return refuse("This number is already registered");
            }
            user.addProperty("country_code", newCountryCode);
            user.addProperty("user_phone", newPhone);
        }
        if (str(in, "user_name") != null) {
            user.addProperty("user_name", str(in, "user_name"));
        }
        String email = str(in, "user_email");
        if (email != null && !email.equals(str(user, "user_email"))) {
            user.addProperty("user_email", email);
            user.addProperty("email_verified", 0);
        }
        return ok(user);
    }

    private Reply sync(JsonObject user, JsonObject in) {
        user.addProperty("fcm_token", str(in, "fcm_token"));
        user.addProperty("lat", String.valueOf(in.has("latitude") ? in.get("latitude").getAsDouble() : 0));
        user.addProperty("longi", String.valueOf(in.has("longitude") ? in.get("longitude").getAsDouble() : 0));
        // Device state known to the phone goes up: firmware, configuration and status.
        if (in.has("devices") && in.get("devices").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("devices")) {
                JsonObject sent = e.getAsJsonObject();
                JsonObject stored = deviceByUuid(str(sent, "m_uuid"));
                if (stored != null && member(str(stored, "place_id"), str(user, "user_id")) != null) {
                    for (String key : new String[]{"m_device_name", "mac", "firmware_ver_major", "firmware_ver_minor",
                            "firmware_ver_revision", "cnf_version", "power_state", "status_id", "interface_ver"}) {
                        if (sent.has(key)) stored.add(key, sent.get(key));
                    }
                }
            }
        }
        user.addProperty("last_sync_time", System.currentTimeMillis());
        return ok(complete(user));
    }

    private JsonObject complete(JsonObject user) {
        String userId = str(user, "user_id");
        JsonArray placeList = new JsonArray();
        JsonArray guestList = new JsonArray();
        JsonArray deviceList = new JsonArray();
        for (JsonObject place : placesOf(userId)) {
            String placeId = str(place, "place_id");
            placeList.add(place);
            for (JsonObject guest : guests.get(placeId)) guestList.add(guest);
            for (JsonObject device : devices.getOrDefault(placeId, new ArrayList<>())) deviceList.add(device);
        }
        JsonObject c = new JsonObject();
        c.add("userInfo", user);
        c.add("places", placeList);
        c.add("guests", guestList);
        c.add("devices", deviceList);
        return c;
    }

    private Reply ticket(JsonObject user, String kind, JsonObject in) {
        if (!kind.equals("install") && !kind.equals("repair") && !kind.equals("upgrade")) {
            return http(404, "not found");
        }
        String id = "T" + (1000 + nextId++);
        JsonObject t = entry(kind, str(user, "user_id"), in.toString());
        t.addProperty("ticket_id", id);
        tickets.add(t);
        return ok("Your request " + id + " has been registered");
    }

    // ---- places and guests ----

    private Reply createPlace(JsonObject user, JsonObject in) {
        for (String key : new String[]{"place_name", "address_line1", "city", "state", "pincode"}) {
            if (str(in, key) == null || str(in, key).trim().isEmpty()) {
                return refuse("Please fill in " + key.replace('_', ' '));
            }
        }
        String placeId = "p" + nextId++;
        JsonObject place = new JsonObject();
        place.addProperty("place_id", placeId);
        place.addProperty("network_key", randomHex(16));
        copyPlaceFields(in, place);
        places.put(placeId, place);
        JsonObject owner = guestEntry(user, placeId, "M", str(user, "user_name"));
        guests.put(placeId, new ArrayList<>());
        guests.get(placeId).add(owner);
        devices.put(placeId, new ArrayList<>());
        JsonObject result = new JsonObject();
        result.add("place", placeView(placeId, owner));
        result.add("guest", owner);
        return ok(result);
    }

    private Reply placeRoute(String method, JsonObject user, String[] seg, JsonObject in) {
        String userId = str(user, "user_id");
        String placeId = seg[1];
        JsonObject me = member(placeId, userId);
        if (me == null) return refuse("Place not found");
        boolean master = "M".equals(str(me, "type_of_user"));
        if (seg.length == 2) {
            if (method.equals("PATCH")) {
                if (!master) return refuse("Only the owner can edit this place");
                copyPlaceFields(in, places.get(placeId));
                return ok(placeView(placeId, me));
            }
            if (method.equals("DELETE")) {
                if (master) {
                    places.remove(placeId);
                    guests.remove(placeId);
                    devices.remove(placeId);
                } else {
                    guests.get(placeId).remove(me);
                }
                return ok("success");
            }
        } else if (seg[2].equals("guest")) {
            if (!master) return refuse("Only the owner can manage guests");
            if (seg.length == 3 && method.equals("PUT")) return inviteGuest(placeId, in);
            if (seg.length == 4 && method.equals("DELETE")) {
                JsonObject guest = member(placeId, seg[3]);
                if (guest == null || guest == me) return refuse("Guest not found");
                guests.get(placeId).remove(guest);
                return ok("success");
            }
        } else if (seg[2].equals("device")) {
            if (seg.length == 3 && method.equals("PUT")) return associate(placeId, in);
            if (seg.length == 4) {
                JsonObject device = deviceById(placeId, seg[3]);
                if (device == null) return refuse("Device not found");
                if (method.equals("DELETE")) {
                    devices.get(placeId).remove(device);
                    return ok("success");
                }
                if (method.equals("PATCH")) {
                    device.addProperty("m_device_name", str(in, "device_name"));
                    return ok(device);
                }
            }
        }
        return http(404, "not found");
    }

    private Reply inviteGuest(String placeId, JsonObject in) {
        String countryCode = str(in, "country_code");
        String phone = str(in, "phn");
        if (countryCode == null || phone == null || !phone.matches("\\d{6,15}")) {
            return refuse("Please enter a valid phone number");
        }
        JsonObject invitee = userByPhone(countryCode, phone);
        if (invitee == null) {
            invitee = newUser(countryCode, phone, str(in, "name"));
        }
        if (member(placeId, str(invitee, "user_id")) != null) {
            return refuse("Already a member of this place");
        }
        String type = "M".equals(str(in, "type_of_user")) ? "M" : "G";
        JsonObject guest = guestEntry(invitee, placeId, type, str(in, "name"));
        guests.get(placeId).add(guest);
        return ok(guest);
    }

    private JsonObject guestEntry(JsonObject user, String placeId, String type, String name) {
        JsonObject g = new JsonObject();
        g.addProperty("user_id", str(user, "user_id"));
        g.addProperty("user_phone", str(user, "user_phone"));
        g.addProperty("country_code", str(user, "country_code"));
        g.addProperty("name", name);
        g.addProperty("place_id", placeId);
        g.addProperty("type_of_user", type);
        return g;
    }

    private JsonObject member(String placeId, String userId) {
        for (JsonObject g : guests.getOrDefault(placeId, new ArrayList<>())) {
            if (userId.equals(str(g, "user_id"))) return g;
        }
        return null;
    }

    /** The place as this member sees it: type_of_user is the member's role. */
    private JsonObject placeView(String placeId, JsonObject member) {
        JsonObject view = places.get(placeId).deepCopy();
        view.addProperty("type_of_user", str(member, "type_of_user"));
        return view;
    }

    private static void copyPlaceFields(JsonObject from, JsonObject to) {
        for (String key : new String[]{"place_name", "address_line1", "address_line2", "landmark", "city", "state", "pincode"}) {
            if (from.has(key)) to.add(key, from.get(key));
        }
    }

    // ---- devices, firmware, models ----

    private Reply associate(String placeId, JsonObject in) {
        String uuid = str(in, "uuid");
        if (uuid == null) return refuse("Device not recognised");
        JsonObject existing = deviceByUuid(uuid);
        if (existing != null) {
            devices.get(str(existing, "place_id")).remove(existing);
        }
        int deviceId = 0x8001;
        for (JsonObject d : devices.get(placeId)) deviceId = Math.max(deviceId, d.get("m_device_id").getAsInt() + 1);
        JsonObject device = new JsonObject();
        device.addProperty("m_device_id", deviceId);
        device.addProperty("place_id", placeId);
        device.addProperty("m_device_name", str(in, "device_name"));
        device.addProperty("m_uuid", uuid);
        device.add("m_uuid_hash", in.get("uuid_hash"));
        device.addProperty("prod_model_no", str(in, "prod_model_no"));
        device.addProperty("prod_sl_no", str(in, "prod_sl_no"));
        device.addProperty("prod_warranty_date", str(in, "prod_warranty_date"));
        device.addProperty("pcb_model_no", str(in, "pcb_model_no"));
        device.addProperty("pcb_sl_no", str(in, "pcb_sl_no"));
        device.addProperty("pcb_warranty_date", str(in, "pcb_warranty_date"));
        device.addProperty("interface_ver", str(in, "interface_ver"));
        device.addProperty("status_id", 7);
        device.addProperty("time_of_association", String.valueOf(System.currentTimeMillis()));
        device.add("peripheralList", new JsonArray());
        devices.get(placeId).add(device);
        return ok(device);
    }

    private Reply deviceDetails(JsonObject in) {
        String uuid = str(in, "uuid");
        String interfaceVer = str(in, "interface_ver");
        JsonObject device = deviceByUuid(uuid);
        if (device == null) {
            device = new JsonObject();
            device.addProperty("m_uuid", uuid);
            device.addProperty("interface_ver", interfaceVer);
            device.addProperty("prod_model_no", "NA");
            device.addProperty("prod_sl_no", "NA");
            device.addProperty("pcb_model_no", "NA");
            device.addProperty("pcb_sl_no", "NA");
            device.addProperty("status_id", 0);
            device.add("peripheralList", new JsonArray());
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : models) {
            if (interfaceVer != null && interfaceVer.equals(str(m, "interface_ver"))) list.add(m);
        }
        JsonObject result = new JsonObject();
        result.add("device", device);
        result.add("models", list);
        return ok(result);
    }

    private Reply modelConfig(JsonElement body) {
        JsonArray result = new JsonArray();
        if (body != null && body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject asked = e.getAsJsonObject();
                for (JsonObject m : models) {
                    if (str(m, "prod_model_no").equals(str(asked, "prod_model_no"))
                            && str(m, "interface_ver").equals(str(asked, "interface_ver"))) {
                        result.add(m);
                    }
                }
            }
        }
        return ok(result);
    }

    /** For each installed version, the newest release of its board model above it, if any. */
    private Reply checkFirmware(JsonElement body) {
        JsonArray result = new JsonArray();
        if (body != null && body.isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray()) {
                JsonObject asked = e.getAsJsonObject().deepCopy();
                long installed = version(asked, "firmware_ver_major", "firmware_ver_minor", "firmware_ver_revision");
                JsonObject best = null;
                for (JsonObject f : firmware) {
                    long v = version(f, "firmware_ver_major_update", "firmware_ver_minor_update", "firmware_ver_revision_update");
                    if (f.get("pcb_model_no").getAsString().equals(str(asked, "pcb_model_no")) && v > installed
                            && (best == null || v > version(best, "firmware_ver_major_update",
                            "firmware_ver_minor_update", "firmware_ver_revision_update"))) {
                        best = f;
                    }
                }
                if (best != null) {
                    for (Map.Entry<String, JsonElement> entry : best.entrySet()) asked.add(entry.getKey(), entry.getValue());
                }
                result.add(asked);
            }
        }
        return ok(result);
    }

    private Reply serial(Map<String, String> query) {
        JsonObject s = serials.get(query.get("prod_model_no") + "~" + query.get("prod_sl_no"));
        return s == null ? refuse("Invalid serial number") : ok(s);
    }

    private JsonObject deviceByUuid(String uuid) {
        for (List<JsonObject> list : devices.values()) {
            for (JsonObject d : list) {
                if (uuid != null && uuid.equals(str(d, "m_uuid"))) return d;
            }
        }
        return null;
    }

    private JsonObject deviceById(String placeId, String deviceId) {
        for (JsonObject d : devices.getOrDefault(placeId, new ArrayList<>())) {
            if (d.get("m_device_id").getAsString().equals(deviceId)) return d;
        }
        return null;
    }

    // ---- helpers ----

    private static long version(JsonObject o, String major, String minor, String revision) {
        return num(o, major) * 1_000_000L + num(o, minor) * 1_000L + num(o, revision);
    }

    private static long num(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsLong() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private JsonObject entry(String kind, String userId, String content) {
        JsonObject t = new JsonObject();
        t.addProperty("kind", kind);
        t.addProperty("user_id", userId);
        t.addProperty("content", content);
        return t;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String sha256(byte[] data) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(data)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JsonElement readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        String text = out.toString(StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? null : JsonParser.parseString(text);
    }

    private static void send(HttpExchange exchange, int code, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(data);
            }
        }
    }
}
