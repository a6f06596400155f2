/*
 * Runs HTTP requests on a new background thread per call and reports the outcome to a
 * WKHttpCallback on the main thread. post and sendMsg send a fastjson body through http_Async and
 * http_Sync, while post_form sends URL-encoded fields through http_form_Async and http_form_Sync.
 * sendMsg also fills URL placeholders and adds an MD5 sign header. Each sync method posts a
 * Message to a main-looper Handler: what 0 carries the response body for OnCall, and what 1
 * carries the HTTP status code or an empty string for OnError.
 */
package com.rentano.game.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * http封装类,http的请求均使用该类进行请求
 */

public class HttpUtil {
    /**
     * Cached by getHandler; each async call creates a fresh HttpUtil so that this field is bound
     * to that call's own callback.
     */
    Handler handler;

    /**
     * Serializes the map with fastjson and sends it as a JSON POST with no extra headers.
     */
    public static void post(String url, Map<String, Object> map, WKHttpCallback call) {
        String reqJson = JSON.toJSONString(map);
        http_Async(url, "POST", reqJson, null, call);
    }

    /**
     * Sends the map as URL-encoded form fields; each value is written through its toString.
     */
    public static void post_form(String url, Map<String, Object> map, WKHttpCallback call) {
        http_form_Async(url, "POST", map, null, call);
    }

    /**
     * Fills the {appid} and {msgId} placeholders, so ".../{appid}/{msgId}" with appID "a1" and
     * msgId 7 becomes ".../a1/7". The sign is the MD5 of the exact JSON text followed by key, and
     * that same string is sent as the body, so body and signature always match.
     */
    public static void sendMsg(String url, String appID, String key, int msgId, Map<String, Object> param, WKHttpCallback call) {
        url = url.replace("{appid}", appID).replace("{msgId}", Integer.toString(msgId));
        String reqJson = JSON.toJSONString(param);
        String sign = EncryptUtil.MD5(reqJson + key);
        Log.e("md5: ", sign);
        HashMap<String, String> stringHashMap = new HashMap<>();
        stringHashMap.put("sign", sign);
        http_Async(url, "POST", reqJson, stringHashMap, call);
    }

