// Stand-in for the Google Play Billing library's BillingClient. It answers as Play does for a user
// who pays nothing: setup succeeds, product details are made from the ids asked for, a purchase
// flow ends USER_CANCELED and nothing is owned. Only a test's own call to setNextPurchasePaid(true)
// makes the next purchase flow end paid; that purchase stays owned until consumed, and a flow for
// an owned product ends ITEM_ALREADY_OWNED. Every answer arrives on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    // owned purchases by product id; like Play's, they outlive a client's connection
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static boolean nextPurchasePaid;

    private final Handler handler;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    /** Test hook: the next purchase flow ends paid (OK with a new owned purchase). */
    public static void setNextPurchasePaid(boolean paid) {
        nextPurchasePaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skusList) {
            list.add(new SkuDetails(sku, params.type));
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /** Ends the flow for the product of params.skuDetails; the answer goes to the PurchasesUpdatedListener. */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.sku;
        int code;
        Purchase purchase = null;
        if (owned.containsKey(sku)) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (nextPurchasePaid) {
            nextPurchasePaid = false;
            purchase = new Purchase(sku, params.obfuscatedAccountId);
            owned.put(sku, purchase);
            code = BillingResponseCode.OK;
        } else {
            code = BillingResponseCode.USER_CANCELED;
        }
        BillingResult result = new BillingResult(code);
        List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        handler.post(() -> listener.onPurchasesUpdated(result, purchases));
    }

    /** The owned purchases (only in-app products exist here), an empty list when none. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned.values()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.purchaseToken;
        boolean consumed = owned.values().removeIf(purchase -> purchase.getPurchaseToken().equals(token));
        BillingResult result = new BillingResult(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        handler.post(() -> consumeListener.onConsumeResponse(result, token));
    }

    /** Closes the connection: answers still pending are dropped. */
    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }
}
