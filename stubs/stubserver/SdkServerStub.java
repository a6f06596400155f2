// Stand-in for the XCK SDK server (paths under Api.url): game/init, client_upload_data, user/login and order/* on 127.0.0.1:18080.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class SdkServerStub {
    public static final int PORT = 18080;
    /** Settings answered by game/init, keyed projectId + "/" + appId; remove an entry to refuse that init. */
    public static final Map<String, Map<String, Object>> SETTINGS = new ConcurrentHashMap<>();
    /** The "data" of each client_upload_data request (index, doc_type, source). */
    public static final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** Submitted orders by order_ser: the request's fields, plus "verified" once pay_verify accepted it. */
    public static final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong orderSer = new AtomicLong(100000);
    private static final Gson gson = new Gson();
    private static HttpServer server;

    static {
        reset();
    }

    /** The mutable settings of one project and app (created empty when absent). */
    public static Map<String, Object> settings(String projectId, String appId) {
        return SETTINGS.computeIfAbsent(projectId + "/" + appId, k -> new ConcurrentHashMap<>());
    }

    /** Back to the default settings for YOUR_PROJECT_ID/YOUR_APP_ID, no events, no orders. */
    public static void reset() {
        SETTINGS.clear();
        events.clear();
        orders.clear();
        Map<String, Object> s = settings("YOUR_PROJECT_ID", "YOUR_APP_ID");
        s.put("pay_type", 1);
        s.put("lv_limit", 0);
        s.put("is_log", 1);
        s.put("payview", "http://127.0.0.1:18080/pay/view");
        s.put("return_url", "http://127.0.0.1:18080/pay/return");
        s.put("request_country", "US");
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", SdkServerStub::handle);
        server.start();
        System.out.println("[SdkServerStub] listening on 127.0.0.1:" + PORT);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("[SdkServerStub] " + path + " " + body);
        JsonObject reply = new JsonObject();
        try {
            JsonObject req = body.isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
            answer(path, req, reply);
        } catch (Exception e) {
            reply = new JsonObject();
            reply.addProperty("code", 40000);
            reply.addProperty("message", "bad request: " + e);
        }
        System.out.println("[SdkServerStub] -> " + reply);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void answer(String path, JsonObject req, JsonObject reply) throws Exception {
        JsonObject data = new JsonObject();
        int code = 200;
        String message = "success";
        if (path.endsWith("game/init")) {
            Map<String, Object> s = SETTINGS.get(str(req, "project_id") + "/" + str(req, "app_id"));
            if (s == null) {
                code = 40001;
                message = "unknown project or app";
            } else {
                data = gson.toJsonTree(s).getAsJsonObject();
            }
        } else if (path.endsWith("manager/db/client_upload_data")) {
            JsonObject event = req.getAsJsonObject("data");
            System.out.println("[SdkServerStub] event " + str(event, "doc_type") + " " + event.get("source"));
            events.add(event);
        } else if (path.endsWith("user/login")) {
            String token = str(req, "token");
            if (token == null || token.isEmpty()) {
                code = 40101;
                message = "token required";
            } else {
                data.addProperty("session", md5(token + System.nanoTime()));
                data.addProperty("user_data_id", md5("user:" + str(req, "uid")).substring(0, 16));
            }
        } else if (path.endsWith("order/submit")) {
            String ser = String.valueOf(orderSer.incrementAndGet());
            orders.put(ser, req);
            data.addProperty("order_ser", ser);
        } else if (path.endsWith("order/pay_verify")) {
            JsonObject order = orders.get(String.valueOf(str(req, "order_id")));
            if (order == null) {
                code = 20404;
                message = "unknown order";
            } else if (order.has("verified")) {
                code = 20401;
                message = "order already verified";
            } else {
                JsonObject receipt = gson.fromJson(str(req, "receipt_data"), JsonObject.class);
                JsonObject purchase = gson.fromJson(str(receipt, "mOriginalJson"), JsonObject.class);
                if (!String.valueOf(str(order, "product_id")).equals(str(purchase, "productId"))) {
                    code = 20402;
                    message = "receipt does not match the order's product";
                } else {
                    order.addProperty("verified", str(purchase, "purchaseToken"));
                }
            }
        } else if (path.endsWith("order/price")) {
            JsonObject order = orders.get(String.valueOf(str(req, "order_id")));
            if (order == null) {
                code = 20404;
                message = "unknown order";
            } else {
                data.addProperty("product_price", order.get("product_price").getAsDouble());
            }
        } else {
            code = 404;
            message = "no such path";
        }
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        if (code == 200) reply.add("data", data);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
