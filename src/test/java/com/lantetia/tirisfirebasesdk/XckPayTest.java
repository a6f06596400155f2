package com.lantetia.tirisfirebasesdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.SdkServerStub.orders;

import android.app.Dialog;
import android.util.Base64;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.pay.utils.GoogleBillingUtil;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.rentano.game.SdkTestBase;
import com.rentano.game.easysdk.EasySDKHelper;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import stubserver.SdkServerStub;
import stubserver.UdpLogReceiverStub;

public class XckPayTest extends SdkTestBase {
    private static final String SKU = "com.game.gem60";
    private static final String USER = "{\"UID\":\"u1\",\"PlayerID\":\"p1\",\"PlayerName\":\"Ann\",\"PlayerLevel\":\"12\",\"PlayerVIP\":\"1\",\"ServerName\":\"s1\"}";

    private void login(String user) {
        loginAsGuest();
        EasySDKHelper.getInstance().SetUserData(user);
    }

    private void pay() {
        EasySDKHelper.getInstance().Pay("{\"productID\":\"gem_small\",\"serverID\":\"s1\",\"roleID\":\"r1\",\"roleName\":\"Ann\"}");
    }

    private static List<Purchase> owned() {
        return GoogleBillingUtil.getInstance().queryPurchasesInApp(true);
    }

    private static boolean purchaseFailed() {
        return !ShadowDialog.getLatestDialog().isShowing()
                && UdpLogReceiverStub.messages.stream().anyMatch(m -> m.contains("onPurchaseFail"));
    }

    /** A paid pay run task by task until its order is submitted, so the test acts before the reply is handled. */
    private String paidOrder() {
        BillingClient.setNextPurchasePaid(true);
        int n = orders.size();
        pay();
        ShadowLooper looper = shadowOf(getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; orders.size() == n; ) {
            assertTrue(System.currentTimeMillis() < end);
            if (!looper.isIdle()) looper.runOneTask();
        }
        return orders.keySet().stream().max(String::compareTo).get();
    }

    /** A paid purchase whose verification fails (receipt for another product), so it stays owned. */
    private String unverified() {
        login(USER);
        String ser = paidOrder();
        orders.get(ser).addProperty("product_id", "other");
        await(() -> "receipt does not match the order's product".equals(ShadowToast.getTextOfLatestToast()));
        orders.get(ser).addProperty("product_id", SKU);
        return ser;
    }

