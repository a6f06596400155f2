/*
 * Holds, for the whole process, the signed-in session, the user and game identifiers, and some
 * stored flags, and builds the common request parameters from them. Each getter returns the
 * in-memory value. When that value is empty (or zero, for the pay type), the getter loads it from
 * SharedPreferences and caches it. Setters change only memory. getMap adds the app identity from
 * XCKConfigure. XCKConfigure's context must therefore be set before the getters that read
 * preferences through it.
 */
package com.lantetia.tirisfirebasesdk.module.config;

import android.text.TextUtils;

import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.HashMap;
import java.util.Map;

public class CommonParameter {

    static CommonParameter mCommonParameter;
    private String session;
    private String userID;
    private String uid;
    private String gameID;

    private CommonParameter() {
    }

    public static CommonParameter getInstance() {
        if (mCommonParameter == null) {
            synchronized (CommonParameter.class) {
                if (mCommonParameter == null) {
                    mCommonParameter = new CommonParameter();
                }
            }
        }

        return mCommonParameter;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getSession() {

        // Falls back to the "session" preference only when the field is null or empty, so a
        // non-empty value set in memory takes precedence over the stored one.
        if (TextUtils.isEmpty(session))
            session = SharedPreferencesUtil.getString("session", "", XCKConfigure.getIntance().getContext());
        GCLogger.debug(TextUtils.isEmpty(this.session) ? "session empty" : "session set");
        return session;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {

        if (TextUtils.isEmpty(userID))
            userID = SharedPreferencesUtil.getString("userID", "", XCKConfigure.getIntance().getContext());
        GCLogger.debug(this.userID + "");
        return userID;
    }

    public void setUid(String uid) {

        this.uid = uid;

    }

    public String getUid() {

        if (TextUtils.isEmpty(uid))
            uid = SharedPreferencesUtil.getString("uid", "", XCKConfigure.getIntance().getContext());
        GCLogger.debug(this.uid + "");
        return uid;
    }

    private String payView;

    public String getPayView() {
        if (TextUtils.isEmpty(payView))
            payView = SharedPreferencesUtil.getString("payview", "");
        GCLogger.debug(this.payView + "");
        return payView;
    }

    private int is_log;

    private String returnUrl = "";

    public String getReturnUrl() {
        if (TextUtils.isEmpty(returnUrl))
            returnUrl = SharedPreferencesUtil.getString("return_url", "");
        GCLogger.debug(this.returnUrl + "");
        return returnUrl;
    }

    private String requestCountry = "";

    public String getCountry() {
        if (TextUtils.isEmpty(requestCountry))
            requestCountry = SharedPreferencesUtil.getString("request_country", "");
        GCLogger.debug(this.requestCountry + "");
        return requestCountry;
    }

    /**
     * Reads the preference on every call, with no caching, and defaults to 1.
     * XCKConfigure.sendMessage sends UDP messages only when this returns 1.
     */
    public int getIsLog() {
        is_log = SharedPreferencesUtil.getInt("is_log", 1);
        GCLogger.debug(this.is_log + "");
        return is_log;
    }

    private int payType;

    /**
     * Returns the stored pay_type only after lvLimit has been switched on, and otherwise returns
     * 1. With lv_limit_old 5 and lv_limit 3, the check sets lvLimit to 1 and pay_type (default 1)
     * is returned. With 2 and 3 and lvLimit still 0, the result is 1. Nothing shown resets
     * lvLimit, so once set it stays set for this instance.
     */
    public int getPayType() {
        if (payType == 0)
            payType = SharedPreferencesUtil.getInt("pay_type", 1);
        if (SharedPreferencesUtil.getInt("lv_limit_old", 0) > SharedPreferencesUtil.getInt("lv_limit", 0))
            lvLimit = 1;
        if (lvLimit==1)
        return payType;
        else return 1;
    }

    private int lvLimit=0;

    public String getGameID() {
        if (TextUtils.isEmpty(gameID))
            gameID = SharedPreferencesUtil.getString("game_id", "");
        GCLogger.debug(this.gameID + "");
        return gameID;
    }

    public void setGameID(String gameID) {
        this.gameID = gameID;
    }

    /**
     * session and user_id are added only when both are non-empty; otherwise just the four app
     * fields are sent. imei carries the advertising ID, which stays null until XCKConfigure.init
     * has stored it.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", XCKConfigure.getIntance().getProjectId());
        map.put("app_id", XCKConfigure.getIntance().getAppId());
        map.put("imei", XCKConfigure.getIntance().getAdvertId());
        map.put("version", XCKConfigure.getIntance().getVersion());
        if (!TextUtils.isEmpty(getSession()) && !TextUtils.isEmpty(getUserID())) {
            map.put("session", getSession());
            map.put("user_id", getUserID());
        }
        return map;
    }

    /**
     * Empties the in-memory game ID, session and user ID. uid and the saved preferences are not
     * touched.
     */
    public void clear() {

        getInstance().setGameID("");
        getInstance().setSession("");
        getInstance().setUserID("");
    }


}
