/*
 * Runs the SDK init request: the app fields go into CommonParameter's map, which is posted as JSON
 * through HttpUtils, and the reply arrives on the main thread. On success the preference values
 * are refreshed before the init callback runs, so code reacting to success reads the new values.
 */
package com.lantetia.tirisfirebasesdk.module.login.presenter;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.Map;

public class InitPresenter {

    /**
     * Asks the SDK server for this app's settings, stores the ones the reply carries (read later
     * by CommonParameter), then ends the init through XCKConfigure's initCall.
     */
    public void init(String projectId, String appId, String advertId, String version) {
        // The map CommonParameter returns gets project_id, app_id, imei (carrying the advertising
        // id) and version.
        Map<String, Object> map = CommonParameter.getInstance().getMap();
        map.put("project_id", projectId);
        map.put("app_id", appId);
        map.put("imei", advertId);
        map.put("version", version);
        HttpUtils.getInstances().sendPost(Api.INIT_URL, new Gson().toJson(map), new ResponseCall<BaseBean<JsonObject>>() {
            @Override
            public void call(BaseBean<JsonObject> bean) {
                JsonObject data = bean.getData();
                if (data != null) {
                    // Only keys present in the reply are written, so an absent key keeps whatever
                    // was stored before. These three are read as ints, the next three as strings.
                    for (String key : new String[]{"pay_type", "lv_limit", "is_log"}) {
                        if (data.has(key)) SharedPreferencesUtil.putInt(key, data.get(key).getAsInt());
                    }
                    for (String key : new String[]{"payview", "return_url", "request_country"}) {
                        if (data.has(key)) SharedPreferencesUtil.putString(key, data.get(key).getAsString());
                    }
                }
                GCLogger.debug("init success " + data);
                // Success is reported with the server's message even when the reply carries no
                // data.
                XCKConfigure.getIntance().getInitCall().success(bean.message);
            }

            @Override
            public void error(int code, String message) {
                GCLogger.debug("init error code=" + code + ",message=" + message);
                // The error code is only logged; the init callback gets just the message.
                XCKConfigure.getIntance().getInitCall().error(message);
            }
        });
    }
}
