// Stand-in for the Umeng game-analytics agent: logs each call and keeps it in events for tests.
package com.umeng.analytics.game;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only prints and stores each call's text in events; unlike the Umeng agent, it reports nothing to
 * Umeng's analytics service.
 */
public class UMGameAgent {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    private static void record(String event) {
        System.out.println("[UMGameAgent] " + event);
        events.add(event);
    }

    public static void init(Context context) {
        record("init " + context.getPackageName());
    }

    public static void init(Context context, String appKey) {
        record("init " + context.getPackageName() + " " + appKey);
    }

    public static void onPageStart(String name) {
        record("onPageStart " + name);
    }

    public static void onPageEnd(String name) {
        record("onPageEnd " + name);
    }

    public static void onProfileSignIn(String provider, String uid) {
        record("onProfileSignIn " + provider + " " + uid);
    }

    public static void onProfileSignIn(String uid) {
        record("onProfileSignIn " + uid);
    }

    public static void onProfileSignOff() {
        record("onProfileSignOff");
    }

    public static void pay(double money, double coin, int source) {
        record("pay " + money + " " + coin + " " + source);
    }
}