    /**
     * 异步请求(多线程的情况)
     *
     * @param url           请求任意第三方的url
     * @param httpMethod    请求方式(POST,GET等)
     * @param requestBody   请求参数
     * @param requestHeader 请求头
     * @param call          回调接口
     */
    public static void http_form_Async(final String url, final String httpMethod, final Map<String, Object> requestBody, final Map<String, String> requestHeader, final WKHttpCallback call) {
        // The Handler uses the main looper, so callbacks run on the main thread whichever thread
        // called this.
        final HttpUtil http = new HttpUtil();
        final Handler handler = http.getHandler(call);
        // One thread per request, with no handle kept; it ends when the sync method returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                http.http_form_Sync(url, httpMethod, requestBody, requestHeader, handler);
            }
        }).start();
    }

    /**
     * 异步请求(多线程的情况)
     *
     * @param url           请求任意第三方的url
     * @param httpMethod    请求方式(POST,GET等)
     * @param JsonRequest   请求参数(JSON)
     * @param requestHeader 请求头
     * @param call          回调接口
     */
    public static void http_Async(final String url, final String httpMethod, final String JsonRequest, final Map<String, String> requestHeader, final WKHttpCallback call) {
        // Same threading as http_form_Async; JsonRequest must be non-null, since http_Sync calls
        // getBytes on it and a null ends in OnError with an empty string.
        final HttpUtil http = new HttpUtil();
        final Handler handler = http.getHandler(call);
        new Thread(new Runnable() {
            @Override
            public void run() {
                http.http_Sync(url, httpMethod, JsonRequest, requestHeader, handler);
            }
        }).start();
    }

    /**
     * 同步请求(一个线程会阻塞,直到请求结束)
     *
     * @param url           请求任意第三方的url
     * @param httpMethod    请求方式(POST,GET等)
     * @param requestBody   请求参数
     * @param requestHeader 请求头
     * @param handler       回调接口
     */
    public void http_form_Sync(String url, String httpMethod, Map<String, Object> requestBody, Map<String, String> requestHeader, Handler handler) {
        HttpURLConnection conn = null;
        StringBuilder result = new StringBuilder();
        try {
            StringBuilder urlParameters = new StringBuilder();
            // Builds URL-encoded key=value pairs joined by "&" in map iteration order; for example,
            // {a=1, b=x y} becomes "a=1&b=x+y&" before the trim below. A null value throws here and
            // ends the request in the catch.
            for (Map.Entry<String, Object> obj : requestBody.entrySet()) {
                urlParameters
                        .append(URLEncoder.encode(obj.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(obj.getValue().toString(), "UTF-8"))
                        .append("&");
            }
            // Drops the trailing "&"; an empty map leaves an empty string, which is still written
            // as a zero-length body.
            if (urlParameters.length() > 0) {
                urlParameters.deleteCharAt(urlParameters.lastIndexOf("&"));
            }
            URL urls = new URL(url);
            Log.e("zwk", urls.toString());
            conn = (HttpURLConnection) urls.openConnection();
            conn.setRequestMethod(httpMethod);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            // A connect or read taking longer than 15 seconds throws, and the catch turns that
            // into OnError with an empty string.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // 请求头必须在打开输出流(建立连接)之前设置
            if (requestHeader != null) {
                for (Map.Entry<String, String> entry : requestHeader.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // The writer is closed before the status is read; getResponseCode then completes the
            // request and waits for the reply.
            OutputStreamWriter osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            osw.write(urlParameters.toString());
            osw.flush();
            osw.close();
            // Only 200 counts as success; any other status, including 201 or 204, goes to OnError
            // as its number, e.g. 404 becomes "404".
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                byte buf[] = new byte[2048];
                int len = 0;
                // The bytes are decoded once at the end, so a character split between two reads
                // stays whole.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((len = is.read(buf)) != -1) {
                    bytes.write(buf, 0, len);
                }
                result.append(bytes.toString("UTF-8"));
                Message message = Message.obtain();
                message.what = 0;
                message.obj = result.toString();
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 1;
                // The code is stored as an Integer; the Handler turns it into text with "" +
                // msg.obj.
                message.obj = conn.getResponseCode();
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            // As in http_Sync, OnError receives an empty string.
            e.printStackTrace();
            Message message = Message.obtain();
            message.what = 1;
            message.obj = "";
            handler.sendMessage(message);
        } finally {
            // Runs on every path, after the Message has already been queued.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 同步请求(一个线程会阻塞,直到请求结束)
     *
     * @param url           请求任意第三方的url
     * @param httpMethod    请求方式(POST,GET等)
     * @param JsonRequest   请求参数(JSON)
     * @param requestHeader 请求头
     * @param handler       回调接口
     */
    public void http_Sync(String url, String httpMethod, String JsonRequest, Map<String, String> requestHeader, Handler handler) {
        HttpURLConnection conn = null;
        StringBuilder result = new StringBuilder();
        try {
            URL urls = new URL(url);
            Log.e("zwk", urls.toString());
            conn = (HttpURLConnection) urls.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(httpMethod);
            conn.setDoOutput(true);
            // Set before requestHeader is applied, so a caller-supplied Content-type entry
            // replaces it; the sign header from sendMsg is added alongside it.
            conn.setRequestProperty("Content-type", "application/json");
            if (requestHeader != null) {
                for (Map.Entry<String, String> obj : requestHeader.entrySet()) {
                    conn.setRequestProperty(obj.getKey(), obj.getValue());
                }
            }
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android;
            // getResponseCode on the next line completes the request and reads the reply.
            os.write(JsonRequest.getBytes());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                byte buf[] = new byte[2048];
                int len = 0;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                while ((len = is.read(buf)) != -1) {
                    bytes.write(buf, 0, len);
                }
                // Bytes are collected first and decoded as UTF-8 once, as in http_form_Sync.
                result.append(bytes.toString("UTF-8"));
                Message message = Message.obtain();
                message.what = 0;
                message.obj = result.toString();
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = conn.getResponseCode();
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            // Any exception, from a malformed URL to a timeout, reports OnError with an empty
            // string.
            Message message = Message.obtain();
            e.printStackTrace();
            message.what = 1;
            message.obj = "";
            handler.sendMessage(message);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 回调类
     */
    public interface WKHttpCallback {
        /**
         * Receives the response body of a 200 reply, on the main thread.
         */
        void OnCall(String result);

        /**
         * Receives the status code as text, or an empty string when the request threw.
         */
        void OnError(String err);
    }

    /**
     * 获取在主线程调用回调函数的Handler
     */
    private Handler getHandler(final WKHttpCallback call) {
        // Built once per instance; later calls return the same Handler, still bound to the first
        // callback passed.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    String str = "" + msg.obj;
                    // what 0 goes to OnCall, and any other value goes to OnError.
                    if (msg.what == 0) {
                        call.OnCall(str);
                    } else {
                        call.OnError(str);
                    }
                }
            };
        }
        return handler;
    }
}
