/*
 * Sends flow-log messages as UDP datagrams. startUDPSocket opens one socket once and starts a
 * timer that reports a heartbeat through XCKConfigure. sendMessage packs type, state, responseId
 * and the app and device ids into JSON and queues the send on one background thread. The queued
 * task uses the shared socket field, so startUDPSocket must have succeeded before it runs.
 */
package com.lantetia.tirisfirebasesdk.module.utils.socket;

import android.content.Context;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The flow log: one JSON datagram per message to Api.udp_url on PORT, sent off the main thread,
 * plus a heartbeat every HEARTBEAT ms once started.
 */
public class UDPSocket {
    public static final int PORT = 18082;
    private static final long HEARTBEAT = 30 * 1000;
    private static UDPSocket udpSocket;
    /**
     * One worker thread runs the sends one at a time, in the order sendMessage was called.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private DatagramSocket socket;

    public static UDPSocket getIntance(Context context) {
        if (udpSocket == null) {
            synchronized (UDPSocket.class) {
                if (udpSocket == null) {
                    udpSocket = new UDPSocket();
                }
            }
        }
        return udpSocket;
    }

    private UDPSocket() {
    }

    public synchronized void startUDPSocket() {
        // This check and the synchronized method together mean repeated or concurrent calls open
        // only one socket and one timer; if opening fails, the field stays null and a later call
        // tries again.
        if (socket != null) return;
        try {
            socket = new DatagramSocket();
        } catch (Exception e) {
            GCLogger.debug(e);
            return;
        }
        HeartbeatTimer timer = new HeartbeatTimer();
        timer.setOnScheduleListener(new HeartbeatTimer.OnScheduleListener() {
            @Override
            public void onSchedule() {
                XCKConfigure.getIntance().sendMessage("heartbeat", 0, "");
            }
        });
        // HEARTBEAT is 30 * 1000 = 30000 ms, passed as both arguments to startTimer.
        timer.startTimer(HEARTBEAT, HEARTBEAT);
    }

    public void sendMessage(final String type, final int state, final String responseId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map = new HashMap<>();
                    map.put("type", type);
                    map.put("state", state);
                    map.put("responseId", responseId);
                    map.put("app_id", XCKConfigure.getIntance().getAppId());
                    map.put("device_id", XCKConfigure.getIntance().getAdvertId());
                    // Gson writes the map as one JSON object, for example type "heartbeat", state
                    // 0 and an empty responseId; HashMap gives the keys no fixed order.
                    byte[] data = new Gson().toJson(map).getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(Api.udp_url), PORT));
                } catch (Exception e) {
                    // Any failure, including the host lookup, is logged and the message is
                    // dropped; the caller is not told.
                    GCLogger.debug(e);
                }
            }
        });
    }
}
