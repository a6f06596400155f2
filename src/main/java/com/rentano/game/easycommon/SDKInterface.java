/*
 * Contract each channel SDK adapter fulfils. EasySDKHelper gets one from
 * ChannelHelper.CreateChannel and calls it for init, login, pay, order confirmation, logout,
 * tracking, extra commands and exit, most of which report back through an IEasyCallBack interface.
 * The lifecycle methods receive the host activity's callbacks, forwarded one by one from
 * EasySDKHelper.
 */
package com.rentano.game.easycommon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

public interface SDKInterface {
    // sdk 初始化
    void init(IEasyCallBack.IInitcallBack callBack);
    // 用户数据更新
    void SetUserData(UserInfo userInfo);
    // 用户属性更新
    void SetUserProperty(String name,String value);
    // sdk 登录
    void login(IEasyCallBack.ILoginCallback callBack);
    // sdk pay
    void pay(ChannelPayData payData, IEasyCallBack.IPayCallBack callBack);
    // sdk 确认订单
    void SureOrder(String orderNo, HashMap extra);
    // sdk 退出登录
    void logout(IEasyCallBack.ILogoutCallBack callBack);
    // sdk 设置回调
    void SetRepayHandle(IEasyCallBack.IRepayCallback repayHandle);
    // sdk 扩展设置回调
    void execute(String value, IEasyCallBack.IExecuteCallBack callBack);
    // 跟踪数据
    void TrackingData(String dataName, IEasyCallBack.ITrackingDataCallBack callBack);
    // 退出游戏
    void exit(IEasyCallBack.IExitCallBack callBack);
    //-------------------------------------------
    // Activity 生命周期
    void onCreate(Activity paramActivity, Bundle paramBundle);

    void onStart(Activity paramActivity);

    void onResume(Activity paramActivity);

    void onPause(Activity paramActivity);

    void onStop(Activity paramActivity);

    /**
     * Gets the host activity's result values unchanged, together with the activity itself.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration configuration);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

}
