/*
 * Runs the game's screens under Robolectric against a local HTTP server started for each test.
 * UpdateActivity checks permissions and starts MainActivity. MainActivity's engine calls are
 * recorded by ShadowMainActivity, and paid orders must reach GameServer. The http.proxy properties
 * send this JVM's HTTP requests for the game host to that server, so pointing them at a closed
 * port makes the server unreachable. waitFor lets background HTTP answers, and the main-thread
 * work they post, finish before anything is asserted.
 */
package www.xdsw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.dravelor.paylib.GooglePayManager;
import com.dravelor.paylib.Product;

import gameserver.GameServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.ShadowMainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import www.xdsw.Aoe.HttpUtil;
import www.xdsw.Aoe.MainActivity;
import www.xdsw.Aoe.PayUtil;
import www.xdsw.Aoe.UpdateActivity;
import www.xdsw.TheLastKingdom.R;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * With all three granted, UpdateActivity goes straight on.
     * launchScreenAsksForMissingPermissions grants only the last one, which forces a permission
     * request.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private GameServer server;

    @Before
    public void startGameServer() throws IOException {
        // The engine record is static and Robolectric does not clear it, so each test empties it
        // first.
        ShadowMainActivity.reset();
        // Port 0 lets the system pick a free port, which server.port() reads back.
        server = new GameServer(0);
        // Makes the local server the HTTP proxy, so a request for any host, the game's included,
        // arrives there.
        pointGameServerAt(server.port());
    }

    @After
    public void stopGameServer() {
        server.stop();
    }

    @Test
    public void launchScreenWithAllPermissionsGoesToTheGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        UpdateActivity launcher = Robolectric.buildActivity(UpdateActivity.class).setup().get();

        assertEquals("Checking new update version...",
                ((TextView) launcher.findViewById(R.id.textView1)).getText().toString());
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.INVISIBLE, launcher.findViewById(R.id.progressBar2).getVisibility());
        assertKeepsScreenOn(launcher);
        // Advancing the main looper by one second runs the launcher's pending work, which starts
        // MainActivity and finishes the launcher.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertStarts(launcher, MainActivity.class);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launchScreenAsksForMissingPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UpdateActivity launcher = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        // 2121 is the request code of the permission request; the results fed back below must
        // carry the same code.
        assertEquals(2121, request.requestCode);

        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // One denial out of three sends the user to this app's system settings page, which is
        // addressed by a package: URI.
        launcher.onRequestPermissionsResult(2121, PERMISSIONS, new int[]{granted, denied, granted});
        Intent details = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + launcher.getPackageName(), details.getDataString());

        // Once every permission is granted, the launcher goes on to the game.
        launcher.onRequestPermissionsResult(2121, PERMISSIONS, new int[]{granted, granted, granted});
        assertStarts(launcher, MainActivity.class);
    }

    @Test
    public void gameScreenTellsTheEngineThenSettlesBilling() {
        // An order left undelivered from an earlier run. Starting the game must send it to the
        // server and then clear it.
        preferences().edit().putString("order", "undelivered-order").commit();
        // With a null listener the purchase below is neither consumed nor reported, so it stays
        // owned for MainActivity to settle.
        GooglePayManager.get().init(RuntimeEnvironment.getApplication()).setOnPayListener(null);
        BillingClient.payNext();
        // payNext makes this buy paid. The null activity is fine because the local BillingClient
        // never uses it.
        GooglePayManager.get().buy(null, "2_0_gold_5000");
        assertEquals(1, ownedPurchases().size());

        MainActivity game = startGame();
        String told = ShadowMainActivity.told().toString();
        // Entries that end in "(" or ", " check only how a call begins, leaving its remaining
        // arguments unchecked. 320.0 and 470.0 match Robolectric's default 320 by 470 screen.
        for (String call : new String[]{"SetLocale(en, US)", "SetQuDaoCode(4)", "SetUUID(", "SetUUID1(", "SetUUID2(",
                "SetBuy3BtnShow(0)", "SetPriceType(0)", "SetScreenSize(320.0, 470.0, "}) {
            assertTrue(call + " in " + told, told.contains(call));
        }
        assertKeepsScreenOn(game);
        // Starting the game consumed the purchase that was left owned above.
        assertEquals(0, ownedPurchases().size());
        // The resend runs over HTTP off the main thread, so the test waits until the stored order
        // is cleared.
        waitFor(() -> preferences().getString("order", "").isEmpty());
        assertEquals(Collections.singletonList("undelivered-order"), server.orders());
    }

    @Test
    public void paidPurchaseIsConsumedAndDelivered() {
        startGame();
        BillingClient.payNext();
        // payNext makes this Buy paid. The item number 21 then appears in the order id that the
        // server receives.
        MainActivity.Buy(21, 0);
        ShadowLooper.idleMainLooper();
        // The dialog stays open while the order is being delivered.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Delivery ends by closing the dialog. Success is the last thing the engine is told.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("SetCommandType(1)", lastTold());
        assertEquals(1, server.orders().size());
        // An order id is any 15 characters, then __21__, then the player id from GetID, for
        // example fifteen characters followed by __21__10086.
        assertTrue(server.orders().get(0), server.orders().get(0).matches(".{15}__21__" + ShadowMainActivity.PLAYER_ID));
        assertEquals(0, ownedPurchases().size());
    }

    @Test
    public void unpaidOrUnknownPurchaseFails() {
        MainActivity game = startGame();
        // No payNext, so the billing flow is cancelled. The engine hears failure and no delivery
        // dialog is left open.
        MainActivity.Buy(1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("SetCommandType(-1)", lastTold());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AtomicReference<String> result = new AtomicReference<>();
        PayUtil payUtil = new PayUtil();
        payUtil.init(game);
        // The result is read right after pay returns, so this failure is reported through the
        // callback before pay returns.
        payUtil.pay(game, 5, "order", (success, msg) -> result.set(success + " " + msg));
        assertEquals("false type error", result.get());
        assertEquals(0, server.orders().size());
    }

    @Test
    public void undeliveredOrderIsKeptUntilTheServerIsReached() throws IOException {
        // Opening and closing a socket frees a port with nothing listening on it, so delivery
        // through it fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            pointGameServerAt(closed.getLocalPort());
        }
        startGame();
        BillingClient.payNext();
        MainActivity.Buy(2, 0);
        // A failed delivery tells the engine -1 but keeps the order in the preferences for a later
        // try.
        waitFor(() -> ShadowMainActivity.told().contains("SetCommandType(-1)"));
        String order = preferences().getString("order", "");
        // The stored id ends with the item number, 2, and the player id, just as a delivered one
        // would.
        assertTrue(order, order.endsWith("__2__" + ShadowMainActivity.PLAYER_ID));

        // With the server reachable again, the next Buy warns by toast about the stored order and
        // resends it. Only that stored order reaches the server.
        pointGameServerAt(server.port());
        MainActivity.Buy(3, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("You currently have undelivered goods, waiting...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> preferences().getString("order", "").isEmpty());
        assertEquals(Collections.singletonList(order), server.orders());
    }

    @Test
    public void engineHelpers() {
        MainActivity game = startGame();
        // The address is handed to the system in a VIEW intent.
        MainActivity.ShowHTMMessage("http://game.example/news");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://game.example/news", view.getDataString());

        // NotifyEvent(1, 0, "") ends by telling the engine a fixed UUID and then success, the last
        // two entries of the record.
        MainActivity.NotifyEvent(1, 0, "");
        List<String> told = ShadowMainActivity.told();
        assertEquals("SetUUID(demouser_facebook)", told.get(told.size() - 2));
        assertEquals("SetCommandType(1)", lastTold());

        // Reboot relaunches UpdateActivity with FLAG_ACTIVITY_CLEAR_TOP and kills the current
        // process. Robolectric records the kill instead of performing it.
        MainActivity.Reboot();
        Intent relaunch = assertStarts(game, UpdateActivity.class);
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void httpGetFailsOnAnotherCode() {
        AtomicReference<String> result = new AtomicReference<>();
        // The server has a handler only for the buy path, so this path gets a 404 and onFail
        // receives the status code as text.
        HttpUtil.get().getRequest("http://game.example/aoenew20/missing.php", new HttpUtil.OnRequestBack() {
            @Override
            public void onBack(String responseBody) {
                result.set("back " + responseBody);
            }

            @Override
            public void onFail(String error) {
                result.set("fail " + error);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("fail 404", result.get());
    }

    private static MainActivity startGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 200 ms of main-looper time lets MainActivity's posted start-up work run before the test
        // looks.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return game;
    }

    private static void pointGameServerAt(int port) {
        // The default proxy selector reads these properties on every new connection, so
        // re-pointing them mid-test affects later requests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static SharedPreferences preferences() {
        // The "info" file holds the undelivered order under the key "order"; an empty value means
        // nothing is pending.
        return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    private static List<Product> ownedPurchases() {
        List<Product> owned = new ArrayList<>();
        // The local BillingClient answers at once, so the list is already filled when this
        // returns.
        GooglePayManager.get().queryPurchases(owned::addAll);
        return owned;
    }

    private static String lastTold() {
        List<String> told = ShadowMainActivity.told();
        return told.get(told.size() - 1);
    }

    private static Intent assertStarts(Activity from, Class<?> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // The started intent names its target component, so the check compares class names.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void assertKeepsScreenOn(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** Lets the game server's answer come back and the main thread run what it posts. */
    private static void waitFor(BooleanSupplier done) {
        // At most 500 rounds, each of 10 ms looper time and a 10 ms sleep. That gives up after
        // about 10 seconds of real time, and the final assert then fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                // The real sleep gives the server and the HTTP threads time to run, since idling
                // the looper only advances Robolectric's clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
        // One last idle runs whatever the final answer posted to the main thread before the check.
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }
}
