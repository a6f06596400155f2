// Stand-in for the game's own server: answers EasySDKHelper's signed messages on 127.0.0.1.
// POST /{appid}/{msgId}: 1001 Init, 1002 Login, 2001 PreOrder, 2002 Pay. The "sign" header must be
// the MD5 of the body followed by the app's key. Every answer is computed from the request.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentano.game.util.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameServerStub {
    public static final int PORT = 18081;
    public static final String APP_ID = "10001";
    public static final String APP_KEY = "game-key-10001";

    /** An app's key and its channel map {default channel: channel to use}. */
    public static class App {
        final String key;
        public final Map<String, String> channels = new HashMap<>();

        App(String key) {
            this.key = key;
        }
    }

    public static final Map<String, App> apps = new HashMap<>();
    // product id -> price (cents), name, description, channel product id, virtual amount
    static final Map<String, String[]> catalogue = new HashMap<>();
    static final Map<String, String> users = new HashMap<>();
    public static final Map<String, Boolean> orders = new HashMap<>();
    private static HttpServer server;
    private static int orderCount;

    static {
        App app = new App(APP_KEY);
        app.channels.put("xck", "xck");
        apps.put(APP_ID, app);
        catalogue.put("gem_small", new String[]{"99", "60 Gems", "A pouch of gems", "com.game.gem60", "60"});
        catalogue.put("gem_large", new String[]{"499", "330 Gems", "A chest of gems", "com.game.gem330", "330"});
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", GameServerStub::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] path = exchange.getRequestURI().getPath().split("/");
        System.out.println("[game server] " + exchange.getRequestURI() + " " + body);
        JSONObject reply;
        App app = path.length == 3 ? apps.get(path[1]) : null;
        if (app == null) {
            reply = answer(404, "unknown app");
        } else if (!EncryptUtil.MD5(body + app.key).equals(exchange.getRequestHeaders().getFirst("sign"))) {
            reply = answer(403, "bad sign");
        } else {
            reply = reply(app, path[2], JSON.parseObject(body));
        }
        byte[] out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized JSONObject reply(App app, String msgId, JSONObject request) {
        switch (msgId) {
            case "1001": {
                JSONObject reply = answer(0, "ok");
                reply.put("channel", app.channels);
                return reply;
            }
            case "1002": {
                JSONObject extra = request.getJSONObject("extra");
                String channelUser = extra == null ? null : extra.getString("uid");
                if (channelUser == null) return answer(1, "no channel user");
                String uid = request.getString("channel") + "_" + channelUser;
                JSONObject reply = answer(0, "ok");
                // a first login creates the account: type 1 carries its account and password
                reply.put("type", users.containsKey(uid) ? 0 : 1);
                if (!users.containsKey(uid)) {
                    users.put(uid, UUID.randomUUID().toString().substring(0, 8));
                    reply.put("account", uid);
                    reply.put("password", users.get(uid));
                }
                reply.put("uid", uid);
                reply.put("token", EncryptUtil.MD5(uid + app.key + System.nanoTime()));
                return reply;
            }
            case "2001": {
                String[] product = catalogue.get(request.getString("product_id"));
                if (product == null) return answer(2, "unknown product");
                String orderNo = "GO" + System.currentTimeMillis() + (++orderCount);
                orders.put(orderNo, false);
                JSONObject reply = answer(0, "ok");
                reply.put("orderNo", orderNo);
                reply.put("productPrice", product[0]);
                reply.put("productName", product[1]);
                reply.put("productDesc", product[2]);
                reply.put("extend", request.getString("extra"));
                reply.put("channel_product_id", product[3]);
                reply.put("VirtualAmount", product[4]);
                return reply;
            }
            case "2002": {
                Boolean paid = orders.get(request.getString("order_id"));
                if (paid == null) return answer(3, "unknown order");
                if (paid) return answer(4, "order already confirmed");
                orders.put(request.getString("order_id"), true);
                return answer(0, "ok");
            }
            default:
                return answer(5, "unknown message");
        }
    }

    private static JSONObject answer(int code, String msg) {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("msg", msg);
        return reply;
    }
}
