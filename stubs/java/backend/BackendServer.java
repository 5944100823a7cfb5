/*
 * Stands in for the SDK's backend (the game account / payment / config server the SDK talks to).
 * A small HTTP server on 127.0.0.1 (JDK HttpServer + Gson) with its data in stubs/backend-data.json:
 * accounts with checked passwords, device guests, Facebook ("fb.<id>") and Google ("g.<email>")
 * identities, access tokens, phone registration, receipts, notices, tracking, SDK config, pages.
 * Run: mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer [-Dexec.args=8765]
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static HttpServer server;
    private static BackendServer instance;

    private final JsonObject data;
    private final Map<String, JsonObject> users = new HashMap<>();      // user_id -> user
    private final Map<String, String> byName = new HashMap<>();         // lower-case username -> user_id
    private final Map<String, String> guests = new HashMap<>();         // device_id -> user_id
    private final Map<String, String> identities = new HashMap<>();     // "fb.<id>" / "g.<email>" -> user_id
    private final Map<String, String> tokens = new HashMap<>();         // access_token -> user_id
    private final Map<String, JsonObject> orders = new HashMap<>();     // orderId -> confirmed order
    private final Map<String, List<JsonObject>> stored = new HashMap<>(); // kind -> records
    private int nextUserId = 100001;
    private int nextRef = 1;

    private BackendServer(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            createUser(str(a, "username"), str(a, "password"), str(a, "email"), str(a, "phone"), str(a, "fullname"));
        }
    }

    /** Starts the server on 127.0.0.1:port unless it runs already (port 0 picks a free port). */
    public static synchronized int startIfNeeded(int port) {
        if (server != null && (port == 0 || server.getAddress().getPort() == port)) {
            return server.getAddress().getPort();
        }
        try {
            String path = System.getProperty("backend.data", "stubs/backend-data.json");
            JsonObject json;
            try (Reader r = Files.newBufferedReader(new File(path).toPath(), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(r).getAsJsonObject(); // lenient: the leading comment is allowed
            }
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            final BackendServer backend = new BackendServer(json);
            s.createContext("/", ex -> backend.handle(ex));
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            instance = backend;
            System.out.println("backend: listening on http://127.0.0.1:" + s.getAddress().getPort() + "/");
            return s.getAddress().getPort();
        } catch (BindException e) {
            return port; // already running (another process or an earlier start)
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot start: " + e, e);
        }
    }

    /** Records stored by this process's server: "event", "tracking", "log_receipt", "iap_notice", "order", "float_button_poll". */
    public static synchronized List<JsonObject> stored(String kind) {
        if (instance == null) return new ArrayList<>();
        synchronized (instance) {
            return new ArrayList<>(instance.stored.getOrDefault(kind, new ArrayList<>()));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        startIfNeeded(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Form p = parseForm(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                p.putAll(parseForm(new String(readAll(in), StandardCharsets.UTF_8)));
            }
            System.out.println("backend: " + ex.getRequestMethod() + " /" + path);
            if (path.startsWith("img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path.substring(4, path.length() - 4), p));
            } else if (path.startsWith("page/")) {
                String[] html = page(path.substring(5), p);
                send(ex, Integer.parseInt(html[0]), "text/html; charset=utf-8", html[1].getBytes(StandardCharsets.UTF_8));
            } else if (!str(data, "api_key").equals(p.get("api_key"))) {
                sendJson(ex, 403, reply(false, 403, "api_key không hợp lệ"));
            } else {
                JsonObject r;
                synchronized (this) {
                    r = api(path, p);
                }
                sendJson(ex, r == null ? 404 : 200, r == null ? reply(false, 404, "Không tìm thấy") : r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, reply(false, 500, "Lỗi máy chủ"));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String path, Form p) {
        String device = p.get("device_id");
        switch (path) {
            case "game/login": {
                JsonObject u = users.get(byName.get(p.get("username").toLowerCase()));
                if (u == null || !str(u, "password").equals(sha256(p.get("password")))) {
                    return reply(false, 1, "Sai tên đăng nhập hoặc mật khẩu");
                }
                return loginReply(u);
            }
            case "game/quickLogin": {
                if (device.isEmpty()) return reply(false, 2, "Thiếu mã thiết bị");
                boolean first = !guests.containsKey(device);
                if (first) {
                    String name = "guest_" + sha256(device).substring(0, 6);
                    while (byName.containsKey(name)) name = "guest_" + sha256(name).substring(0, 6);
                    guests.put(device, str(createUser(name, "", "", "", ""), "user_id"));
                }
                JsonArray arr = new JsonArray();
                arr.add(loginReply(users.get(guests.get(device))).get("data"));
                return obj("status", true, "error_code", 0, "message", "", "first_login", first ? 1 : 0, "data", arr);
            }
            case "game/login_facebook":
            case "game/login_google": {
                boolean fb = path.endsWith("facebook");
                String token = p.get("token");
                String id = token.substring(token.indexOf('.') + 1);
                boolean ok = fb ? token.startsWith("fb.") && id.matches("[A-Za-z0-9_.-]+")
                        : token.startsWith("g.") && id.matches("[^@\\s]+@[^@\\s]+");
                if (!ok) return reply(false, 3, fb ? "Token Facebook không hợp lệ" : "Token Google không hợp lệ");
                if (!identities.containsKey(token)) {
                    String base = (fb ? "fb_" + id : "gg_" + id.substring(0, id.indexOf('@'))).replaceAll("[^A-Za-z0-9_.]", "");
                    String name = base;
                    for (int i = 2; byName.containsKey(name.toLowerCase()); i++) name = base + i;
                    identities.put(token, str(createUser(name, "", fb ? "" : id, "", ""), "user_id"));
                }
                return loginReply(users.get(identities.get(token)));
            }
            case "game/register": {
                String name = p.get("username"), pass = p.get("password");
                String err = checkAccount(name, pass, p.get("email"));
                if (err != null) return reply(false, 2, err);
                if (byName.containsKey(name.toLowerCase())) return reply(false, 4, "Tên đăng nhập đã tồn tại");
                createUser(name, pass, p.get("email"), "", "");
                return obj("status", true, "error_code", 0, "message", "Đăng ký thành công", "username", name);
            }
            case "game/register_phone": {
                String phone = p.get("phone"), pass = p.get("password");
                if (!phone.matches("\\+?\\d{9,15}")) return reply(false, 2, "Số điện thoại không hợp lệ");
                String err = checkAccount(null, pass, p.get("email"));
                if (err != null) return reply(false, 2, err);
                String hash = sha256(p.get("appota_device_id") + "|" + phone + "|" + pass);
                if (!hash.equalsIgnoreCase(p.get("hash"))) {
                    return reply(false, 5, "Mã xác thực thiết bị không hợp lệ");
                }
                if (byName.containsKey(phone)) return reply(false, 4, "Số điện thoại đã được đăng ký");
                return loginReply(createUser(phone, pass, p.get("email"), phone, p.get("fullname")));
            }
            case "sdk/event-tracking":
                return store("event", p, "event_name", "event_value");
            case "sdk/tracking":
                return store("tracking", p, "event_type", "err_msg");
            case "sdk/log-receipt-confirm":
                return store("log_receipt", p, "receipt", "state", "target", "signature");
            case "sdk/iap-notice":
                return store("iap_notice", p, "channel", "message");
            case "sdk/payment-config": // data = Base64(IV || AES/CBC/PKCS5Padding({"packages":[...]}))
                return obj("errorCode", 0, "message", "", "data", encrypt(GSON.toJson(obj("packages", data.get("packages")))));
            case "sdk/google-receipt-confirm": {
                JsonObject u = user(p);
                if (u == null) return payReply(1, "Phiên đăng nhập không hợp lệ, vui lòng đăng nhập lại");
                JsonObject receipt;
                try {
                    receipt = JsonParser.parseString(p.get("receipt")).getAsJsonObject();
                } catch (RuntimeException e) {
                    receipt = null;
                }
                String orderId = receipt == null ? "" : str(receipt, "orderId");
                String product = receipt == null ? "" : str(receipt, "productId");
                if (orderId.isEmpty() || !isPackage(product)) return payReply(3, "Hóa đơn không hợp lệ");
                if (orders.containsKey(orderId)) return payReply(2, "Giao dịch " + orderId + " đã được xử lý trước đó");
                String ref = String.format("SF%08d", nextRef++);
                JsonObject order = record("order", p, "state", "target", "signature");
                order.add("receipt", receipt);
                order.addProperty("ref", ref);
                orders.put(orderId, order);
                return payReply(0, ref);
            }
            case "sdk/float-button-config":
                record("float_button_poll", p, "advertising_id");
                return obj("errorCode", 0, "message", "", "config", GSON.toJson(data.get("float_button_notice")));
            case "sdk/config":
                return obj("status", true, "error_code", 0, "message", "", "data", data.get("sdk_config"));
            case "user/phone": {
                JsonObject u = user(p);
                if (u == null) return reply(false, 2, "Phiên đăng nhập không hợp lệ, vui lòng đăng nhập lại");
                if (str(u, "phone").isEmpty()) return reply(false, 1, "Tài khoản chưa liên kết số điện thoại");
                return obj("error_code", 0, "phonestr", str(u, "phone"));
            }
            default:
                return null;
        }
    }

    // ---- accounts ----

    private JsonObject createUser(String name, String password, String email, String phone, String fullname) {
        // an empty password (guest, Facebook, Google) allows no password login
        JsonObject u = obj("user_id", String.valueOf(nextUserId++), "username", name, "password",
                password.isEmpty() ? "" : sha256(password), "email", email, "phone", phone, "fullname", fullname);
        users.put(str(u, "user_id"), u);
        byName.put(name.toLowerCase(), str(u, "user_id"));
        return u;
    }

    private static String checkAccount(String name, String pass, String email) {
        if (name != null && !name.matches("[A-Za-z0-9_.]{6,16}")) {
            return "Tên đăng nhập phải từ 6 đến 16 ký tự, chỉ gồm chữ, số, dấu _ và dấu .";
        }
        if (pass.length() < 6 || pass.contains(" ")) return "Mật khẩu phải có ít nhất 6 ký tự và không chứa khoảng trắng";
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Email không hợp lệ";
        return null;
    }

    private JsonObject loginReply(JsonObject u) {
        String access = random(), verify = random();
        tokens.put(access, str(u, "user_id"));
        JsonObject r = reply(true, 0, "");
        r.add("data", obj("user_id", str(u, "user_id"), "username", str(u, "username"), "email", str(u, "email"),
                "require_update_password", false, "token", obj("access_token", access, "verify_token", verify)));
        return r;
    }

    /** The user whose access_token and user_id match, or null. */
    private JsonObject user(Form p) {
        String id = tokens.get(p.get("access_token"));
        return id != null && id.equals(p.get("user_id")) ? users.get(id) : null;
    }

    private boolean isPackage(String productId) {
        for (JsonElement e : data.getAsJsonArray("packages")) {
            if (str(e.getAsJsonObject(), "package_id").equals(productId)) return true;
        }
        return false;
    }

    private JsonObject record(String kind, Form p, String... keys) {
        JsonObject rec = obj("device_id", p.get("device_id"), "user_id", p.get("user_id"));
        for (String k : keys) rec.addProperty(k, p.get(k));
        stored.computeIfAbsent(kind, k -> new ArrayList<>()).add(rec);
        return rec;
    }

    /** Stores the call; answers in both reply styles (status/error_code and errorCode). */
    private JsonObject store(String kind, Form p, String... keys) {
        record(kind, p, keys);
        return obj("status", true, "error_code", 0, "errorCode", 0, "message", "ok");
    }

    // ---- pages and images ----

    private String[] page(String name, Form p) {
        JsonObject pages = data.getAsJsonObject("pages");
        if (!pages.has(name)) return new String[]{"404", html("Không tìm thấy", "<p>Trang không tồn tại.</p>")};
        JsonObject pg = pages.getAsJsonObject(name);
        JsonObject u;
        synchronized (this) {
            u = user(p);
        }
        // a page is open to guests unless marked private; a token that is given must be valid
        if (u == null && (pg.has("private") || p.containsKey("access_token"))) {
            return new String[]{"401", html(str(pg, "title"), "<p>Vui lòng đăng nhập để xem trang này.</p>")};
        }
        String body = "<p>Xin chào, <b>" + esc(u == null ? "bạn" : str(u, "username")) + "</b>!</p>"
                + "<p>" + esc(str(pg, "body")) + "</p>";
        if (u != null && name.equals("account")) {
            body += "<ul><li>ID: " + esc(str(u, "user_id")) + "</li><li>Email: " + esc(str(u, "email"))
                    + "</li><li>Điện thoại: " + esc(str(u, "phone")) + "</li></ul>";
        }
        return new String[]{"200", html(str(pg, "title"), body)};
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html lang=\"vi\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static byte[] png(String name, Form p) throws IOException {
        int w = clamp(p.get("w"), 320), h = clamp(p.get("h"), 180);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.6f, 0.85f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static int clamp(String v, int def) {
        try {
            return Math.max(1, Math.min(1024, Integer.parseInt(v)));
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- helpers ----

    /** Base64(IV || AES/CBC/PKCS5Padding(plain)), a random 16-byte IV, key = Base64-decoded payment_key. */
    private String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(str(data, "payment_key")), "AES"),
                    new IvParameterSpec(iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(c.getIV());
            out.write(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject reply(boolean status, int code, String message) {
        return obj("status", status, "error_code", code, "message", message);
    }

    private static JsonObject payReply(int code, String message) {
        return obj("errorCode", code, "message", message);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String sha256(String s) {
        try {
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                    .digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String random() {
        return String.format("%032x", new BigInteger(128, RANDOM));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Form and query parameters; a missing one reads as "". */
    private static final class Form extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;

        @Override
        public String get(Object key) {
            String v = super.get(key);
            return v == null ? "" : v;
        }
    }

    private static Form parseForm(String s) {
        Form m = new Form();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is skipped
            }
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
