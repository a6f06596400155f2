/*
 * Sends the SDK login request. The Firebase sign-in fields join CommonParameter's map and are
 * posted as JSON. HttpUtils delivers the reply on the main thread to whichever ResponseCall is
 * held when login runs.
 */
package com.lantetia.tirisfirebasesdk.module.login.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.UserBean;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.Map;

public class LoginPresenter {

    /**
     * Must be set through setResponseCall before login; a later set replaces it for all following
     * logins.
     */
    private ResponseCall<BaseBean<UserBean>> mResponseCall;

    public void setResponseCall(ResponseCall<BaseBean<UserBean>> responseCall) {
        mResponseCall = responseCall;
    }

    /**
     * Logs in to the SDK server with the Firebase ID token; the reply goes to the response call.
     */
    public void login(String projectId, String appId, String idToken, String uid, String advertId,
                      String userName, String mail, String head, String version) {
        Map<String, Object> map = CommonParameter.getInstance().getMap();
        map.put("project_id", projectId);
        map.put("app_id", appId);
        map.put("token", idToken);
        map.put("uid", uid);
        // The advertising id travels under the imei key, as in the init request.
        map.put("imei", advertId);
        map.put("user_name", userName);
        map.put("mail", mail);
        map.put("head", head);
        map.put("version", version);
        HttpUtils.getInstances().sendPost(Api.LOGIN_URL, new Gson().toJson(map), mResponseCall);
    }
}
