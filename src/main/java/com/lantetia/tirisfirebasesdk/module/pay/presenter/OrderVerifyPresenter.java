/*
 * Posts the caller's map as JSON to the order-verify URL. The reply's data has no specific type,
 * and only code 200 reaches call.
 */
package com.lantetia.tirisfirebasesdk.module.pay.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.Map;

public class OrderVerifyPresenter {

    public void orderVerify(Map<String, Object> map, ResponseCall<BaseBean<Object>> call) {
        HttpUtils.getInstances().sendPost(Api.ORDER_PAY_VERIFY_URL, new Gson().toJson(map), call);
    }
}
