package com.lantetia.tirisfirebasesdk.module.login.utils.logs;

import android.util.Log;

/**
 * The SDK's debug log. Strings, exceptions and objects are written under one tag while logging is on.
 */
public class GCLogger {
    private static final String TAG = "XCKSDK";

    public static void init(boolean isLog) {
        BaseLog.isLog = isLog;
    }

    public static void debug(Object msg) {
        if (!BaseLog.isLog) return;
        if (msg instanceof Throwable) {
            Log.d(TAG, "", (Throwable) msg);
        } else {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
