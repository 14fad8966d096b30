/*
 * Stand-in for Google Play Billing (com.android.billingclient.api), which our registries don't serve: no Play
 * service, a local store with only the members that com.dravelor.paylib calls. It connects, answers every billing
 * flow unpaid unless a test's own call (payNext) lets one through, keeps the owned purchases and consumes them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private static boolean serviceAvailable = true;
    private static boolean paymentAllowed;

    private final PurchasesUpdatedListener listener;
    /**
     * Owned purchases live in this client object only, so a newly built client owns none. Play
     * keeps purchases for the account.
     */
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** A test's own call: the next billing flow is paid. */
    public static void payNext() {
        paymentAllowed = true;
    }

    /** A test's own call: the billing service can be reached, or not. */
    public static void setServiceAvailable(boolean available) {
        serviceAvailable = available;
    }

    public boolean isReady() {
        return ready && serviceAvailable;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = serviceAvailable;
        // Answers at once on the caller's thread and never calls onBillingServiceDisconnected.
        // Play answers only after binding its service.
        stateListener.onBillingSetupFinished(ready ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paymentAllowed) {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.USER_CANCELED;
        }
        paymentAllowed = false;
        Purchase purchase = new Purchase(params.getSku(), UUID.randomUUID().toString());
        owned.add(purchase);
        listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Ignores skuType and the service flag and always answers OK. Play answers
        // SERVICE_DISCONNECTED when it is not connected.
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
                return;
            }
        }
        consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getType()));
        }
        detailsListener.onSkuDetailsResponse(BillingResponse.OK, details);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
