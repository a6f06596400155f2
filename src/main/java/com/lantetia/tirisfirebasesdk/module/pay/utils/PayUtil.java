/*
 * Runs an in-app payment from the game's request to server verification. requestPayment checks the
 * request, then showSelectPaymentDialog either creates a server order right away (pay type 1) or
 * opens a WebView pay page whose JavaScript bridge can switch back to the native path. The native
 * path runs createOrder, selectPay, the inventory query, onQuerySuccess, purchaseInApp,
 * onPurchaseSuccess, orderVerify and then consumeAsync. The singleton holds the activity, the
 * caller callback, the progress dialog and the pending request across these asynchronous
 * callbacks. Each created order is also saved as JSON under its product ID, so isPurchases and
 * queryPurchasesInApp can later match an owned but unverified purchase back to its order.
 */
package com.lantetia.tirisfirebasesdk.module.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.dialog.CommonBaseDialog;
import com.lantetia.tirisfirebasesdk.module.login.utils.LoadDialogUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.ToastUtil;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.RequestPayCall;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.bean.OrderBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.PriceBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderPricePresenter;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderSubmitPresenter;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderVerifyPresenter;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;
import com.lantetia.tirisfirebasesdk.module.view.PopupWindowUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as every billing listener in init, so the billing wrapper's purchase, query,
 * setup and consume results all arrive at this one instance.
 */
