/*
 * Wraps the AppsFlyer SDK, and for generic events also the Facebook app-events logger, behind a
 * lazily created singleton. init must run with a non-empty dev key to register the key and a
 * conversion listener and start tracking. The tracking methods then send payment, login and named
 * events, each tagged with the advertising id from the configuration singleton and the AppsFlyer
 * device id. The conversion and attribution callbacks only log what they receive.
 */
package com.lantetia.tirisfirebasesdk.module.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerLibCore;
import com.facebook.appevents.AppEventsLogger;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.HashMap;
import java.util.Map;

public class XCKAppsFlyerConfigUtil {
    static XCKAppsFlyerConfigUtil appsFlyerConfigUtil;

    /**
     * Double-checked creation under the class lock, so concurrent first calls end up sharing one
     * instance.
     */
    public static XCKAppsFlyerConfigUtil getInstance() {
        if (appsFlyerConfigUtil == null) {
            synchronized (XCKAppsFlyerConfigUtil.class) {
                if (appsFlyerConfigUtil == null) {
                    appsFlyerConfigUtil = new XCKAppsFlyerConfigUtil();
                }
            }
        }
        return appsFlyerConfigUtil;
    }

    private XCKAppsFlyerConfigUtil() {
    }

    /**
     * A null or empty devKey returns before anything is registered, so the SDK is neither
     * initialized nor started by this call.
     */
    public void init(Application application, String devKey) {
        if (TextUtils.isEmpty(devKey))
            return;

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    GCLogger.debug("attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                GCLogger.debug("error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    GCLogger.debug("attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                GCLogger.debug("error onAttributionFailure : " + errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init(devKey, conversionListener, application);
        AppsFlyerLib.getInstance().startTracking(application);
    }

    /**
     * payType chooses the event name: 1 maps to sdkOriginPayFinsh, and any other value, e.g. 2 or
     * 0, maps to sdkOtherPayFinsh. revenue fills both af_revenue and af_price, the raw payType
     * goes in af_content_type, the currency is fixed to USD and orderId is sent as goods_id.
     */
    public void trackEvent(Context context, double revenue, String paymentReceiptId, String orderId, int payType) {

        String payStr = "";
        switch (payType) {
            case 1:
                payStr = Api.appsFlyerEvent.sdkOriginPayFinsh;
                break;
            default:
                payStr = Api.appsFlyerEvent.sdkOtherPayFinsh;
                break;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("af_revenue", revenue);
        params.put("af_content_type", payType);
        params.put("af_price", revenue);

        params.put("af_receipt_id", paymentReceiptId);
        params.put("af_currency", "USD");
        params.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        params.put("appsFlyerId", AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext()));
        params.put("goods_id", orderId);

        AppsFlyerLib.getInstance().trackEvent(context, payStr, params);
    }

    /**
     * userId is saved under the game_id preference before the event is sent; gameRole is reported
     * as af_level and userId as af_customer_user_id.
     */
    public void loginEvent(String userId,String gameRole) {
        SharedPreferencesUtil.putString("game_id",userId);

        Map<String, Object> params = new HashMap<>();
        params.put("af_level", gameRole);
        params.put("af_customer_user_id", userId);
        params.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        params.put("appsFlyerId", AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext()));
        AppsFlyerLib.getInstance().trackEvent(XCKConfigure.getIntance().getContext(), Api.appsFlyerEvent.gameLogin, params);
    }

    /**
     * Same as the two-argument form with no extra parameters.
     */
    public void trackEvent(String eventName) {
        trackEvent(eventName, null);
    }

    /**
     * Sends one event under the same name to both the Facebook logger and AppsFlyer. The Bundle
     * receives every value as its toString text, while the AppsFlyer map keeps the original
     * objects, so params {level: 5} gives "5" in the bundle and the Integer 5 in values.
     */
    public void trackEvent(String eventName, Map<String, Object> params) {
        String deviceId = XCKConfigure.getIntance().getAdvertId();
        String userId = CommonParameter.getInstance().getGameID();
        String appsFlyerId = AppsFlyerLibCore.getInstance().getAppsFlyerUID(XCKConfigure.getIntance().getContext());

        AppEventsLogger logger = AppEventsLogger.newLogger(XCKConfigure.getIntance().getContext());
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        bundle.putString("gameID", userId);
        bundle.putString("appsFlyerId", appsFlyerId);

        Map<String, Object> values = new HashMap<>();
        values.put("deviceId", deviceId);
        values.put("gameID", userId);
        values.put("appsFlyerId", appsFlyerId);
        // Entries in params are put after the three identity fields, so a caller key such as
        // deviceId replaces the default in both payloads; a null params sends only those three.
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue().toString());
                values.put(entry.getKey(), entry.getValue());
            }
        }
        logger.logEvent(eventName, bundle);
        AppsFlyerLib.getInstance().trackEvent(XCKConfigure.getIntance().getContext(), eventName, values);
    }

}
