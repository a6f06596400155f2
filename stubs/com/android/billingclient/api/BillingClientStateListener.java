// Stand-in for the Google Play Billing library's BillingClientStateListener: the setup answer.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
