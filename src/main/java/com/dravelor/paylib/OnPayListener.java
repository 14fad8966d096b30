/*
 * Callback contract GooglePayManager uses to report finished purchases, consumed tokens and every
 * failure through one shared listener.
 */
package com.dravelor.paylib;

import java.util.ArrayList;

public interface OnPayListener {

    /***
     * 支付完成(完成元素) list 支付项
     * @param purchaseList
     */
    void onPurchasesFinished(ArrayList<Product> purchaseList);

    /***
     * 消耗商品完成（回传购买项token）
     * @param productToken
     */
    void onConsumeFinished(String productToken);


    /****
     * 支付失败
     * @param onFail
     */
    void onFail(String onFail);
}