public class PayUtil implements GoogleBillingUtil.OnPurchaseFinishedListener, GoogleBillingUtil.OnQueryFinishedListener,
        GoogleBillingUtil.OnStartSetupFinishedListener, GoogleBillingUtil.OnConsumeResponseListener {
    /**
     * The single shared instance, created lazily by getInstance.
     */
    static PayUtil mPayUtil;
    /**
     * Built on first init and set back to null by cleanListener and endConnection, so the next
     * init builds it again and re-registers this instance's listeners.
     */
    private GoogleBillingUtil mGoogleBillingUtil;
    /**
     * The game's callback. It gets 0 with "success", or an error code and message from the billing
     * wrapper or the server; -4 marks a setup error.
     */
    private RequestPayCall mRequestPayCall;
    private Activity mActivity;
    private LoadDialogUtil progressDialogUtil;
    private CommonBaseDialog commonBaseDialog;
    //新增pay界面的数据
    private RequestPayData mRequestPayData = new RequestPayData();
    //检查是否是第三方支付界面
    private boolean isOther = false;

    private PayUtil() {
    }

    /**
     * The second null check, made while holding the class lock, stops two threads that both passed
     * the first check from each creating an instance.
     */
    public static PayUtil getInstance() {
        if (null == mPayUtil) {
            synchronized (PayUtil.class) {
                if (null == mPayUtil) {
                    mPayUtil = new PayUtil();
                }
            }
        }
        return mPayUtil;
    }

    /**
     * Does nothing once the wrapper exists, so it can be called before every billing use without
     * registering the listeners again.
     */
    public void init(Context context) {
        if (mGoogleBillingUtil == null) {
            mGoogleBillingUtil = GoogleBillingUtil.getInstance().setOnPurchaseFinishedListener(this)
                    .setOnQueryFinishedListener(this).setOnStartSetupFinishedListener(this).
                            setOnConsumeResponseListener(this).build(context);
        }

    }

    @Override
    public void onPurchaseSuccess(List<Purchase> purchases) {
        // Only the first purchase in the list is verified. A pending request that was cleared is
        // rebuilt from the JSON that createOrder saved under that SKU; with nothing saved, the
        // method returns before verification.
        GCLogger.debug( " onPurchaseSuccess" + new Gson().toJson(purchases));
        XCKConfigure.getIntance().sendMessage(Api.XckKey.GOOGLEPAY,2,"");
        if (!purchases.isEmpty() && purchases.size() > 0) {
            if (mRequestPayData == null) {
                mRequestPayData = getListOrderBean(purchases.get(0).getSku());
                if (mRequestPayData == null) {
                    return;
                }
                mRequestPayData.purchase = purchases.get(0);
            } else {
                mRequestPayData.purchase = purchases.get(0);
            }
            // The reported revenue uses source id 1, so faceBookPurchase divides productPrice by
            // 100 (for example 499 becomes 4.99), and orderSer is passed as the order number.
            orderVerify(mRequestPayData, true);
            if (mRequestPayData != null) {
                faceBookPurchase(mRequestPayData.productPrice, 1, mRequestPayData.orderSer, "");
            }
        }

    }


    @Override
    public void onPurchaseFail(int responseCode) {
        // The failure is reported first, then handled by response code.
        XCKConfigure.getIntance().sendMessage(Api.XckKey.GOOGLEPAY,3,"onPurchaseFail="+responseCode);
        //商品之前已购买
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            isPurchases(mRequestPayData.productID);
            ToastUtil.toast("Failure to purchase since item is already owned");
        } else {
            if (progressDialogUtil != null)
            {progressDialogUtil.hideProgressDialog();}
        }
        GCLogger.debug( "onPurchaseFail responseCode =" + responseCode);

    }

    /**
     * 根据商品id 查询是否之前已购买
     *
     * @param productID
     * @return
     */
    private boolean isPurchases(String productID) {
        // Returns true only when an owned in-app purchase has this product's SKU and saved order
        // data exists for it; each matching purchase is then verified without waiting for the
        // result. With no owned purchases at all, the saved entry for the product is cleared.
        // Missing or unparsable saved data gives false, even when the item is owned.
        boolean isPurchases = false;
        // cleanListener or endConnection may have dropped the wrapper, so it is rebuilt before the
        // query.
        init(mActivity);
        //查询已支付的产品
        List<Purchase> purchaseList = mGoogleBillingUtil.queryPurchasesInApp(true);
        if (purchaseList != null && !purchaseList.isEmpty() && purchaseList.size() > 0) {
            RequestPayData requestPayData;
            try {
                requestPayData = getListOrderBean(productID);
            } catch (Exception e) {
                isPurchases = false;
                e.printStackTrace();
                return isPurchases;
            }
            if (requestPayData == null) {
                return isPurchases;
            }
            //查询未验证的项目
            for (Purchase purchase : purchaseList) {
                synchronized (getInstance()) {
                    // Every match writes its purchase into the same requestPayData object before
                    // orderVerify reads it.
                    if (purchase.getSku().equals(productID)) {
                        isPurchases = true;
                        requestPayData.purchase = purchase;
                        orderVerify(requestPayData, false);
                    }
                }
            }
        }else
        {
            // Setting the product's key to "" makes getListOrderBean return null for it later.
            SharedPreferencesUtil.putString(productID, "");
        }
        return isPurchases;
    }

    @Override
    public void onPurchaseError() {
        // Only clears the pending request; a later onPurchaseSuccess falls back to the saved JSON.
        GCLogger.debug( "onPurchaseError ");
        mRequestPayData = null;

    }

    @Override
    public void onQuerySuccess(String itemType, List<SkuDetails> skuDetails) {
        XCKConfigure.getIntance().sendMessage(Api.XckKey.GOOGLEQUERY,2,"");
        // The purchase starts only for an in-app query that returned at least one item while a
        // request is pending. The first SkuDetails is stored and purchaseInApp is given orderSer
        // with it; the result comes back in onPurchaseSuccess or onPurchaseFail.
        if (itemType == BillingClient.SkuType.INAPP && !skuDetails.isEmpty() && skuDetails.size() > 0 && mRequestPayData != null) {
            mRequestPayData.skuDetails = skuDetails.get(0);
            XCKConfigure.getIntance().sendMessage(Api.XckKey.GOOGLEPAY,1,"");
            mGoogleBillingUtil.purchaseInApp(mActivity, mRequestPayData.orderSer, mRequestPayData.skuDetails);
        } else if (skuDetails.isEmpty()) {

            // An empty result only hides the dialog and logs, and the caller gets no callback. Any
            // other mismatch, such as no pending request, does nothing.
            progressDialogUtil.hideProgressDialog();
            GCLogger.debug( "onQuerySuccess  The product is empty = " + new Gson().toJson(skuDetails));
        }


    }

    @Override
    public void onQueryFail(int responseCode) {
        // A failed query hides the dialog and logs but does not call the caller back.
        XCKConfigure.getIntance().sendMessage(Api.XckKey.GOOGLEQUERY,3,"onQueryFail="+responseCode);
        GCLogger.debug( "onQueryFail responseCode = " + responseCode);
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }

    }

    @Override
    public void onQueryError() {
        GCLogger.debug( "onQueryError ");
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }

    }

    @Override
    public void onSetupSuccess() {
        // Only logs; the purchase flow is started by the inventory query, not by setup.
        GCLogger.debug( "onSetupSuccess ");
    }

    @Override
    public void onSetupFail(int responseCode) {
        // Clears the pending request, hides the dialog and passes the billing response code to the
        // caller.
        GCLogger.debug( "onSetupFail responseCode=" + responseCode);
        mRequestPayData = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
        if (mRequestPayCall != null) {
            mRequestPayCall.call(responseCode, "onSetupFail");
        }

    }

    @Override
    public void onSetupError() {
        // Clears the pending request and reports -4, but leaves the progress dialog as it is.
        GCLogger.debug( "onSetupError ");
        mRequestPayData = null;
        if (mRequestPayCall != null) {
            mRequestPayCall.call(-4, "onSetupError");
        }

    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {

        // Only reports and logs; the null check returns either way, so nothing else depends on the
        // consume result.
        XCKConfigure.getIntance().sendMessage(Api.XckKey.ConsumptionGoods,2,"");
        GCLogger.debug("onConsumeSuccess purchaseToken = " + purchaseToken);
        if (mRequestPayData == null)
            return;
    }


    /**
     * 验证订单
     *
     * @param requestPayData
     */
    public void orderVerify(RequestPayData requestPayData, boolean isShowDialog) {
        // Sends the order id, the game user id and the purchase receipt to the server.
        // requestPayData.purchase must already be set, because its signature and original JSON are
        // read here.
        XCKConfigure.getIntance().sendMessage(Api.XckKey.VERIFYORDER,1,"");
        OrderVerifyPresenter orderVerifyPresenter = new OrderVerifyPresenter();
        Map<String, Object> map = CommonParameter.getInstance().getMap();
        map.put("pay_from", 0);
        map.put("order_id", requestPayData.orderSer);
        map.put("game_user_id", requestPayData.gameUserId);
        Map<String, String> receiptMap = new HashMap<>();
        receiptMap.put("mSignature", requestPayData.purchase.getSignature());
        receiptMap.put("mOriginalJson", requestPayData.purchase.getOriginalJson());
        // The receipt goes as one JSON string inside the map, in the form
        // {"mSignature":...,"mOriginalJson":...}.
        map.put("receipt_data", new Gson().toJson(receiptMap));
        orderVerifyPresenter.orderVerify(map, new ResponseCall<BaseBean<Object>>() {
            @Override
            public void call(BaseBean<Object> t) {
                XCKConfigure.getIntance().sendMessage(Api.XckKey.VERIFYORDER,2,"");
                if (progressDialogUtil != null) {
                    progressDialogUtil.hideProgressDialog();
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(0,"success");
                }
                mGoogleBillingUtil.consumeAsync(requestPayData.purchase.getPurchaseToken());
                // Clearing the saved order data stops later recovery from verifying this order
                // again.
                SharedPreferencesUtil.putString(requestPayData.productID, "");
                XCKConfigure.getIntance().sendMessage(Api.XckKey.GooglePayLogic,2,"");
            }

            @Override
            public void error(int code, String message) {
                XCKConfigure.getIntance().sendMessage(Api.XckKey.VERIFYORDER,3,message);
                if (progressDialogUtil != null) {
                    progressDialogUtil.hideProgressDialog();
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(code, message);
                }
                if (code == 20404 || code == 20401) {
                    mGoogleBillingUtil.consumeAsync(requestPayData.purchase.getPurchaseToken());
                    SharedPreferencesUtil.putString(requestPayData.productID, "");
                }
                XCKConfigure.getIntance().sendMessage(Api.XckKey.GooglePayLogic,3,"");
                GCLogger.debug("message = " + message);
            }
        });
    }

    /**
     * Reads the JSON that createOrder stored under the product ID. A missing or empty value gives
     * null. A Gson parse failure is not caught here; isPurchases catches it, but onPurchaseSuccess
     * and queryPurchasesInApp do not.
     */
    private RequestPayData getListOrderBean(String productID) {
        RequestPayData requestPayData = null;
        String requestPayDataJson = SharedPreferencesUtil.getString(productID, "");
        if (!TextUtils.isEmpty(requestPayDataJson)) {
            requestPayData = new Gson().fromJson(requestPayDataJson, RequestPayData.class);
        }else
        {
            GCLogger.debug( "getListOrderBean null " );
        }
        return requestPayData;
    }

    @Override
    public void onConsumeFail(int responseCode) {
        // Clears the pending request, hides the dialog and passes the billing code to the caller.
        XCKConfigure.getIntance().sendMessage(Api.XckKey.ConsumptionGoods,3,"onConsumeFail="+responseCode);
        GCLogger.debug("onConsumeFail responseCode = " + responseCode);
        mRequestPayData = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
        if (mRequestPayCall != null) {
            mRequestPayCall.call(responseCode, "onConsumeFail");
        }

    }

    /**
     * Checks the fields one at a time and stops at the first one missing, showing its message as a
     * toast; the caller's callback is not called. Most fields are checked only for null, but the
     * session and gameUserId must also be non-empty.
     */
    public void requestPayment(Activity activity, RequestPayData requestPayData, RequestPayCall requestPayCall) {
        XCKConfigure.getIntance().sendMessage(Api.XckKey.GooglePayLogic,1,"");
        //检查参数和初始化
        if (requestPayData == null) {
            ToastUtil.toast(activity.getString(R.string.request_data));
            return;
        }
        if (requestPayData.gameOrderId == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_gameOrderId));
            return;
        }
        if (requestPayData.productID == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_productID));
            return;
        }
        if (requestPayData.productName == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_productName));
            return;
        }
        if (requestPayData.payNumber == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_payNumber));
            return;
        }
        if (requestPayData.userArea == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_userArea));
            return;
        }
        if (requestPayData.userName == null) {
            ToastUtil.toast(activity.getString(R.string.request_data_userName));
            return;
        }
        if (TextUtils.isEmpty(CommonParameter.getInstance().getSession())) {
            ToastUtil.toast(activity.getString(R.string.request_data_session));
            return;
        }
        if (TextUtils.isEmpty(requestPayData.gameUserId)) {
            ToastUtil.toast(activity.getString(R.string.request_data_game_user_id));
            return;
        }
        // The activity and callback stay in the singleton until the next payment replaces them,
        // because the later billing and server callbacks use them.
        init(activity);
        mActivity = activity;
        mRequestPayCall = requestPayCall;
        // Each payment gets a new dialog helper, which the later callbacks hide.
        progressDialogUtil = new LoadDialogUtil();

        SharedPreferencesUtil.putInt("lv_limit_old", requestPayData.gameUserLevel);
        //创建dialog
        isOther = false;
        showSelectPaymentDialog(activity, requestPayData);

        // The start events are sent after the pay dialog or native flow has been started.
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("GameUserId", requestPayData.gameUserId);
        XCKConfigure.getIntance().sdkEvent(Api.XckKey.SDKPAY, eventMap);
        XCKAppsFlyerConfigUtil.getInstance().trackEvent(Api.appsFlyerEvent.sdkPayStartEvent);
    }

    /**
     * 应对消耗内购中断 data 不成功方情况
     *
     * @param context
     */
    public void queryPurchasesInApp(Context context) {
        // Recovers purchases left unverified, and does nothing without a stored session. A
        // purchase with no saved order data is consumed without verification. The first one that
        // has data is verified, and the method then returns, so at most one is verified per call.
        // For example, with owned A (no data), B and C, A is consumed, B is verified and C waits
        // for a later call.
        if (TextUtils.isEmpty(SharedPreferencesUtil.getString("session", ""))) return;
        init(context);
        //查询已支付的产品
        List<Purchase> purchaseList = mGoogleBillingUtil.queryPurchasesInApp(true);
        if (!purchaseList.isEmpty() && purchaseList.size() > 0) {
            //查询未验证的项目
            for (Purchase purchase : purchaseList) {
                RequestPayData requestPayData = getListOrderBean(purchase.getSku());
                if (requestPayData == null) {
                    mGoogleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                    continue;
                }
                requestPayData.purchase = purchase;
                orderVerify(requestPayData, false);
                return;
            }
        }
    }

    private void showSelectPaymentDialog(Activity activity, RequestPayData requestPayData) {
        // Pay type 1 goes straight to the native billing order. Any other value opens the web pay
        // page in a full-screen dialog that cannot be closed by touching outside it.
        if (CommonParameter.getInstance().getPayType() == 1) {
            progressDialogUtil.showProgressDialog(mActivity);
            requestPayData.payTheWay = 1;
            createOrder(activity, requestPayData);
        } else {

            //创建window
            commonBaseDialog = CommonBaseDialog
                    .showDialog(activity, R.layout.dialog_webview)
                    .setOnTouchOutside(false)
                    .setDialogLocation(Gravity.CENTER, 0, 0, 0, 0)
                    .setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            WebView webView = (WebView) commonBaseDialog.getView(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);

            //不阻止加载网络图片
            webSettings.setBlockNetworkImage(false);

            webView.setWebViewClient(getWebViewClient());
            // The page reaches the bridge methods through the JavaScript name "android".
            webView.addJavascriptInterface(new addJavascriptInterface(activity, requestPayData), "android");
            // These payment and session details go to the page inside the data query parameter.
            Map<String, Object> map = new HashMap<>();
            map.put("productID", requestPayData.productID);
            map.put("productPrice", requestPayData.productPrice);
            map.put("orderId", requestPayData.gameOrderId);
            map.put("userName", requestPayData.userName);
            map.put("userArea", requestPayData.userArea);
            map.put("GameUserId", requestPayData.gameUserId);
            map.put("gameUserLevel", requestPayData.gameUserLevel);
            map.put("payType", CommonParameter.getInstance().getPayType());
            map.put("userId", CommonParameter.getInstance().getUserID());
            map.put("appId", XCKConfigure.getIntance().getAppId());
            map.put("session", CommonParameter.getInstance().getSession());
            map.put("countryCode", CommonParameter.getInstance().getCountry());
            map.put("imei", XCKConfigure.getIntance().getAdvertId());
            map.put("platform", "Android");
            map.put("version", XCKConfigure.getIntance().getVersion());

            String payView = CommonParameter.getInstance().getPayView();
            GCLogger.debug( payView);
            // The page URL is payView + "?data=" + Base64 of the map's JSON + "&r=" + the current
            // time in milliseconds, so no two loads use the same URL.
            webView.loadUrl(payView + "?data=" + Base64.encodeToString(new Gson().toJson(map).getBytes(), Base64.DEFAULT) + "&r=" + System.currentTimeMillis());
            commonBaseDialog.show();
            PopupWindowUtils.getIntance().show(activity);

        }
    }

    /**
     * 通过  productID 交易中断 data 是否之前已购买
     * 生成订单
     */
    private void createOrder(Activity activity, RequestPayData requestPayData) {
        //检查是否之前已购买
        if (isPurchases(requestPayData.productID)) {
            // When the item is already owned, isPurchases has already started verifying that
            // purchase, so no new order is created.
            return;
        }
        XCKConfigure.getIntance().sendMessage(Api.XckKey.CREATEOREDER,1,"");
        OrderSubmitPresenter orderSubmitPresenter = new OrderSubmitPresenter();
        // Builds the order request from the common parameters and the request fields; pay_style
        // carries payTheWay, which both callers set to 1.
        Map<String, Object> map = CommonParameter.getInstance().getMap();
        map.put("game_app_id", XCKConfigure.getIntance().getAppId());
        map.put("product_name", requestPayData.productName);
        map.put("product_id", requestPayData.productID);
        map.put("product_attr", requestPayData.productAttr);
        map.put("product_price", requestPayData.productPrice);
        map.put("game_order_id", requestPayData.gameOrderId);
        map.put("pay_style", requestPayData.payTheWay);
        map.put("pay_number", requestPayData.payNumber);
        map.put("user_name", requestPayData.userName);
        map.put("user_area", requestPayData.userArea);
        map.put("game_user_id", requestPayData.gameUserId);
        map.put("stay_field1", requestPayData.stay_field1);
        map.put("stay_field2", requestPayData.stay_field2);
        orderSubmitPresenter.init(map, new ResponseCall<BaseBean<OrderBean>>() {
            @Override
            public void call(BaseBean<OrderBean> orderBeanBaseBean) {
                // The server's order_ser is stored, and the whole request is saved under the
                // product ID before billing starts, so a purchase that completes but is never
                // verified can still be matched to its order by SKU.
                requestPayData.orderSer = orderBeanBaseBean.getData().order_ser;
                SharedPreferencesUtil.putString(requestPayData.productID, new Gson().toJson(requestPayData));
                XCKConfigure.getIntance().sendMessage(Api.XckKey.CREATEOREDER,2,"");
                selectPay(activity, requestPayData);
            }

            @Override
            public void error(int code, String message) {
                XCKConfigure.getIntance().sendMessage(Api.XckKey.CREATEOREDER,3,message);
                if (progressDialogUtil != null) {
                    progressDialogUtil.hideProgressDialog();
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(code, message);
                }
            }
        });
    }

    /**
     * 拉去Google支付
     *
     * @param activity
     * @param requestPayData
     */
    private void selectPay(Activity activity, RequestPayData requestPayData) {
        // Makes this the pending request that the billing callbacks read. Only payTheWay 0 or 1
        // continues; the skuType is set to in-app just before the branch, and the query result
        // arrives in onQuerySuccess.
        mRequestPayData = requestPayData;
        if (mRequestPayData.payTheWay == 0 || mRequestPayData.payTheWay == 1) {
            XCKConfigure.getIntance().sendMessage(Api.XckKey.GOOGLEQUERY,1,"");
            mRequestPayData.upayTheWay = 1;
            mRequestPayData.skuType = BillingClient.SkuType.INAPP;
            if (mRequestPayData.skuType == BillingClient.SkuType.INAPP) {
                mGoogleBillingUtil.queryInventoryInApp(mRequestPayData);
            } else if (mRequestPayData.skuType == "subs") {
                mGoogleBillingUtil.purchaseSubs(activity, mRequestPayData.orderSer, mRequestPayData.skuDetails);
            }
        }


    }

    /**
     * The object exposed to the pay page's JavaScript, holding the activity and request for the
     * native fallback.
     */
    class addJavascriptInterface {
        RequestPayData requestPayData;
        Activity context;
        public addJavascriptInterface(Activity activity, RequestPayData requestPayData) {
            this.requestPayData = requestPayData;
            this.context = activity;
        }

        @JavascriptInterface
        public void GetOrderParameter(String data) {
        }

        @JavascriptInterface
        public void ClosePayView() {
            progressDialogUtil.hideProgressDialog();
            commonBaseDialog.dismiss();
        }

        @JavascriptInterface
        public void CallOriginalPay() {
            commonBaseDialog.dismiss();
            if (progressDialogUtil != null) {
                progressDialogUtil.showProgressDialog(context);
            }
            this.requestPayData.payTheWay = 1;
            createOrder(context, requestPayData);

        }
    }

    /**
     * Clears the wrapper's listeners and drops this reference, so the next init builds a new
     * wrapper registered to this instance.
     */
    public void cleanListener() {
        if (mGoogleBillingUtil != null) {
            GoogleBillingUtil.cleanListener();
        }
        mGoogleBillingUtil = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }

    /**
     * Like cleanListener, but ends the billing connection; the next init connects again.
     */
    public void endConnection() {
        if (mGoogleBillingUtil != null) {
            GoogleBillingUtil.endConnection();
        }
        mGoogleBillingUtil = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }


    /**
     * 监听网像返回
     *
     * @return
     */
    public WebViewClient getWebViewClient() {
        // Handles each navigation the pay page makes inside the WebView.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GCLogger.debug( "url Api= " + url);
                GCLogger.debug( "url Api.url = " + Api.url_web);
                // The first navigation off Api.url_web sends the other-payment event, and isOther
                // keeps it from being sent again.
                if (!url.startsWith(Api.url_web) && !isOther) {
                    XCKConfigure.getIntance().sendMessage(Api.XckKey.clientOtherPayComfirmSDKOrderLogicStart,1,"");
                    isOther = true;
                }
                // The return URL ends the web flow. An amount parameter is read directly;
                // otherwise an OrderId parameter is looked up on the server for its price.
                if (url.startsWith(CommonParameter.getInstance().getReturnUrl())) {
                    if (url.contains("amount")) {
                        progressDialogUtil.hideProgressDialog();
                        //取出最后一个值为数值价格
                        if (url.substring(url.indexOf("amount="), url.length()).length() > 7) {
                            String amount = getValueByName(url, "amount");
                            double price = Double.parseDouble(amount);
                            faceBookPurchase(price, 21, "", "");
                            if (mRequestPayCall != null) {
                                mRequestPayCall.call(0,"success");
                            }
                            XCKConfigure.getIntance().sendMessage(Api.XckKey.GooglePayLogic,2,"");
                        }
                        //OrderId=Id  取出orderID 到后端取出产品价格
                    } else if (url.contains("OrderId")) {
                        // The price is fetched by getCodaPayOrderPrice, which reports revenue and
                        // calls the caller back itself.
                        String orderID = getValueByName(url, "OrderId");
                        GCLogger.debug(orderID);
                        if (!TextUtils.isEmpty(orderID)) {
                            GCLogger.debug(orderID);
                            getCodaPayOrderPrice(orderID);
                            XCKConfigure.getIntance().sendMessage(Api.XckKey.GooglePayLogic,2,"");
                        }
                    }
                    // Returning true means the return URL is never loaded in the page.
                    commonBaseDialog.dismiss();
                    return true;
                }
                //非http 协议要跳转其它界面
                try {
                    // This one custom-scheme prefix is handed to an external app through an
                    // ACTION_VIEW intent. If starting it throws, the error is logged and the
                    // navigation is still taken as handled.
                    if (url.startsWith("gojek://gopay/merchanttransfer")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    GCLogger.debug( "" + e.getMessage());
                    return true;
                }
                // Any other URL is loaded again into the same view, and the base class result is
                // returned.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        return webViewClient;
    }

    /**
     * 调用facebook统计收入
     *
     * @param price
     */
    private void faceBookPurchase(double price, int sourceId, String orderNumber, String currency) {
        // Only source id 1 has its price divided by 100; 21, 22 and any other id pass through
        // unchanged.
        if (sourceId != 21 && sourceId != 22) {
            if (sourceId == 1) {
                price = price / 100;
            }
        }
        UGameUtil.getInstance().pay(sourceId, 1.0, price);

        // Facebook always receives USD, while the currency argument, "" from every caller here,
        // goes only to the tracking call.
        AppEventsLogger.newLogger(mActivity).logPurchase(new BigDecimal(price), Currency.getInstance("USD"));
        XCKAppsFlyerConfigUtil.getInstance().trackEvent(XCKConfigure.getIntance().getContext(), price, orderNumber, currency, sourceId);
    }

    /**
     * 通过订单号 或者价格
     *
     * @param order
     */
    private void getCodaPayOrderPrice(String order) {
        //dialog
        progressDialogUtil.showProgressDialog(mActivity);
        // Shows progress, then asks the server for the price of the web order.
        XCKConfigure.getIntance().sendMessage(Api.XckKey.clientCodaPayOrderPrice,1,"");
        //数据
        OrderPricePresenter orderPricePresenter = new OrderPricePresenter();
        Map<String, Object> map = CommonParameter.getInstance().getMap();
        map.put("order_id", order);
        orderPricePresenter.getPrice(map, new ResponseCall<BaseBean<PriceBean>>() {
            @Override
            public void call(BaseBean<PriceBean> priceBeanBaseBean) {
                XCKConfigure.getIntance().sendMessage(Api.XckKey.clientCodaPayOrderPrice,2,"");
                // Revenue is logged with source id 22 only when price data came back, but the
                // caller is told "success" either way.
                if (priceBeanBaseBean.getData() != null) {
                    faceBookPurchase(priceBeanBaseBean.getData().product_price, 22, order, "");
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(0,"success");
                }
                progressDialogUtil.hideProgressDialog();
            }

            @Override
            public void error(int code, String message) {
                // On error the caller gets the server code and message; both paths hide the
                // dialog.
                XCKConfigure.getIntance().sendMessage(Api.XckKey.clientCodaPayOrderPrice,3,message);
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(code, message);
                }
                GCLogger.debug(message);
                progressDialogUtil.hideProgressDialog();
            }
        });
    }

    /**
     * 根据name 取出value
     *
     * @param URL
     * @param name
     * @return
     */
    public static String getValueByName(String URL, String name) {
        // Takes the text after the first "?", or the whole string when there is none, because
        // indexOf gives -1 and -1 + 1 is 0. It splits that text on "&" and returns the first
        // segment that contains name anywhere, with "name=" removed. For example,
        // "...?OrderId=77&amount=5" with "amount" gives "5". When no segment matches, it returns
        // "".
        String values = URL.substring(URL.indexOf("?") + 1);
        String values2[] = values.split("&");
        GCLogger.debug(new Gson().toJson(values2));
        for (String string : values2) {
            if (string.contains(name)) {
                return string.replace(name + "=", "");
            }

        }
        return "";
    }


}
