/*
 * Holds one BillingClient and one listener of each kind in static fields, so every caller shares
 * them and the last listener set wins. build must run first: it creates the client with the
 * purchase-update listener and connects it. A purchase then goes through these steps: query the
 * details, launch the flow with them, receive the purchases, and consume by token. Each step
 * answers through its own listener. endConnection drops the client, so the next build makes a new
 * one.
 */
package com.lantetia.tirisfirebasesdk.module.pay.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;

import java.util.Collections;
import java.util.List;

/**
 * Wraps the Play BillingClient. Results reach the listeners set here on the main thread; a
 * listener that is not set (or dropped by cleanListener) is skipped.
 */
public class GoogleBillingUtil {
    /**
     * Static, so the client and listeners outlive any caller and are shared by all.
     */
    private static GoogleBillingUtil mGoogleBillingUtil;
    private static BillingClient mBillingClient;
    private static OnPurchaseFinishedListener mOnPurchaseFinishedListener;
    private static OnQueryFinishedListener mOnQueryFinishedListener;
    private static OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    private static OnConsumeResponseListener mOnConsumeResponseListener;

    private GoogleBillingUtil() {
    }

    public static GoogleBillingUtil getInstance() {
        if (mGoogleBillingUtil == null) {
            synchronized (GoogleBillingUtil.class) {
                if (mGoogleBillingUtil == null) {
                    mGoogleBillingUtil = new GoogleBillingUtil();
                }
            }
        }
        return mGoogleBillingUtil;
    }

    /**
     * Each setter returns this, so listeners can be chained before build.
     */
    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        mOnPurchaseFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        mOnQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        mOnStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnConsumeResponseListener(OnConsumeResponseListener listener) {
        mOnConsumeResponseListener = listener;
        return this;
    }

    /**
     * Creates the billing client once and connects it; setup is reported to the setup listener.
     */
    public GoogleBillingUtil build(Context context) {
        // The client is made only on the first build after startup or after endConnection; later
        // builds reuse it and reconnect.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).build();
        }
        mBillingClient.startConnection(billingResult -> {
            GCLogger.debug("onBillingSetupFinished " + billingResult.getResponseCode());
            if (mOnStartSetupFinishedListener == null) return;
            // OK reports success; any other code goes to onSetupFail with that code.
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                mOnStartSetupFinishedListener.onSetupSuccess();
            } else {
                mOnStartSetupFinishedListener.onSetupFail(billingResult.getResponseCode());
            }
        });
        return this;
    }

    /**
     * Receives the result of every billing flow launched from this client. A non-OK code, such as
     * a user cancel, goes to onPurchaseFail with the code; OK with no purchase list goes to
     * onPurchaseError.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        if (mOnPurchaseFinishedListener == null) return;
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            mOnPurchaseFinishedListener.onPurchaseFail(billingResult.getResponseCode());
        } else if (purchases == null) {
            mOnPurchaseFinishedListener.onPurchaseError();
        } else {
            mOnPurchaseFinishedListener.onPurchaseSuccess(purchases);
        }
    };

    /**
     * Asks for the details of the order's product; they reach onQuerySuccess("inapp", details).
     */
    public void queryInventoryInApp(RequestPayData requestPayData) {
        // Queries a single product, the order's productID, as an in-app item.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(requestPayData.productID))
                .setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            if (mOnQueryFinishedListener == null) return;
            // Mapped like purchases: a non-OK code goes to onQueryFail, and OK without a list goes
            // to onQueryError.
            if (billingResult.getResponseCode() != BillingResponseCode.OK) {
                mOnQueryFinishedListener.onQueryFail(billingResult.getResponseCode());
            } else if (skuDetailsList == null) {
                mOnQueryFinishedListener.onQueryError();
            } else {
                mOnQueryFinishedListener.onQuerySuccess(BillingClient.SkuType.INAPP, skuDetailsList);
            }
        });
    }

    /**
     * Starts the purchase flow; orderSer goes along as the obfuscated account id. The result
     * reaches the purchase listener.
     */
    public void purchaseInApp(Activity activity, String orderSer, SkuDetails skuDetails) {
        // skuDetails must come from a query on this client. Play returns orderSer on the resulting
        // Purchase's account identifiers.
        mBillingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).setObfuscatedAccountId(orderSer).build());
    }

    public void purchaseSubs(Activity activity, String orderSer, SkuDetails skuDetails) {
        purchaseInApp(activity, orderSer, skuDetails);
    }

    /**
     * The in-app purchases the user owns (bought and not yet consumed), empty when none. The flag
     * is kept for the callers; every owned purchase is returned.
     */
    public List<Purchase> queryPurchasesInApp(boolean isQuery) {
        // Answers synchronously from the client, so build must have created it.
        return mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    public void consumeAsync(String purchaseToken) {
        // Consuming a one-time product lets it be bought again; the listener receives the token
        // Play echoes back.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                (billingResult, token) -> {
                    if (mOnConsumeResponseListener == null) return;
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        mOnConsumeResponseListener.onConsumeSuccess(token);
                    } else {
                        mOnConsumeResponseListener.onConsumeFail(billingResult.getResponseCode());
                    }
                });
    }

    /**
     * Results that arrive afterwards are dropped until listeners are set again; the client itself
     * is kept.
     */
    public static void cleanListener() {
        mOnPurchaseFinishedListener = null;
        mOnQueryFinishedListener = null;
        mOnStartSetupFinishedListener = null;
        mOnConsumeResponseListener = null;
    }

    /**
     * After this, query, purchase and consume need a new build, since the client field is null.
     */
    public static void endConnection() {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Purchase outcome: the purchases, a failing response code, or OK with no list.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseFail(int responseCode);

        void onPurchaseError();
    }

    /**
     * Query outcome, with the item type passed along on success.
     */
    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> list);

        void onQueryFail(int responseCode);

        void onQueryError();
    }

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    /**
     * Consume outcome: the consumed token, or the failing code.
     */
    public interface OnConsumeResponseListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode);
    }
}
