/*
 * Drives GooglePayManager against the local BillingClient under Robolectric. Each test starts from
 * init on the manager returned by GooglePayManager.get(), with a listener that puts paid products
 * in paid and consume and fail messages in events. The local BillingClient calls back before each
 * call returns, so every result can be asserted on the very next line. restoreService turns the
 * client's static service flag back on after each test.
 */
package com.dravelor.paylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
    /**
     * Filled by the listener set in setUp, in the order the callbacks arrive. JUnit builds a new
     * test instance for each method, so the lists start empty every time.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Product> paid = new ArrayList<>();
    private GooglePayManager payManager;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        payManager = GooglePayManager.get().init(RuntimeEnvironment.getApplication());
        payManager.setOnPayListener(new OnPayListener() {
            @Override
            public void onPurchasesFinished(ArrayList<Product> purchaseList) {
                paid.addAll(purchaseList);
            }

            @Override
            public void onConsumeFinished(String productToken) {
                events.add("consumed " + productToken);
            }

            @Override
            public void onFail(String onFail) {
                events.add("fail " + onFail);
            }
        });
    }

    @After
    public void restoreService() {
        // serviceAvailable is static in BillingClient. A test that switches it off would otherwise
        // leave it off for every test that runs after it.
        BillingClient.setServiceAvailable(true);
    }

    @Test
    public void buyQueryAndConsume() {
        List<String> details = new ArrayList<>();
        // The local client builds one detail per requested id, in list order. So the second entry
        // names the second id, 2_0_gold_5000.
        payManager.queryProductDetail(new ArrayList<>(Arrays.asList("2_0_gem_600", "2_0_gold_5000")), details::addAll);
        assertEquals(2, details.size());
        assertTrue(details.get(1), details.get(1).contains("2_0_gold_5000"));

        // Without payNext, the billing flow is answered USER_CANCELED and nothing is bought.
        BillingClient.payNext();
        payManager.buy(activity, "2_0_gem_600");
        assertEquals("2_0_gem_600", paid.get(0).id);
        String token = paid.get(0).token;
        // A bought product stays owned until it is consumed, so queryPurchases still lists it
        // under the same token.
        assertEquals(token, ownedPurchases().get(0).token);

        payManager.consumeAsync(token);
        assertEquals(Collections.singletonList("consumed " + token), events);
        // Consuming the token removes the purchase from the client's owned list, so a new query
        // finds nothing.
        assertEquals(0, ownedPurchases().size());
    }

    @Test
    public void unpaidBuyAndFailedConnectionReachOnFail() {
        // No payNext here, so the flow is cancelled and onFail receives the USER_CANCELED code, 1,
        // rather than a product.
        payManager.buy(activity, "2_0_gem_600");
        assertEquals(0, paid.size());

        // With the service off, isReady is false and startConnection reports BILLING_UNAVAILABLE.
        // The test expects onFail to hear of the failed connection and the query callback never to
        // run.
        BillingClient.setServiceAvailable(false);
        List<List<Product>> answers = new ArrayList<>();
        payManager.queryPurchases(answers::add);
        assertEquals(0, answers.size());
        assertEquals(Arrays.asList("fail " + BillingClient.BillingResponse.USER_CANCELED, "fail connected fial"), events);
    }

    private List<Product> ownedPurchases() {
        List<Product> owned = new ArrayList<>();
        payManager.queryPurchases(owned::addAll);
        return owned;
    }
}
