/* Stand-in for Google Play Billing (com.android.billingclient.api, not served here): see BillingClient. */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;

    Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Holds only productId and purchaseToken. Play's JSON also carries fields such as orderId,
     * packageName and purchaseTime.
     */
    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    /** The stand-in holds no signing key: its purchases are unsigned. */
    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
