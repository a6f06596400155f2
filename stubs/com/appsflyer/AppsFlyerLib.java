// Stand-in for the AppsFlyer SDK entry point: logs init and start, and keeps the tracked events (events).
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

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        System.out.println("[AppsFlyerLib] init " + devKey);
        return this;
    }

    public void startTracking(Context context) {
        System.out.println("[AppsFlyerLib] startTracking " + context.getPackageName());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Map<String, Object> event = new HashMap<>(values);
        event.put("eventName", eventName);
        System.out.println("[AppsFlyerLib] trackEvent " + event);
        events.add(event);
    }
}
