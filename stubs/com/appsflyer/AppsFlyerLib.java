// Stand-in for the AppsFlyer SDK entry point: keeps the key, listener and tracked events (events) for tests.
package com.appsflyer;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    /** Each tracked event: its values plus "eventName". */
    public static final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public String devKey;
    public AppsFlyerConversionListener listener;
    public boolean tracking;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        System.out.println("[AppsFlyerLib] init " + devKey);
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void startTracking(Context context) {
        System.out.println("[AppsFlyerLib] startTracking " + context.getPackageName());
        tracking = true;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Map<String, Object> event = new HashMap<>(values);
        event.put("eventName", eventName);
        System.out.println("[AppsFlyerLib] trackEvent " + event);
        events.add(event);
    }
}
