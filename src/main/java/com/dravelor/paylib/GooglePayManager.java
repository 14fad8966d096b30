/*
 * Wraps one Play Billing client for one-time in-app products. init builds the client; buy,
 * consumeAsync, queryPurchases and queryProductDetail each put their work in a Runnable that
 * executeServiceRequest runs at once when the client is ready, or after a successful connection.
 * Purchase and consume results arrive on the two listeners built in the constructor and go on to
 * the one shared OnPayListener, as do connection failures. Purchases become Product objects before
 * callers see them. init must run before any other method, because every request dereferences the
 * client.
 */
package com.dravelor.paylib;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GooglePayManager {


    /**
     * Created on the first get() call and shared by all callers, so the billing client and the pay
     * listener are shared too.
     */
    private static GooglePayManager instance;

    /**
     * Receives the result of every consumeAsync call made through this manager.
     */
    private ConsumeResponseListener consumeResponseListener;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private GooglePayManager(){
        consumeResponseListener=new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@BillingClient.BillingResponse int responseCode, String purchaseToken) {
                // The response code is only logged; the token is passed on whatever the code is,
                // so onConsumeFinished fires for failed consumes as well.
                log("======消耗商品回调====responseCode:"+responseCode+"; purchaseToken:"+purchaseToken );
                if(payListener!=null){
                    payListener.onConsumeFinished(purchaseToken);
                }
            }
        };

        purchasesUpdatedListener=new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
                log("======接收到购买回调====responseCode:"+responseCode+"; purchases:"+purchases );
                // Three outcomes: OK with purchases yields products, OK with a null or empty list
                // yields onFail("Purchase is empty"), and any other code yields onFail with that
                // code.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    if (purchases != null && !purchases.isEmpty()) {
                        ArrayList<Product> purchaseList=new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            // Each Purchase maps to a Product of sku, token, original JSON and
                            // signature, in the order VerifyUtil.verifyValidSignature needs the
                            // last two.
                            purchaseList.add(new Product(purchase.getSku(),purchase.getPurchaseToken(),purchase.getOriginalJson(),purchase.getSignature()));
                        }
                        if(payListener!=null){
                            payListener.onPurchasesFinished(purchaseList);
                        }
                    }else {
                        if(payListener!=null){
                            payListener.onFail("Purchase is empty");
                        }
                    }
                } else {
                    if(payListener!=null){
                        // The code is sent as its decimal text, so response code 1 reaches the
                        // listener as "1".
                        payListener.onFail(responseCode+"");
                    }
                }
            }
        };
    }

    /**
     * Checks the field again inside the lock, so two threads racing on the first call still share
     * one instance.
     */
    public static GooglePayManager get(){
        if(instance==null){
            synchronized (GooglePayManager.class){
                if(instance==null){
                    instance=new GooglePayManager();
                }
            }
        }
        return instance;
    }

    private BillingClient mBillingClient;
    private final String TAG="GooglePayManager";

    /**
     * Only the first call builds the client, and later contexts are ignored. Using the application
     * context keeps a passed Activity from being held by the singleton. Returns this, so
     * get().init(ctx).buy(...) can be chained.
     */
    public GooglePayManager init(Context context){
        if(mBillingClient==null){
            mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(purchasesUpdatedListener)
                    .build();
        }
        return this;
    }
    /**
     * One listener for the whole app; setOnPayListener replaces it, and null is allowed because
     * every use checks it.
     */
    private OnPayListener payListener;
    public void setOnPayListener(OnPayListener payListener){
        this.payListener=payListener;
    }
    /**
     * Always buys the INAPP type; the outcome arrives later through purchasesUpdatedListener, not
     * as a return value.
     */
    public void buy(final Activity activity, final String skuId){
        purchase(activity,skuId, BillingClient.SkuType.INAPP);
    }
    /**
     * Takes the token of an owned purchase, as held in Product.token.
     */
    public void consumeAsync(final String productToken){
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(productToken,consumeResponseListener);
            }
        });
    }
    /**
     * The listener must not be null, because querySkuDetailsAsync calls it without a check.
     */
    public void queryProductDetail(final ArrayList<String> productIds, final ProducDetailsListener listener){
        querySkuDetailsAsync(productIds,BillingClient.SkuType.INAPP,listener);
    }
    private void purchase(final Activity activity, final String skuId, final String skuType){

        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                log(">>>>purchase>>>>>skuType:"+skuType+"; skuId:"+skuId );
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(skuId)
                        .setType(skuType)
                        .build();
                // The returned code is ignored; the user's outcome comes back only through
                // onPurchasesUpdated.
                mBillingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }
    /**
     * A null list means the query failed, while an empty list means the query worked and nothing
     * is owned. If the connection fails, this listener is never called and only payListener hears
     * of it.
     */
    public void queryPurchases(final QueryProducListener listener){
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // A synchronous call made on whatever thread reaches this point, either the
                // caller's or the connection callback's.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if(purchasesResult!=null&&purchasesResult.getResponseCode()==BillingClient.BillingResponse.OK){
                    List<Purchase> purchases = purchasesResult.getPurchasesList();
                    ArrayList<Product> purchaseList=new ArrayList<>();
                    if(purchases!=null&&!purchases.isEmpty()){
                        for (Purchase purchase : purchases) {
                            purchaseList.add(new Product(purchase.getSku(),purchase.getPurchaseToken(),purchase.getOriginalJson(),purchase.getSignature()));
                        }
                    }
                    if(listener!=null){
                        listener.onProducList(purchaseList);
                    }
                }else {
                    if(listener!=null){
                        listener.onProducList(null);
                    }
                }
            }
        });


    }
    /**
     * A failed setup or a later disconnect goes to payListener.onFail, and the pending runnable is
     * dropped, not retried.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                log("连接服务完成==========Response code："+billingResponseCode);
                // The queued request runs only after a successful setup, so requests made before
                // connecting wait for it here.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    if(executeOnSuccess!=null){
                        executeOnSuccess.run();
                    }
                }else {
                    if(payListener!=null){
                        payListener.onFail("connected fial");
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Also fires after a connection that once worked, so a lost connection reports a
                // failure as well.
                log("连接务器失败");
                if(payListener!=null){
                    payListener.onFail("connected fial");
                }
            }
        });

    }


    private void querySkuDetailsAsync(final ArrayList<String> productIds, final String skuType, final ProducDetailsListener listener){
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(productIds).setType(skuType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                // The response code is not checked, so a failed query reaches the
                                // listener as an empty list.
                                log("======查询购买产品详情====responseCode:"+responseCode+"; skuDetailsList:"+skuDetailsList );
                                List<String> list=new ArrayList<>();
                                // the list is null when the query fails
                                if (skuDetailsList != null) {
                                    for (SkuDetails details:skuDetailsList){
                                        // Callers get each SkuDetails as its toString text, not as
                                        // parsed fields.
                                        list.add(details.toString());
                                    }
                                }
                                listener.onProducDetails(list);
                            }
                        });
            }
        });
    }

    /**
     * Connects only when the client is not ready. Each not-ready call starts its own connection
     * attempt carrying its own runnable.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient.isReady()) {
            runnable.run();
        } else {
            startServiceConnection(runnable);
        }
    }

    private void log(String content){
        Log.i(TAG, ">>>>>>>>>>"+ content);
    }
}
