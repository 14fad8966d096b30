/*
 * Runs Google Play purchases and has the game server deliver them. init opens the "info"
 * preferences, registers a purchase listener once, consumes any owned purchases and retries a
 * stored undelivered order. pay refuses a new purchase while an undelivered order is stored, maps
 * the buy type to a product key, records the order id and listener, then starts the purchase; on
 * completion the products are consumed and notiServer asks the server to deliver. A server reply
 * clears the stored order, a failure stores it. payListener is a single slot, invoked at most once
 * per outcome and then cleared, and init must run before pay.
 */
package www.xdsw.Aoe;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dravelor.paylib.GooglePayManager;
import com.dravelor.paylib.OnPayListener;
import com.dravelor.paylib.Product;
import com.dravelor.paylib.QueryProducListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayUtil {
    private static final String TAG = "PayUtil";
    /**
     * Built lazily: types 1 to 4 map to gold products and 21 to 24 to gem products; any other type
     * yields null, which pay reports as "type error".
     */
    private Map<Integer, String> payKeys;
    private GooglePayManager payManager;
    /**
     * Set while a retry request for the stored order is in flight so repeated checks don't send
     * duplicate requests; both notiServer callbacks reset it.
     */
    private boolean isChecking = false;
    private PayListener payListener;
    /** 订单号 */
    private String orderId;
    /** 本地持久化 */
    private SharedPreferences preferences;

    /**
     * 获取支付key
     */
    private String getPayKey(int type) {
        if (payKeys == null) {
            payKeys = new HashMap<>();

            payKeys.put(1, "2_0_gold_85000");
            payKeys.put(2, "2_0_gold_50000");
            payKeys.put(3, "2_0_gold_10000");
            payKeys.put(4, "2_0_gold_5000");

            payKeys.put(21, "2_0_gem_10000");
            payKeys.put(22, "2_0_gem_5500");
            payKeys.put(23, "2_0_gem_1500");
            payKeys.put(24, "2_0_gem_600");
        }

        return payKeys.get(type);
    }

    /**
     * 初始化付款环境
     */
    public void init(Context context) {
        // The "order" key holds at most one undelivered order id; an empty string means none is
        // pending.
        preferences = context.getApplicationContext().getSharedPreferences("info", Context.MODE_PRIVATE);

        // 支付
        if (payManager == null) {
            // Only the first init registers the listener; later calls reuse the manager and just
            // re-run the query and retry.
            payManager = GooglePayManager.get().init(context);
            payManager.setOnPayListener(new OnPayListener() {
                @Override
                public void onPurchasesFinished(ArrayList<Product> products) {
                    // The order id sent to the server is the field set by the latest pay call, so
                    // only one purchase can be tracked at a time.
                    if (products != null && !products.isEmpty()) {
                        Log.i(TAG, "onConsumeFinished>>>>>>>>>data:" + products);

                        // 消耗
                        for (Product product : products) {
                            if (product.token != null) {
                                GooglePayManager.get().consumeAsync(product.token);
                            }
                        }

                        // 通知服务器
                        notiServer(orderId, products.get(0).signedData, products.get(0).signature);
                    } else {
                        // An empty result counts as a failure and clears the listener slot so a
                        // later outcome cannot report twice.
                        if (payListener != null) {
                            payListener.onResult(false, "Product is empty");
                        }

                        payListener = null;
                    }
                }

                @Override
                public void onConsumeFinished(String token) {
                    Log.i(TAG, "onConsumeFinished>>>>>>>>>token:" + token);
                }

                @Override
                public void onFail(String err) {
                    Log.i(TAG, "onFail>>>>>>>>>err:" + err);

                    if (payListener != null) {
                        payListener.onResult(false, err);
                    }
                    payListener = null;
                }
            });
        }

        // 查询
        queryPurchase();

        // 获取没有通知的单子
        checkNetworkFailNotGiven();
    }

    /**
     * 查询
     */
    private void queryPurchase() {
        // Consumes every owned purchase that has a token; the list is only logged, and no server
        // notice is sent for these.
        payManager.queryPurchases(new QueryProducListener() {
            @Override
            public void onProducList(List<Product> productList) {
                Log.i(TAG, "queryPurchases>>>>>>>>>data:" + productList);

                if (productList != null && !productList.isEmpty()) {
                    for (Product product : productList) {
                        if (product.token != null) {
                            GooglePayManager.get().consumeAsync(product.token);
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取没有通知的单子
     */
    private boolean checkNetworkFailNotGiven() {
        // Returns true whenever an order is stored, even while its retry is already running, so
        // pay stays blocked until the server answers.
        String notGivenOrderId = preferences.getString("order", "");
        if (!TextUtils.isEmpty(notGivenOrderId)) {
            if (!isChecking) {
                isChecking = true;

                // 去游戏服检测
                notiServer(notGivenOrderId, "", "");
            }

            return true;
        }

        return false;
    }

    /**
     * 支付过程，外部接口
     */
    public void pay(Activity activity, int type, String oId, PayListener listener) {
        // The caller's listener is attached to the pending retry, so it receives the retry's
        // outcome while no new purchase is started.
        if (checkNetworkFailNotGiven()) {
            this.payListener = listener;

            Toast.makeText(activity, "You currently have undelivered goods, waiting...", Toast.LENGTH_SHORT).show();

            return;
        }

        queryPurchase();

        // 获取key
        String payKey = getPayKey(type);
        if (TextUtils.isEmpty(payKey)) {
            if (listener != null) {
                listener.onResult(false, "type error");
            }
            return;
        }

        // Set before the purchase starts because the purchase callback reads this field to name
        // the order sent to the server.
        orderId = oId;

        // 回调
        payListener = listener;

        // 支付
        payManager.buy(activity, payKey);
    }

    /**
     * 向游戏服发送奖励请求
     */
    private void notiServer(final String orderId, final String data, final String signature) {
        // The request carries only the order id; the server's reply text is logged but never
        // inspected.
        String orderStr = "http://game.example/aoenew20/shop/google/buy.php?orderid=" + orderId;

        HttpUtil.get().getRequest(orderStr, new HttpUtil.OnRequestBack() {
            @Override
            public void onBack(String result) {
                Log.i(TAG, "notiServer>>>>onBack>>>>>result:" + result);

                // Any reply reaches onBack and is treated as delivered.
                if (payListener != null) {
                    payListener.onResult(true, "success");
                }

                // 发放奖励之后就要清理
                String notGivenOrderId = preferences.getString("order", "");
                if (!TextUtils.isEmpty(notGivenOrderId)) {
                    // Only a stored id equal to this order is cleared, so a reply for a different
                    // order leaves the pending one in place.
                    if (notGivenOrderId.equals(orderId)) {
                        preferences.edit().putString("order", "").commit();
                    }
                }

                payListener = null;
                isChecking = false;
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "notiServer>>>>onFail>>>>>msg:" + msg);

                if (payListener != null) {
                    payListener.onResult(false, msg);
                }

                // 已经支付没有发放奖励需要持久化
                preferences.edit().putString("order", orderId).commit();
                payListener = null;
                isChecking = false;
            }
        });
    }

    /**
     * success is true with "success" after a server reply, otherwise false with the failure
     * message.
     */
    public interface PayListener {
        void onResult(boolean success, String msg);
    }
}