    private WebView payView() {
        SdkServerStub.settings("YOUR_PROJECT_ID", "YOUR_APP_ID").put("pay_type", 2);
        SdkServerStub.settings("YOUR_PROJECT_ID", "YOUR_APP_ID").put("lv_limit", 10);
        login(USER);
        pay();
        await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.webView) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.webView);
    }

    private static void js(WebView web, String name) throws Exception {
        Object android = shadowOf(web).getJavascriptInterface("android");
        Method m = android.getClass().getMethod(name);
        m.setAccessible(true);
        m.invoke(android);
    }

    private static Object billing(String name) throws Exception {
        Field f = GoogleBillingUtil.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Pay goes through the game's preorder, order/submit and the billing flow, and ends unpaid with the dialog hidden. */
    @Test
    public void unpaidPayEndsWithLoadingHiddenAndNoResult() {
        login(USER);
        pay();
        await(XckPayTest::purchaseFailed);
        JsonObject order = orders.values().iterator().next();
        assertTrue(order.get("game_order_id").getAsString().startsWith("GO"));
        assertEquals(SKU, order.get("product_id").getAsString());
        assertFalse(game.results.stream().anyMatch(r -> r.startsWith("2 ")));
    }

    /** A paid purchase is verified, consumed and confirmed to the game server: Pay 0 "success". */
    @Test
    public void paidPayIsVerifiedConsumedAndConfirmed() {
        BillingClient.setNextPurchasePaid(true);
        login(USER);
        pay();
        assertEquals("2 0 success", awaitResult("2 0"));
        assertTrue(orders.values().iterator().next().has("verified"));
        await(() -> owned().isEmpty());
    }

    /** A missing field shows its toast and submits no order. */
    @Test
    public void missingFieldShowsToastAndSendsNothing() {
        login(USER.replace("\"UID\":\"u1\",", ""));
        pay();
        await(() -> game.getString(R.string.request_data_game_user_id).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(orders.isEmpty());
    }

    /** A purchase owned but unknown to this install ends the flow with code 7 and is verified against the new order. */
    @Test
    public void alreadyOwnedItemIsVerifiedAgain() {
        unverified();
        SharedPreferencesUtil.putString(SKU, "");
        pay();
        assertEquals("2 0 success", awaitResult("2 0"));
        assertTrue(orders.get(orders.keySet().stream().max(String::compareTo).get()).has("verified"));
        await(() -> owned().isEmpty());
    }

    /** After a login, a stored purchase that was not verified is verified and consumed. */
    @Test
    public void storedUnverifiedPurchaseIsVerifiedAfterLogin() {
        String ser = unverified();
        EasySDKHelper.getInstance().Login();
        await(() -> orders.get(ser).has("verified") && owned().isEmpty());
    }

    /** Pay type 2 above the level limit opens the pay view with the order data; ClosePayView closes it. */
    @Test
    public void webPayViewOpensWithOrderDataAndClosePayViewClosesIt() throws Exception {
        WebView web = payView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("http://127.0.0.1:18080/pay/view?data="));
        String data = new String(Base64.decode(url.substring(url.indexOf('=') + 1, url.indexOf("&r=")), Base64.DEFAULT));
        assertTrue(data.contains("\"productID\":\"" + SKU + "\""));
        Dialog view = ShadowDialog.getLatestDialog();
        js(web, "ClosePayView");
        assertFalse(view.isShowing());
        assertTrue(orders.isEmpty());
    }

    /** CallOriginalPay closes the pay view and goes on to order/submit and the billing flow. */
    @Test
    public void callOriginalPaySubmitsTheOrderAndStartsBilling() throws Exception {
        js(payView(), "CallOriginalPay");
        await(XckPayTest::purchaseFailed);
        assertEquals(1, orders.values().iterator().next().get("pay_style").getAsInt());
    }

    /** A return URL with the amount ends in Pay 0 with the revenue event. */
    @Test
    public void returnUrlWithAmountEndsInSuccess() {
        WebView web = payView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/pay/return?amount=2.5"));
        assertEquals("2 0 success", awaitResult("2 0"));
        assertTrue(UMGameAgent.events.contains("pay 2.5 1.0 21"));
    }

    /** A return URL with an OrderId asks order/price for the price, then ends in Pay 0. */
    @Test
    public void returnUrlWithOrderIdGetsThePriceAndEndsInSuccess() {
        JsonObject order = new JsonObject();
        order.addProperty("product_price", 2.5);
        orders.put("W1", order);
        WebView web = payView();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/pay/return?OrderId=W1");
        assertEquals("2 0 success", awaitResult("2 0"));
        assertTrue(UMGameAgent.events.contains("pay 2.5 1.0 22"));
    }

    /** cleanListener drops the billing listeners; endConnection ends and drops the billing client. */
    @Test
    public void cleanListenerAndEndConnectionReleaseTheBillingClient() throws Exception {
        loginAsGuest();
        PayUtil.getInstance().cleanListener();
        for (String l : new String[]{"PurchaseFinished", "QueryFinished", "StartSetupFinished", "ConsumeResponse"}) {
            assertNull(billing("mOn" + l + "Listener"));
        }
        PayUtil.getInstance().init(game);
        assertNotNull(billing("mBillingClient"));
        PayUtil.getInstance().endConnection();
        assertNull(billing("mBillingClient"));
    }

    /** Verify codes 20401 (already verified) and 20404 (unknown order) both consume the purchase. */
    @Test
    public void alreadyVerifiedAndUnknownOrdersConsumeThePurchase() {
        login(USER);
        orders.get(paidOrder()).addProperty("verified", "earlier");
        await(() -> "order already verified".equals(ShadowToast.getTextOfLatestToast()) && owned().isEmpty());
        orders.remove(paidOrder());
        await(() -> "unknown order".equals(ShadowToast.getTextOfLatestToast()) && owned().isEmpty());
        assertEquals("", SharedPreferencesUtil.getString(SKU, "x"));
    }
}
