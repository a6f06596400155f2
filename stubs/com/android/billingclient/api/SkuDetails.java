// Stand-in for the Google Play Billing library's SkuDetails: the details of one product, made
// from its id and type.
package com.android.billingclient.api;

public class SkuDetails {
    String sku;
    String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
