/*
 * Posts the caller's map as JSON to the order-submit URL. The reply is parsed as
 * BaseBean<OrderBean>, and code 200 goes to call, anything else to error.
 */
package com.lantetia.tirisfirebasesdk.module.pay.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.bean.OrderBean;

import java.util.Map;

public class OrderSubmitPresenter {

    public void init(Map<String, Object> map, ResponseCall<BaseBean<OrderBean>> call) {
        HttpUtils.getInstances().sendPost(Api.ORDER_SUBMIT_URL, new Gson().toJson(map), call);
    }
}
