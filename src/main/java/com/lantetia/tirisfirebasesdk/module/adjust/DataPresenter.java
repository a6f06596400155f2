/*
 * Builds a per-event analytics record of app, user and device fields and posts it as JSON to the
 * upload endpoint. getData(event) first fills the record through getSource and then wraps it as
 * {"data": {"index": app id, "doc_type": event, "source": record}} before handing it to HttpUtils.
 * The record map is a field that getSource creates once and refills on every call, so all records
 * from one instance share the same map object. The outcome of the post is only written to the
 * debug log.
 */
package com.lantetia.tirisfirebasesdk.module.adjust;

import android.app.Application;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.utils.DeviceInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataPresenter {
    /**
     * Created lazily by getSource and then reused, so each call overwrites the same keys and a map
     * returned earlier changes when getSource runs again.
     */
    public Map<String, Object> map;
    public DeviceInfo deviceInfo;

    /**
     * Context and version are read from the configuration singleton once, when the presenter is
     * built, and passed to DeviceInfo.
     */
    public DataPresenter(){
        deviceInfo = new DeviceInfo(XCKConfigure.getIntance().getContext(), XCKConfigure.getIntance().getVersion());
    }

    public String getUrl() {
        return Api.UPLOAD_DATA;
    }

    public Map<String, Object> getSource(String event) {
        if (map == null) {
            map = new HashMap<>();
        }
        Application context = XCKConfigure.getIntance().getContext();

        map.put("app_id", XCKConfigure.getIntance().getAppId());
        map.put("project_id", XCKConfigure.getIntance().getProjectId());
        map.put("user_id", CommonParameter.getInstance().getUserID());
        map.put("fb_uid", CommonParameter.getInstance().getUid());
        map.put("packageName", deviceInfo.getPackageName(context));
        map.put("version", XCKConfigure.getIntance().getVersion());
        // timestamp and date both capture the moment of this call, one as epoch milliseconds and
        // one as a Date that Gson serializes in its default date format.
        map.put("timestamp", System.currentTimeMillis());
        map.put("date", new Date());
        map.put("deviceType", deviceInfo.getDeviceType());
        map.put("deviceName", deviceInfo.getDeviceName());
        map.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        map.put("deviceManufacturer", deviceInfo.getDeviceManufacturer());
        map.put("osName", deviceInfo.getOsName());
        // The event name is stored under ActionType here and, when called through getData(String),
        // also becomes doc_type in the wrapper.
        map.put("ActionType", event);
        map.put("platform", "android");
        map.put("country", deviceInfo.getCountry());
        map.put("osVersion", deviceInfo.getOsVersion());
        map.put("apiLevel", deviceInfo.getApiLevel());
        map.put("language", deviceInfo.getLanguage());
        map.put("screenSize", deviceInfo.getScreenSize());
        map.put("screenFormat", deviceInfo.getScreenFormat());
        map.put("screenDensity", deviceInfo.getScreenDensity());
        map.put("displayWidth", deviceInfo.getDisplayWidth());
        map.put("displayHeight", deviceInfo.getDisplayHeight());
        map.put("clientSdk", deviceInfo.getClientSdk());
        map.put("hardwareName", deviceInfo.getHardwareName());
        map.put("abi", deviceInfo.getABI());
        map.put("buildName", deviceInfo.getBuildName());
        map.put("appInstallTime", deviceInfo.getAppInstallTime());
        map.put("appUpdateTime", deviceInfo.getAppUpdateTime());

        GCLogger.debug("map = " +new Gson().toJson(map));
        return map;
    }

    /**
     * The map argument is embedded unchanged under source; the success body and the error code and
     * message are only logged, and nothing is returned or retried.
     */
    public void getData(String event,Map<String,Object> map) {
        Map<String,Object> doc = new HashMap<>();
        doc.put("index", XCKConfigure.getIntance().getAppId());
        doc.put("doc_type",event);
        doc.put("source", map);

        Map<String,Object> body = new HashMap<>();
        body.put("data",doc);

        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(body), new ResponseCall<BaseBean<Object>>() {
            @Override
            public void call(BaseBean<Object> data) {
                GCLogger.debug(new Gson().toJson(data));
            }

            @Override
            public void error(int code, String message) {
                GCLogger.debug("code" + code+",message="+message);
            }
        });
    }

    public void getData(String event) {
        getData(event,getSource(event));
    }

}
