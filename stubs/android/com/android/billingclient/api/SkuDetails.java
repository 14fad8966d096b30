/* Stand-in for Google Play Billing (com.android.billingclient.api, not served here): see BillingClient. */
package com.android.billingclient.api;

/**
 * Holds no price or title, unlike Play's.
 */
public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}";
    }
}
