/*
 * Reads and writes one private preferences file, xck_sdk. Every overload without a context
 * forwards null, which sp replaces with XCKConfigure's context, so those calls need XCKConfigure
 * to hold a context first. Getters return the given default when the key is missing.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

/**
 * The SDK's stored settings and session. Without a context, or with a null one, the configured
 * application context is used.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "xck_sdk";

    private static SharedPreferences sp(Context context) {
        if (context == null) context = XCKConfigure.getIntance().getContext();
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getString(key, defValue, null);
    }

    public static String getString(String key, String defValue, Context context) {
        return sp(context).getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getInt(key, defValue, null);
    }

    public static int getInt(String key, int defValue, Context context) {
        return sp(context).getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getBoolean(key, defValue, null);
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        putString(key, value, null);
    }

    public static void putString(String key, String value, Context context) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        putInt(key, value, null);
    }

    public static void putInt(String key, int value, Context context) {
        sp(context).edit().putInt(key, value).apply();
    }
}
