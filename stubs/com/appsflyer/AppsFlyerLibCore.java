// Stand-in for the AppsFlyer SDK core: the install's AppsFlyer id, made once and kept in the context's preferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppsFlyerLibCore {
    private static final AppsFlyerLibCore instance = new AppsFlyerLibCore();

    public static AppsFlyerLibCore getInstance() {
        return instance;
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer_stub", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
