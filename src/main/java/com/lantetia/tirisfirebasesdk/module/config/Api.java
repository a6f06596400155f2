/*
 * String constants shared across the SDK: event-type keys for the UDP logger and analytics
 * reporters, event names for AppsFlyer, and the HTTP and UDP hosts with the REST endpoint URLs
 * built from them. The release or test host is chosen once, when the class is first initialized,
 * from XCKConfigure.getIntance().isReleaseUrl().
 */
package com.lantetia.tirisfirebasesdk.module.config;

public class Api {


    /**
     * Type keys passed as the first argument of XCKConfigure.sendMessage and sdkEvent. INIT and
     * SDKINIT both hold "clientInit", so a receiver cannot tell them apart.
     */
    public interface XckKey {

        String GOOGLEQUERY = "clientGoogleQuery";
        String GOOGLEPAY = "clientGooglePay";
        String OUTNGP = "clientOutGP";
        String LOGINGP = "clientLoginGP";
        String CREATEOREDER = "clientCreateOrder";
        String VERIFYORDER = "clientVerifyOrder";
        String ConsumptionGoods = "clientConsumptionGoods";
        String LOGINFRIBASE = "clientLoginFribase";
        String LOGINSDK = "clientLoginSDK";
        String LOGINFB = "clientLoginFB";
        String LoginSDKLogic = "clientLoginLogicSDK";
        String LogoutLogic = "clientLogoutLogic";
        String GooglePayLogic = "clientSdkPayLogic";
        String SDKPAY = "clientPayStart";
        String SDKGAMELOGIN = "clientGameLogin";
        String InitLogic = "clientInitLogic";
        String INIT = "clientInit";
        String SDKINIT = "clientInit";
        String clientAccountLogin = "clientAccountLogin";
        String clientCodaPayOrderPrice = "clientCodaPayOrderPrice";
        String clientOtherPayComfirmSDKOrderLogicStart = "clientOtherPayComfirmSDKOrderLogic";
        String clientSDKLogin = "clientSDKLogin";
    }

    /**
     * Event names passed to XCKAppsFlyerConfigUtil. For example, initStartEvent is tracked at the
     * end of XCKConfigure.init.
     */
    public interface appsFlyerEvent {

        String initStartEvent = "initStartEvent";
        String initEndEvent = "initEndEvent";
        String sdkPayStartEvent = "sdkPayStartEvent";
        String gameLogin = "gameLogin";


        String sdkUILoginStart = "sdkUILoginStart"; //sdk弹窗界面展示

        String sdkLoginStart = "sdkLoginStart";
        String sdkFribaseLoginStart = "sdkFribaseLoginStart";//fribase登录 start
        String sdkLoginEnd = "sdkLoginEnd";//SDK 登录结束
        String sdkOriginPayFinsh = "sdkOriginPayFinsh";//SDK 原生支付完成

        String sdkOtherPayFinsh = "sdkOtherPayFinsh";//SDK 第三方平台支付完成

    }

    public static String HOST_RELEASE = "https://sdk.sdkhost.example";
    public static String HOST = "http://203.0.113.10";


    public static String HOST_UDP_RELEASE = "203.0.113.20";
    public static String HOST_UDP = "203.0.113.10";


    /**
     * Evaluated once, in the static initializer. If these fields are read before XCKConfigure's
     * constructor sets isReleaseUrl, they keep the flag's value at that moment, which defaults to
     * true (the release host). Later flag changes do not rebuild them. The XckKey and
     * appsFlyerEvent strings are compile-time constants, so reading them does not trigger this
     * initialization.
     */
    public static String url = XCKConfigure.getIntance().isReleaseUrl() ? HOST_RELEASE + "/api/v1/" : HOST + "/api/v1/";
    public static String url_web = XCKConfigure.getIntance().isReleaseUrl() ? HOST_RELEASE : HOST;
    public static String udp_url = XCKConfigure.getIntance().isReleaseUrl() ? HOST_UDP_RELEASE : HOST_UDP;

    /**
     * The endpoint URLs are concatenated from url at the same moment, so they share its host
     * choice.
     */
    public static String INIT_URL = url + "game/init";

    public static String LOGIN_URL = url + "user/login";

    public static String ORDER_SUBMIT_URL = url + "order/submit";

    public static String ORDER_PAY_VERIFY_URL = url + "order/pay_verify";

    public static String ORDER_PAY_PRICE_URL = url + "order/price";


    public static String UPLOAD_DATA = url + "manager/db/client_upload_data";
}
