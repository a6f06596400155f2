/*
 * Forwards page, profile and payment events to UMGameAgent through one lazily made instance; each
 * method passes its arguments straight on.
 */
package com.lantetia.tirisfirebasesdk.module.ugame;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;

/**
 * Hands pages, sign-ins and payments to the game-analytics agent.
 */
public class UGameUtil {
    private static UGameUtil uGameUtil;

    public static UGameUtil getInstance() {
        if (uGameUtil == null) {
            synchronized (UGameUtil.class) {
                if (uGameUtil == null) {
                    uGameUtil = new UGameUtil();
                }
            }
        }
        return uGameUtil;
    }

    private UGameUtil() {
    }

    public void init(Context context, String key) {
        UMGameAgent.init(context, key);
    }

    public void onPageStart(Activity activity, String name) {
        UMGameAgent.onPageStart(name);
    }

    public void onPageEnd(Activity activity, String name) {
        UMGameAgent.onPageEnd(name);
    }

    /**
     * Signs in under a provider name; the one-argument form leaves the provider out.
     */
    public void onProfileSignIn(String provider, String uid) {
        UMGameAgent.onProfileSignIn(provider, uid);
    }

    public void onProfileSignIn(String uid) {
        UMGameAgent.onProfileSignIn(uid);
    }

    public void onProfileSignOff() {
        UMGameAgent.onProfileSignOff();
    }

    /**
     * UMGameAgent.pay takes price, count, source, so this method's arguments go on in reverse
     * order: pay(1, 2.0, 6.0) sends price 6.0, count 2.0, source 1.
     */
    public void pay(int source, double count, double price) {
        UMGameAgent.pay(price, count, source);
    }
}
