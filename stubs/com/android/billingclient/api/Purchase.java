// Stand-in for the Google Play Billing library's Purchase: one paid in-app product. originalJson
// holds "orderId", "productId", "purchaseToken" and "obfuscatedAccountId" (the SDK order id the
// flow was launched with); as there is no Play signing key, the signature is the Base64 SHA-256
// digest of originalJson's UTF-8 bytes.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Purchase {
    private String sku;
    private String purchaseToken;
    private String originalJson;
    private String signature;

    Purchase(String sku, String obfuscatedAccountId) {
        this.sku = sku;
        purchaseToken = UUID.randomUUID().toString();
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("orderId", "GPA." + System.currentTimeMillis());
        json.put("productId", sku);
        json.put("purchaseToken", purchaseToken);
        json.put("obfuscatedAccountId", obfuscatedAccountId);
        originalJson = new JSONObject(json).toString();
        try {
            signature = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(originalJson.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
