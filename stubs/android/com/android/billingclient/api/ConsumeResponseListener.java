/* Stand-in for Google Play Billing (com.android.billingclient.api, not served here): see BillingClient. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
