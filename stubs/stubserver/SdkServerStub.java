// Stand-in for the XCK SDK server (paths under Api.url): game/init, client_upload_data, user/login and order/*,
// over HTTPS as sdk.sdkhost.example, with the key in the keystore the build makes and the tests' JVM trusts
// (javax.net.ssl.trustStore). The JVM reaches it through the proxy on 127.0.0.1:18080, which tunnels CONNECT
// to it and refuses a cleartext request.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
    private static HttpsServer server;
    private static ServerSocket proxy;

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
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            proxy = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", SdkServerStub::handle);
        server.start();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        System.out.println("[SdkServerStub] proxy listening on 127.0.0.1:" + PORT);
    }

    /** The key of sdk.sdkhost.example: the keystore that the JVM trusts holds it. */
    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** One proxy connection: CONNECT is tunnelled to the HTTPS server; any other request is refused. */
    private static void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) return;
                head.append((char) b);
            }
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                System.out.println("[SdkServerStub] cleartext refused: " + head.substring(0, head.indexOf("\r\n")));
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket s = new Socket("127.0.0.1", server.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                new Thread(() -> pipe(in, s)).start();
                pipe(s.getInputStream(), c);
            }
        } catch (IOException ignored) {
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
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
