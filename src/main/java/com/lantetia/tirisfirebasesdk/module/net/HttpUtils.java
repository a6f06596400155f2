/*
 * Each sendPost runs on its own new thread. It opens an HttpURLConnection, writes the JSON body
 * and, on HTTP 200, parses the body into the BaseBean type found on the callback's class. The
 * outcome is posted to a main-thread handler, so callbacks may touch the UI directly.
 */
package com.lantetia.tirisfirebasesdk.module.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts JSON to the SDK server on a worker thread and answers on the main thread with the reply
 * parsed into the callback's BaseBean type. A reply whose code is not 200, a transport failure
 * (code -1) or an unreadable reply goes to error.
 */
public class HttpUtils {
    /**
     * Created on the first getInstances call; the method is synchronized, so two threads cannot
     * each make one.
     */
    private static HttpUtils httpUtils;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whatever thread called
     * sendPost.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized HttpUtils getInstances() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }
        return httpUtils;
    }

    public <T> void sendPost(String url, String json, ResponseCall<T> call) {
        GCLogger.debug("post " + url + " " + json);
        new Thread(() -> {
            int code;
            String message;
            T bean = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Allows 15 seconds each for connecting and for reading.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                }
                code = conn.getResponseCode();
                // Kept as the error message when the HTTP status is not 200; for example, status
                // 500 reaches error(500, "http 500").
                message = "http " + code;
                if (code == HttpURLConnection.HTTP_OK) {
                    String text = read(conn.getInputStream());
                    GCLogger.debug("reply " + url + " " + text);
                    BaseBean<?> reply = new Gson().fromJson(text, replyType(call));
                    // From here the server's own code replaces the HTTP one. A reply with code 401
                    // and message m goes to error(401, m); only code 200 sets the bean.
                    code = reply.code;
                    message = reply.message;
                    if (code == 200) bean = (T) reply;
                }
                conn.disconnect();
            } catch (Exception e) {
                GCLogger.debug(e);
                // Any exception, including a reply that does not parse, reports code -1 with the
                // exception message, or "null" when it has none.
                code = -1;
                message = String.valueOf(e.getMessage());
            }
            // Copied to finals so the posted lambda can capture them.
            final int errorCode = code;
            final String errorMessage = message;
            final T result = bean;
            handler.post(() -> {
                if (result != null) call.call(result);
                else call.error(errorCode, errorMessage);
            });
        }).start();
    }

    /**
     * Reads the type argument the callback's class gives ResponseCall. For example, an anonymous
     * ResponseCall<BaseBean<UserBean>> yields BaseBean<UserBean>, so Gson builds data as a
     * UserBean. A class without that direct parameterized interface falls back to raw BaseBean,
     * leaving data untyped.
     */
    private static Type replyType(ResponseCall<?> call) {
        for (Type type : call.getClass().getGenericInterfaces()) {
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == ResponseCall.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return BaseBean.class;
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int len;
        // Reads in 2048-byte chunks until end of stream, then decodes all bytes as UTF-8 at once,
        // so multi-byte characters split across chunks stay intact.
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
