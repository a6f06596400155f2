/*
 * Connects the game to the selected channel SDK. onCreate reads the channel configuration asset
 * and creates the channel adapter, and the lifecycle methods then forward events to it. Init,
 * Login and Pay combine channel SDK calls with HttpUtil.sendMsg messages to the game server, and a
 * loading dialog is shown while each request is outstanding. Every outcome reaches the game
 * through one IResoultListener, tagged with a RequestCode constant. The uid saved after a
 * successful login drives the pay flow: PreOrder asks the server for an order, channelPay runs the
 * channel purchase, and requestPay reports it to the server, which leads to SureOrder on the
 * channel. Calls must come in the order onCreate, setHandleResult, Init, Login, then Pay.
 */
package com.rentano.game.easysdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.rentano.game.easycommon.ChannelHelper;
import com.rentano.game.easycommon.ChannelPayData;
import com.rentano.game.easycommon.EasySDKPayData;
import com.rentano.game.easycommon.IEasyCallBack;
import com.rentano.game.easycommon.RePayData;
import com.rentano.game.easycommon.SDKInterface;
import com.rentano.game.easycommon.UserInfo;
import com.rentano.game.util.DialogUtils;
import com.rentano.game.util.HttpUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EasySDKHelper{

    /**
     * Game credentials stored by Init and sent with every server message; they stay null until
     * Init runs.
     */
    private String appID;
    private String appKey;
    /**
     * Message IDs that tell the server which request a sendMsg call carries; the numeric value is
     * read through the code field.
     */
    enum messageID{
        Init(1001),Login(1002), Bind(1003),PreOrder(2001),Pay(2002);
        private int code;
        messageID(int code){
            this.code = code;
        };
    }
    private String SignKey;
    /**
     * Loading dialog built in onCreate, shown before each server request and dismissed in its
     * callbacks.
     */
    private DialogUtils loading;
    /**
     * Activity from onCreate, used for asset reading, permission checks, UI-thread posting and
     * restart.
     */
    private Activity activity;
    /**
     * Channel adapter created in onCreate; every lifecycle and SDK method dereferences it, so
     * onCreate must run first.
     */
    private SDKInterface sdk;
    /**
     * Server-issued user ID: cleared when Login starts and on Logout, and set only after the
     * server accepts a login; PreOrder needs it non-empty.
     */
    private String uid;
    private ArrayList<HashMap<String, Object>> OrderList = new ArrayList<>();

    /**
     * Must be set before Init, Login, Pay and the other calls, because every result path calls
     * handleResult without a null check.
     */
    public void setHandleResult(IResoultListener handleResult) {
        this.handleResult = handleResult;
    }

    // 接口回调
    public interface IResoultListener {
        /**
         * code 0 means success; other values are the channel's or server's code, or 1 or -1 from
         * this class. data is a message, a JSON or empty string, or null when the channel's pay
         * callback fails.
         */
        void onEasyResult(int type, int code, String data);
    }

    private IResoultListener handleResult;

    private EasySDKHelper(){

    }
    private static EasySDKHelper _instance;
    /**
     * Creates the single shared instance on first use; the private constructor makes all callers
     * share one activity, sdk and uid.
     */
    public static EasySDKHelper getInstance(){
        if (_instance == null){
            _instance = new EasySDKHelper();
        }
        return _instance;
    }
    /**
     * Must be called from the host activity's onCreate before any other method: it records the
     * activity, loads the channelConfig.txt asset into ChannelHelper, then creates the channel
     * adapter and forwards onCreate to it.
     */
    public void onCreate(Activity activity, Bundle bundle){
        this.activity = activity;
        ChannelHelper.getInstance().SetContext(activity);
        try {
            loading = new DialogUtils(this.activity, R.style.CustomDialog);
            InputStream input = activity.getResources().getAssets().open("channelConfig.txt");
            // The asset is read with one read call into a buffer sized by available(); any failure
            // here, including a missing asset, is only logged.
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();
            // Create runs only if the asset was read, but CreateChannel and sdk.onCreate below
            // still run after a caught failure.
            ChannelHelper.getInstance().Create(buffer);
        }
        catch (Exception e) { Log.e("easysdk", e.getMessage()); }
        // 初始化渠道sdk
        sdk = ChannelHelper.getInstance().CreateChannel();
        // 调用渠道sdk
        sdk.onCreate(activity,bundle);
    }
    /**
     * Asks for external storage read and write on API 23 and newer; returns true when both are
     * already granted or on older releases, and false when a prompt was sent, whose answer arrives
     * in the activity's permission result callback.
     */
    public boolean checkUerPermissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissionlist = new ArrayList<String>();
            permissionlist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionlist.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            return checkAndRequestPermissions(permissionlist);
        }
        return true;
    }
    /**
     * Collects only the permissions not yet granted; with none missing it returns true without
     * prompting.
     */
    private boolean checkAndRequestPermissions(ArrayList<String> permissionlist) {
        ArrayList<String> permissionsNeeded = new ArrayList();

        for(String permission: permissionlist){
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) permissionsNeeded.add(permission);
        }
        if(permissionsNeeded.size() == 0) {
            return true;
        } else {
            String[] needPermissions = permissionsNeeded.toArray(new String[0]);
            // requestPermissions exists on Activity only from API 23, so the version guard is
            // repeated here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // This request code identifies the prompt in the activity's permission result
                // callback.
                this.activity.requestPermissions(needPermissions, 220190430);
            }
            return false;
        }
    }

    /**
     * Each lifecycle method passes straight to the channel adapter and relies on onCreate having
     * set sdk.
     */
    public void onStart(Activity activity) {
        sdk.onStart(activity);
    }

    public void onResume(Activity activity) {
        sdk.onResume(activity);
    }

    public void onPause(Activity activity) {
        sdk.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdk.onStop(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        sdk.onNewIntent(activity, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        sdk.onConfigurationChanged(activity, configuration);
    }

    public void onBackPressed(Activity activity) {
        sdk.onBackPressed(activity);
    }

    public void onDestroy(Activity activity) {
        sdk.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        sdk.onRestart(activity);
    }

    /**
     * Schedules the launch intent, tagged with the REBOOT extra, to fire about one second later
     * through AlarmManager, then kills the current process so the app starts again.
     */
    public void ReStartApp() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        intent.putExtra("REBOOT", "reboot");
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent restartIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent);
        // The process ends here, so code after a ReStartApp call does not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    // 显示加载窗口
    void showLoading() {
        // Dialog calls must happen on the UI thread, so the show is posted there and callers on
        // any thread can use it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                loading.show();
            }
        });
    }
    // 隐藏加载窗口
    void hideLoading() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.dismiss();
            }
        });
    }

    //初始化sdk
    public void Init(String appID,String appKey){
        // 保存游戏信息
        this.appID = appID;
        // Login and the pay messages reuse these values, so Init must run before them.
        this.appKey = appKey;
        // 设置延时回调
        sdk.SetRepayHandle(new RePay());
        // The Init request body carries only appKey; appID travels as a separate sendMsg argument.
        HashMap<String, Object> info = new HashMap<>();
        info.put("appKey",appKey);
        showLoading();
        // 向游戏服务器发送通信，获取渠道信息
        HttpUtil.sendMsg(
                ChannelHelper.getInstance().GetServerUrl(),
                appID, appKey,
                messageID.Init.code,
                info,
                new HttpUtil.WKHttpCallback() {
                    @Override
                    public void OnCall(String text) {
                        hideLoading();
                        Log.e("easysdk",text);
                        // 解析返回的配置信息
                        try {
                            // On code 0 the reply may name, per default channel, the channel to
                            // use; a channel not yet present is written and the app restarts
                            // instead of finishing init.
                            Map<String,Object> jsonobject = JSON.parseObject(text);
                            // A missing or non-zero code is reported to the game as 1 and, like a
                            // thrown exception, skips channel init.
                            if (jsonobject.containsKey("code")){
                                // The cast needs code to be a JSON integer; any other type throws
                                // and is reported through the catch below.
                                int code = (int)jsonobject.get("code");
                                if (code == 0) {
                                    /******************* 判断渠道是否更新 **********************/
                                    Map<String, Object> data = (Map<String, Object>) jsonobject.get("channel");
                                    String channel = ChannelHelper.getInstance().GetDefaultChannel();
                                    // If channel is absent or lacks the default channel's key,
                                    // init goes on with the current channel.
                                    if (data != null && data.containsKey(channel)) {
                                        // 通过接口获得的渠道信息
                                        String data_channel = (String) data.get(channel);
                                        if (!ChannelHelper.getInstance().HasChannel(data_channel)) {
                                            ChannelHelper.getInstance().WriteChannel(data_channel);
                                            // The game receives no Init result on this path,
                                            // because the process is restarted.
                                            ReStartApp();
                                            return;
                                        }
                                    }
                                }
                                else {
                                    handleResult.onEasyResult(RequestCode.Init, 1, "消息解析异常");
                                    return;
                                }
                            }
                            else {
                                handleResult.onEasyResult(RequestCode.Init, 1, "消息解析异常");
                                return;
                            }
                        }
                        catch (Exception e) {
                            handleResult.onEasyResult(RequestCode.Init, 1, e.toString());
                            return;
                        }
                        // 渠道没有更新时，执行对应渠道SDK的初始化
                        sdk.init(new IEasyCallBack.IInitcallBack() {
                            @Override
                            public void onResult(int code) {
                                // The channel's init code passes through unchanged, with a fixed
                                // message only on failure.
                                if (code == 0){
                                    handleResult.onEasyResult(RequestCode.Init, code, "");
                                }
                                else{
                                    handleResult.onEasyResult(RequestCode.Init, code, "sdk init fail");
                                }
                            }
                        });
                    }
                    @Override
                    public void OnError(String text) {
                        hideLoading();
                        Log.e("easysdk",text);
                        // Transport failures are reported with code -1, while parse and server
                        // errors use 1.
                        handleResult.onEasyResult(RequestCode.Init, -1, "send server init fail: " + text);
                    }
                }
        );
    }

    /**
     * Parses the game's JSON into UserInfo, stores it in ChannelHelper and hands it to the
     * channel; parse or channel errors are only printed, with no listener call.
     */
    public void SetUserData(String data) {
        try {
            UserInfo user = JSON.parseObject(data, UserInfo.class);
            // 保存用户信息
            ChannelHelper.getInstance().SetUserInfo(user);
            // 调用渠道SDK
            sdk.SetUserData(user);
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Changes the stored UserInfo in place and relies on GetUserInfo returning an object, as it is
     * dereferenced without a check.
     */
    public void SetUserProperty(String key, String data) {
        UserInfo userInfo = ChannelHelper.getInstance().GetUserInfo();
        userInfo.SetProperty(key, data);
        // 调取渠道sdk
        sdk.SetUserProperty(key, data);
    }

    // sdk登录
    public void Login(){
        // Clearing uid first means PreOrder drops any Pay until the server confirms this login.
        uid = null;
        // 渠道SDK的登录
        sdk.login(new IEasyCallBack.ILoginCallback() {
            @Override
            public void onResult(int code, HashMap extra) {
                // 拿到渠道信息，与游戏服务器发送消息
                if (code == 0){
                    // After the channel login succeeds, the channel name and the channel's extra
                    // map go to the server as a Login message.
                    HashMap<String, Object> info = new HashMap<>();
                    info.put("channel",ChannelHelper.getInstance().GetChannelName());
                    info.put("extra",extra);
                    // 拿到渠道信息或其他信息，通知游戏服务器登录
                    showLoading();
                    HttpUtil.sendMsg(
                            ChannelHelper.getInstance().GetServerUrl(),
                            appID, appKey,
                            messageID.Login.code,
                            info,
                            new HttpUtil.WKHttpCallback() {
                                @Override
                                public void OnCall(String state) {
                                    hideLoading();
                                    // 对信息中的状态码进行处理
                                    try {
                                        // The reply needs an integer code; with code 0 it also
                                        // needs integer type and string uid and token, or the
                                        // casts throw into the catch.
                                        Map<String, Object> Jsonobject = JSON.parseObject(state, HashMap.class);
                                        int code = (int) Jsonobject.get("code");
                                        if (code == 0) {
                                            int type = (int) Jsonobject.get("type");
                                            String uid = (String) Jsonobject.get("uid");
                                            String token = (String) Jsonobject.get("token");
                                            // Type 1 replies also carry account and password,
                                            // which are stored through ChannelHelper.
                                            if(type == 1){
                                                String account = (String) Jsonobject.get("account");
                                                String password = (String) Jsonobject.get("password");
                                                ChannelHelper.getInstance().WriteAccountInfo(account, password);
                                            }
                                            // 保存用户信息
                                            UserInfo userInfo = ChannelHelper.getInstance().GetUserInfo();
                                            // Stored user data is reset on every successful login.
                                            userInfo.Clear();
                                            EasyUserInfo info = new EasyUserInfo();
                                            info.setUid(uid);
                                            info.setToken(token);
                                            // Sets the field rather than the local uid declared
                                            // above, which hides it inside this callback.
                                            EasySDKHelper.this.uid = uid;
                                            handleResult.onEasyResult(RequestCode.Login, 0, JSON.toJSONString(info));
                                        } else {
                                            // A non-zero server code is reported as 1, with the
                                            // raw reply as data.
                                            handleResult.onEasyResult(RequestCode.Login, 1, state);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        handleResult.onEasyResult(RequestCode.Login, 1, e.toString());
                                    }
                                }
                                @Override
                                public void OnError(String state) {
                                    hideLoading();
                                    Log.e("easysdk", state);
                                    handleResult.onEasyResult(RequestCode.Login,1,state);
                                }
                            });
                }
                else {
                    // Channel login failures are passed on with the channel's own code, and no
                    // server call is made.
                    handleResult.onEasyResult(RequestCode.Login,code,"");
                }
            }
        });
    }
    // 成功登录，支付预生成订单等待计费点触发（发送计费点信息）
    private void PreOrder(EasySDKPayData data){
        // Needs a logged-in uid; without one the request is only logged, and the listener gets no
        // result.
        HashMap<String, Object> info = new HashMap<>();
        if (uid == null || uid.equals("")) {
            Log.e("easysdk", String.format("EasySDKHelper.this.uid: %s", uid));
            return;
        }
        // Order request fields: channel name, the game's product, server and role data, and the
        // uid from the last login.
        info.put("channel", ChannelHelper.getInstance().GetChannelName());
        info.put("product_id", data.getProductID());
        info.put("server_id", data.getServerID());
        info.put("uid", uid);
        info.put("role_id", data.getRoleID());
        info.put("role_name", data.getRoleName());
        info.put("extra", data.getExten());
        showLoading();
        HttpUtil.sendMsg(
                ChannelHelper.getInstance().GetServerUrl(),
                appID, appKey,
                messageID.PreOrder.code,
                info,
                new HttpUtil.WKHttpCallback(){
                    @Override
                    public void OnCall(String state) {
                        hideLoading();
                        try {
                            // With code 0 the reply supplies the order fields; each is cast to
                            // String, so a non-string value throws and is reported as a Pay result
                            // with code 1.
                            Map<String,Object> order = JSON.parseObject(state,HashMap.class);
                            if (order.containsKey("code")){
                                int code = (int)order.get("code");
                                if (code == 0){
                                    ChannelPayData payData = new ChannelPayData();
                                    payData.setOrderNo((String) order.get("orderNo"));
                                    payData.setProductPrice((String) order.get("productPrice"));
                                    payData.setProductName((String) order.get("productName"));
                                    payData.setProductDesc((String) order.get("productDesc"));
                                    payData.setExtend((String) order.get("extend"));
                                    payData.setChannel_product_id((String) order.get("channel_product_id"));
                                    payData.setVirtualAmount((String) order.get("VirtualAmount"));
                                    // A created order starts the channel purchase right away.
                                    channelPay(payData);
                                }
                                else {
                                    // Server refusals keep the server's code; a reply lacking code
                                    // is reported as 1.
                                    handleResult.onEasyResult(RequestCode.Pay,code,"");
                                }
                            }
                            else {
                                handleResult.onEasyResult(RequestCode.Pay,1,"");
                            }
                        }catch (Exception e){
                            handleResult.onEasyResult(RequestCode.Pay,1,e.getMessage());
                        }
                    }

                    @Override
                    public void OnError(String state) {
                        hideLoading();
                        handleResult.onEasyResult(RequestCode.Pay, 1 , state);
                    }
                }
        );
    }
    // 向服务器发送渠道支付结果，等待服务器确认订单
    private void requestPay(String channel, final String order_id, HashMap extra){
        // Reports a channel payment to the server; reached both from channelPay and from RePay,
        // for payments the channel delivers later.
        HashMap<String, Object> info = new HashMap<>();
        info.put("channel",channel);
        info.put("order_id",order_id);
        info.put("extra",extra);
        showLoading();
        HttpUtil.sendMsg(
                ChannelHelper.getInstance().GetServerUrl(),
                appID,appKey,
                messageID.Pay.code,
                info,
                new HttpUtil.WKHttpCallback() {
                    @Override
                    public void OnCall(String state) {
                        // 支付请求返回
                        hideLoading();
                        try {
                            Map<String,Object> order = JSON.parseObject(state, HashMap.class);
                            if (order.containsKey("code")){
                                int code = (int) order.get("code");
                                if (code == 0){
                                    // Success is reported to the game before SureOrder confirms
                                    // the order with the channel, using the order_id and extra
                                    // passed into this call.
                                    handleResult.onEasyResult(RequestCode.Pay, 0, "success");
                                    // 确认订单
                                    sdk.SureOrder(order_id,extra);
                                }
                                else {
                                    handleResult.onEasyResult(RequestCode.Pay,code,"");
                                }
                            }
                            else {
                                handleResult.onEasyResult(RequestCode.Pay, 1, "");
                            }
                        }catch (Exception e){
                            handleResult.onEasyResult(RequestCode.Pay, 1, e.getMessage());
                        }
                    }
                    @Override
                    public void OnError(String state) {
                        hideLoading();
                        handleResult.onEasyResult(RequestCode.Pay, 1, state);
                    }
                }
        );
    }
    // sdk支付流程
    private void channelPay(ChannelPayData payData){
        // The order number from PreOrder reaches requestPay through payData, since the channel
        // callback returns only a code and a map.
        sdk.pay(payData,new IEasyCallBack.IPayCallBack() {
            @Override
            public void onResult(int code, HashMap hashMap) {
                if (code == 0){
                    // 向服务器发送信息通过渠道请求支付
                    requestPay(ChannelHelper.getInstance().GetChannelName(),
                            payData.getOrderNo(), hashMap);
                }
                else {
                    // Channel-side pay failures carry null as data, unlike the other failure
                    // paths.
                    handleResult.onEasyResult(RequestCode.Pay, code, null);
                }
            }
        });
    }

    // 支付接口，进入该接口，代表一个事件被触发，从而进入支付流程
    public void Pay(EasySDKPayData data){
        // Both Pay overloads start at PreOrder, so any Pay needs a prior successful Login.
        PreOrder(data);
    }
    public void Pay(String data){
        // There is no try/catch here, so malformed JSON throws out of Pay to the caller.
        EasySDKPayData easySDKPayData = JSON.parseObject(data, EasySDKPayData.class);
        PreOrder(easySDKPayData);
    }

    //渠道SDK注销
    public void Logout(){
        // Whatever code the channel returns, stored user data and uid are cleared before the
        // result is passed on, so later Pay calls are dropped until the next login.
        sdk.logout(new IEasyCallBack.ILogoutCallBack() {
            @Override
            public void onResult(int code) {
                // 清空用户信息
                UserInfo userInfo = ChannelHelper.getInstance().GetUserInfo();
                userInfo.Clear();
                EasySDKHelper.this.uid = null;
                handleResult.onEasyResult(RequestCode.LogOut, code, "");
            }
        });
    }

    // sdk额外命令执行
    public void Execute(String value){
        // The channel's code and result string reach the game unchanged.
        sdk.execute(value, new IEasyCallBack.IExecuteCallBack() {
            @Override
            public void onResult(int code, String result) {
                handleResult.onEasyResult(RequestCode.Execute, code, result);
            }
        });
    }

    // 数据上报
    public void TrackingData(String dataName){
        // Only the channel's code is forwarded, with empty data.
        sdk.TrackingData(dataName, new IEasyCallBack.ITrackingDataCallBack() {
            @Override
            public void onResult(int code) {
                handleResult.onEasyResult(RequestCode.TrackingData, code, "");
            }
        });
    }

    // 渠道退出游戏
    public void Exit(){
        // Exit only forwards the channel's code under RequestCode.Exit.
        sdk.exit(new IEasyCallBack.IExitCallBack() {
            @Override
            public void onResult(int code) {
                handleResult.onEasyResult(RequestCode.Exit, code, "");
            }
        });
    }
    // 当计费点触发后，回调对象
    class RePay implements IEasyCallBack.IRepayCallback{
        @Override
        public void onResult(RePayData repayData) {
            // Registered by Init through SetRepayHandle; each delivered RePayData becomes a server
            // Pay request for its order ID, with results reported as for a normal payment.
            EasySDKHelper.this.requestPay(ChannelHelper.getInstance().GetChannelName(),
                    repayData.getOrderID(),
                    repayData.getData());
        }
    }
}
