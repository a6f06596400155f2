package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * The device id used when there is no advertising id: a random UUID made once and kept in
     * preferences.
     */
    public static String getuniqueIdString() {
        String id = SharedPreferencesUtil.getString("unique_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedPreferencesUtil.putString("unique_id", id);
        }
        return id;
    }
}
