/*
 * Connects the game's SDKInterface to an external SDK that handles login, payment, Facebook
 * sharing and analytics. The host must call onCreate first, because init, login, pay and sharing
 * all use the activity it stores. init configures the SDK and sets is_inited on success, and that
 * flag gates the page tracking in onResume and onPause. A successful login also installs the share
 * listener. execute then routes ShareImage requests, whose outcome reaches the callback saved in
 * m_shareCallBack. Each pay call fills a reused RequestPayData and hands it to PayUtil, and every
 * billing listener method here only logs.
 */
package com.rentano.channel.xck;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.rentano.game.easycommon.ChannelHelper;
import com.rentano.game.easycommon.ChannelPayData;
import com.rentano.game.easycommon.IEasyCallBack;
import com.rentano.game.easycommon.SDKInterface;
import com.rentano.game.easycommon.UserInfo;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.ToastUtil;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.RequestPayCall;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.utils.GoogleBillingUtil;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.lantetia.tirisfirebasesdk.module.share.XCKShare;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class xcksdk implements SDKInterface, GoogleBillingUtil.OnPurchaseFinishedListener,
        GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnStartSetupFinishedListener,
        GoogleBillingUtil.OnConsumeResponseListener {

    /**
     * Set only in onCreate and null until then. init dereferences it through getApplication, so
     * onCreate must run before init.
     */
    private Activity activity;
    /**
     * One instance is reused by every pay call, and each call overwrites all the fields it sets
     * before handing the object to PayUtil.
     */
    RequestPayData requestPayData = new RequestPayData();//创建订单数据
    /**
     * Holds the callback of the most recent ShareImage request. The listener installed by
     * SetShareCallBack reports to whatever is stored here when a share finishes.
     */
    private IEasyCallBack.IExecuteCallBack m_shareCallBack;
    /**
     * Becomes true only when the SDK reports a successful init, and nothing resets it. After an
     * init error it stays false, so onResume and onPause skip page tracking.
     */
    boolean is_inited = false;

    @Override
    public void init(IEasyCallBack.IInitcallBack initcallback) {
        Log.e("xcksdk: ", "initcallback");
        // Nothing is returned here. The outcome reaches initcallback only through the initCall
        // handlers, as 0 for success or -1 for error.
        XCKConfigure.Builder builder = new XCKConfigure.Builder();
        builder.setContext(activity.getApplication())
                .isLog(true)
                .initCall(new XCKConfigure.initCall() {
                    @Override
                    public void success(String msg) {
                        Log.e("xcksdk", "xkc SDK 初始化成功！ " + msg);
                        GCLogger.debug(msg);
                        // The result is reported before is_inited is set, so code run inside
                        // onResult still sees is_inited as false.
                        initcallback.onResult(0);
                        is_inited = true;
                    }

                    @Override
                    public void error(String msg) {
                        Log.e("xcksdk", "xkc SDK 初始化错误！ " + msg);
                        GCLogger.debug(msg);
                        initcallback.onResult(-1);
                    }
                })
                .setFireBaseRequestIdToken("YOUR_FIREBASE_REQUEST_ID_TOKEN")
                .setProjectIdAndAppIdAndVersion("YOUR_PROJECT_ID","YOUR_APP_ID")
                .setAppsFlyerKey("YOUR_APPSFLYER_KEY")        //设置AppsFlyerKey
                .setVersion("1.5")              //版本号
                .build();
    }

    @Override
    public void SetRepayHandle(IEasyCallBack.IRepayCallback repayCallback) {

    }

    @Override
    public void login(IEasyCallBack.ILoginCallback callBack) {

        Log.e("xcksdk: ", "login");
        //设置登录回调
        // Set on every login, so the callback of the latest Login answers.
        SelectLoginUtil.getInstance().setOnLoginCall(new SelectLoginUtil.onLoginCallListener() {
            @Override
            public void success(String userId, String session) {
                // A sign-out is reported as success(null, null); it is no login.
                if (userId == null) return;
                GCLogger.debug("userId = " +userId);
                Log.e("xcksdk", "xkc SDK 登录成功！ userId: "+userId);
                // The result map carries the user id under uid and the session token under
                // session, passed through exactly as the SDK gave them.
                HashMap  data = new HashMap();
                data.put("uid",userId);
                data.put("session",session);
                callBack.onResult(0,data);
                // Sharing is tied to a completed login: this class installs no share listener
                // until the first successful login.
                SetShareCallBack();
            }
            @Override
            public void error() {
                Log.e("xcksdk", "xkc SDK 登录失败!");
                callBack.onResult(-1,null);
            }
        });
        //显示登录弹窗
        SelectLoginUtil.getInstance().showSelectLoginTheWay(activity);
    }

    @Override
    public void logout(IEasyCallBack.ILogoutCallBack callBack) {
        Log.e("xcksdk: ", "logout");
        // Reports 0 straight after asking the SDK to log out, without waiting for any result from
        // it.
        SelectLoginUtil.getInstance().logout(activity);
        callBack.onResult(0);
    }

    @Override
    public void SetUserData(UserInfo userInfo) {

    }

    @Override
    public void SetUserProperty(String property_name, String property_value) {

    }

    @Override
    public void TrackingData(String dataName, IEasyCallBack.ITrackingDataCallBack callBack) {
        UserInfo userInfo = ChannelHelper.getInstance().GetUserInfo();
        // dataName and callBack are not used. Every call sends the current player's id, name,
        // server, level and VIP from ChannelHelper. Level and VIP go through Integer.parseInt, so
        // a value that is not a decimal integer throws NumberFormatException out of this method.
        XCKConfigure.getIntance().gameEvent(
                userInfo.getPlayerID(), // User ID
                userInfo.getPlayerName(),                   //CharacterName
                userInfo.getServerName(),                       //ServerName
                Integer.parseInt(userInfo.getPlayerLevel()),// Level
                Integer.parseInt(userInfo.getPlayerVIP())// Vip
        );
    }

    @Override
    public void pay(ChannelPayData channelPayData, final IEasyCallBack.IPayCallBack callBack) {
        Log.e("xcksdk: ", "pay");
        // Any exception while building or submitting the order is caught and only logged, and
        // callBack is then not called. Examples are a price Double.valueOf cannot parse or a level
        // that is not an integer.
        try {
            UserInfo userInfo = ChannelHelper.getInstance().GetUserInfo();
            requestPayData.gameOrderId  = channelPayData.getOrderNo();  //游戏生成的订单编号
            // Each order is for exactly one unit of the product.
            requestPayData.payNumber    = 1;
            requestPayData.productPrice = Double.valueOf(channelPayData.getProductPrice());
            requestPayData.productAttr  = channelPayData.getProductDesc();
            requestPayData.productID    = channelPayData.getChannel_product_id();
            requestPayData.productName  = channelPayData.getProductName();
            requestPayData.userName     = userInfo.getPlayerName();
            requestPayData.userArea     = userInfo.getServerName();
            requestPayData.skuType      = BillingClient.SkuType.INAPP;//消耗型商品
            requestPayData.gameUserLevel = Integer.parseInt(userInfo.getPlayerLevel());
            requestPayData.stay_field1 = channelPayData.getExtend();
            requestPayData.gameUserId = userInfo.getUID();//游戏UID

            Log.e("xcksdk: gameOrderId",requestPayData.gameOrderId);            //游戏生成的订单编号
            Log.e("xcksdk: productPrice",String.valueOf(requestPayData.productPrice));       //商品金额
            Log.e("xcksdk: productID",requestPayData.productID);             //商品ID
            Log.e("xcksdk: productName",requestPayData.productName);           //商品名
            Log.e("xcksdk: userName",requestPayData.userName);                 //用户名
            Log.e("xcksdk: ServerName",requestPayData.userArea);           //用户区服
            // This log is guarded because Log.e throws on a null message, and stay_field1 is null
            // whenever the extend value is.
            if (channelPayData.getExtend() !=null ) {
                Log.e("xcksdk: exTen",requestPayData.stay_field1);           //EXData
            }
            PayUtil.getInstance().requestPayment(activity, requestPayData, new RequestPayCall() {//发起支付
                @Override
                public void call(int code, String msg) {
                    // Only code 0 reaches callBack, with an empty map. For any other code the
                    // player sees the toast with msg, but callBack receives no result.
                    if (code == 0) {
                        Log.e("xcksdk: ", "支付成功！");
                        HashMap  data = new HashMap();
                        callBack.onResult(0,data);
                    }
                    ToastUtil.toast(msg);
                }
            });
        } catch (Exception e) {
            Log.e("xcksdk Exception: ", e.toString());
        }
    }

    @Override
    public void execute(String value, IEasyCallBack.IExecuteCallBack callBack) {
        // value is either the bare command GetFreeDiskSpace or a JSON object whose MethodName
        // picks the action. Input that is neither is dropped after the parse error is printed. An
        // unknown MethodName is ignored, so callBack gets no result in those cases.
        if (value.equals("GetFreeDiskSpace")) {
            GetFreeDiskSpace(callBack);
        }
        else {
            JSONObject object = null;
            try {
                object = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object == null) {
                return;
            }
            // optString never returns null, so a missing MethodName simply matches no branch.
            String method_name = object.optString("MethodName");
            if (method_name.equals("ShareImage")){
                String path = object.optString("path");
                // The callback must be stored before sharing starts, because the outcome arrives
                // later through the listener from SetShareCallBack, not through ShareImage.
                m_shareCallBack = callBack;
                ShareImage(path);
            }
            //发送事件
            else if (method_name.equals("TrackEvent")){
                // TrackEvent requests give callBack no result.
                TrackEvent(object);
            }
        }
    }

    @Override
    public void exit(IEasyCallBack.IExitCallBack callBack) {
        // Exit is always accepted with 0 and this class shows no dialog.
        callBack.onResult(0);
    }

    @Override
    public void SureOrder(String orderNo, HashMap extra) {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Only this activity is kept; the activity passed to the other lifecycle methods is used
        // just within that call.
        this.activity = activity;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Page tracking starts only after a successful init. The same fixed page name is reported
        // whichever activity resumes, and onPause ends it under that same name.
        if (is_inited) {
            Log.e("xcksdk", "===================UGameUtil.getInstance().onPageStart");
            UGameUtil.getInstance().onPageStart(activity, "com.rentano.sdk.MainActivity");
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (is_inited){
            Log.e("xcksdk", "===================UGameUtil.getInstance().onPageEnd");
            UGameUtil.getInstance().onPageEnd(activity, "com.rentano.sdk.MainActivity");
        }
    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go to the share SDK, which receives the request and result codes and
        // the data intent, letting it process results that come back to the activity.
        XCKShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onPurchaseSuccess(List<Purchase> purchases) {
        // Logs each purchased SKU. It also logs the whole list as JSON once per purchase, so a
        // list of three purchases prints that JSON three times.
        for (int i=0; i<purchases.size(); i++){
            Log.e("scksdk ", "onPurchaseSuccess " + purchases.get(i).getSku());
            Log.e("scksdk ", "onPurchaseSuccess " + new Gson().toJson(purchases));
        }
    }

    /**
     * 失败处理
     *
     * @param responseCode 失败原因Code
     */
    @Override
    public void onPurchaseFail(int responseCode) {
        Log.e("PayActivity", "onPurchaseFail " + responseCode);
    }

    /**
     * 返回结果为空或未知异常
     */
    @Override
    public void onPurchaseError() {
        Log.e("PayActivity", "onPurchaseError ");
    }

    //*************************Query***************************
    /**
     * 失败处理
     *
     * @param responseCode 失败原因Code
     */
    @Override
    public void onQueryFail(int responseCode) {
        Log.e("PayActivity", "onQueryFail " + responseCode);
    }

    /**
     * 返回结果为空或未知异常
     */
    @Override
    public void onQueryError() {
        Log.e("PayActivity", "onQueryError ");
    }

    //*************************Setup***************************
    /**
     * 初始化成功回调
     */
    @Override
    public void onSetupSuccess() {
        Log.e("PayActivity", "onSetupSuccess ");
    }

    /**
     * 失败处理
     *
     * @param responseCode 回调code
     */
    @Override
    public void onSetupFail(int responseCode) {
        Log.e("PayActivity", "onSetupFail " + responseCode);
    }

    /**
     * 初始化失败返回
     */
    @Override
    public void onSetupError() {
        Log.e("PayActivity", "onSetupError ");
    }

    //*************************Consume***************************
    /**
     * 消耗成功回调
     *
     * @param token 消耗商品的token
     */
    @Override
    public void onConsumeSuccess(String token) {
        Log.e("PayActivity", "onConsumeSuccess " + token);
    }

    /**
     * 失败处理
     *
     * @param responseCode 回调code
     */
    @Override
    public void onConsumeFail(int responseCode) {
        Log.e("PayActivity", "onConsumeFail " + responseCode);
    }

    /**
     * 获取商品信息成功回调
     *
     * @param skuType 商品类型
     * @param list    商品详细参数集合 {@link SkuDetails}
     */
    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> list) {
        Log.e("PayActivity", "onQuerySuccess " + skuType);
    }

    /**
     * Reports free bytes on the data partition as a decimal string, computed as availableBlocks
     * times blockSize. For example, 1000 blocks of 4096 bytes gives "4096000", and any failure
     * reports -1 with "-1".
     */
    public void GetFreeDiskSpace(IEasyCallBack.IExecuteCallBack iExecuteCallBack){
        try {
            //获取数据目录路径
            File path = Environment.getDataDirectory();
            // 创建一个StatFs对象
            StatFs stat = new StatFs(path.getPath());
            // 获取一个磁盘的状态信息
            long blockSize = 0;
            long availableBlocks = 0;

            // The long getters exist from API 18 (JELLY_BEAN_MR2). Older devices use the int
            // versions, whose values are widened into these long variables, so the product cannot
            // overflow int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            }
            else{
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }

            long availableSpace = availableBlocks * blockSize;
            iExecuteCallBack.onResult(0, Long.toString(availableSpace));
        } catch (Throwable e) {
            // Throwable is caught, so errors as well as exceptions become the -1 result.
            iExecuteCallBack.onResult(-1, "-1");
            Log.e("unityapi.MainActivity", e.getLocalizedMessage());
        }
    }

    /**
     * Replaces any previous listener on the shared XCKShare instance. Results are 0 for success, 1
     * for cancel and -1 for error, each sent to the callback stored by the latest ShareImage
     * request.
     */
    private void SetShareCallBack(){
        Log.e("ShareImage","SetShareCallBack");
        XCKShare.getInstance().setXckFacebookCallBack(new XCKShare.onXCKFacebookCallBack() {
            @Override
            public void onSuccess() {
                Log.e("ShareImage","Share Image Successfully!");
                m_shareCallBack.onResult(0,"Share Image Successfully");
            }

            @Override
            public void onCancel() {
                Log.e("ShareImage","Share Image Canceled!");
                m_shareCallBack.onResult(1,"Share Image Canceled");
            }

            @Override
            public void onError(String message) {
                Log.e("ShareImage","Share Image Error: "+message);
                m_shareCallBack.onResult(-1,"Share Image Error: "+message);
            }
        });
    }

    /**
     * Starts a Facebook photo share of the file at path. The outcome comes back through the
     * listener from SetShareCallBack, not from this call.
     */
    private void ShareImage(String path){
        Log.e("Call ShareImage path: ", path);
        XCKShare.getInstance().shareFaceBookPhoto(activity,path);
    }

    private void TrackEvent(JSONObject object){
        // Only EventName is forwarded to AppsFlyer, and any other fields in the request object are
        // ignored.
        String event_name = object.optString("EventName");
        Log.e("xcksdk", "TrackEvent: " + event_name);
        XCKAppsFlyerConfigUtil.getInstance().trackEvent(event_name);
    }

}
