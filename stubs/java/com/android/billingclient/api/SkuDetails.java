// Stand-in for Play Billing 2.x SkuDetails (see BillingClient). Its getters are what the app's
// JSON serialization sends to the payment server.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }
}
