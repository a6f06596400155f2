/*
 * Groups the callback interfaces a channel SDK adapter uses to hand results back. Most report an
 * int code, which EasySDKHelper treats as success when 0 for init, login and pay; login, pay and
 * execute also carry data.
 */
package com.rentano.game.easycommon;

import java.util.HashMap;

public class IEasyCallBack{
    // SDK初始化回调
    public interface IInitcallBack {
        void onResult(int code);
    }
    // SDK登录回调
    public interface ILoginCallback {
        void onResult(int code, HashMap hashMap);
    }
    // SDK充值回调
    public interface IPayCallBack {
        void onResult(int code, HashMap hashMap);
    }
    // SDK退出游戏回调
    public interface IExitCallBack {
        void onResult(int code);
    }
    // SDK注销回调
    public interface ILogoutCallBack {
        void onResult(int code);
    }
    // SDK扩展设置回调
    public interface IExecuteCallBack {
        void onResult(int code,String string);
    }
    // SDK游戏数据上报回调
    public interface ITrackingDataCallBack {
        void onResult(int code);
    }
    // SDK延时消息回调
    public interface IRepayCallback {
        /**
         * Called with a payment the channel delivers later; EasySDKHelper sends its order ID and
         * data to the server.
         */
        void onResult(RePayData repayData);
    }

}
