/*
 * Drives purchases through SdkManager.forwardGameEvent and onBridgeStop against the local
 * AccountServer and the BillingClient test hooks, with each listener callback recorded in calls as
 * a "kind message" string. The base class's @Before starts the server and SDK, then unpaid resets
 * the billing hooks, so by default every billing flow is cancelled. buy arms one answer for the
 * product query, forwards the event, runs the looper, arms one answer for the billing flow, and
 * waits for the first callback that is not an init. Tests compare these ordered callbacks, then
 * check the server's order record, the purchase's acknowledgement and the analytics events.
 */
package app.sdk;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import api.PayCreateRequest;
import api.PaySuccessRequest;
import callback.PayCreateCallback;
import callback.PaySuccessCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** forwardGameEvent purchases and onBridgeStop's pending ones, against the server stand-in. */
public class PurchaseTest extends SdkTestBase {
    /**
     * INIT is the entry calls gets when pay-create succeeds and the SDK calls onPaymentInit.
     */
    private static final String PRODUCT = "gem_099", INIT = "init Order created";

    @Before
    public void unpaid() {
        // payNext and failNext are static, so values left by an earlier test would otherwise
        // change this test's answers.
        BillingClient.payNext = false;
        BillingClient.failNext = null;
    }

    /** One purchase; the results, when given, replace the stand-in's product-query or billing-flow answer. */
    private List<String> buy(BillingResult queryResult, BillingResult flowResult) throws InterruptedException {
        // Cleared so the returned copy holds only this purchase's callbacks.
        calls.clear();
        // The product query is the first call to take failNext, so this must be armed before the
        // event is forwarded.
        BillingClient.failNext = queryResult;
        sdk().forwardGameEvent(PRODUCT, "s1", "r1", "payer");
        idle(); // connected and queried; pay-create is on its way
        // Armed only after the query has run, so the query cannot take it; if the query failed
        // there is no flow, and arming would leave an answer for the next call.
        if (queryResult == null) BillingClient.failNext = flowResult;
        // Pay-create and the flow answer arrive from a worker thread and posted tasks, so a single
        // idle is not enough.
        await(() -> calls.stream().anyMatch(c -> !c.startsWith("init")));
        return new ArrayList<>(calls);
    }

    @Test
    public void purchaseIsCancelledUnlessTheTestPays() throws Exception {
        // The registration stores a session; without one, pay-create is refused, as the next test
        // shows.
        register("payer", "pw");
        // payNext is false, so the flow answers code 1 and the game hears a cancellation after the
        // order was created.
        assertEquals(Arrays.asList(INIT, "fail User canceled the purchase"), buy(null, null));
        BillingClient.payNext = true;
        assertEquals(Arrays.asList(INIT, "completed Payment completed"), buy(null, null));
        // Index 0 is this purchase, because the cancelled flow added nothing to owned.
        Purchase purchase = BillingClient.owned.get(0);
        assertTrue(purchase.isAcknowledged());
        // The paid order is keyed 1001, and its receipt must be the purchase's original JSON.
        Object order = ((Map<?, ?>) field(server, "orders")).get(1001);
        assertEquals(true, field(order, "paid"));
        assertEquals(purchase.getOriginalJson(), field(order, "receipt"));
        // forwardGameEvent took product, server "s1" and role "r1" in that order, and the event
        // maps them to item_id, server_id and role_id.
        Bundle tracked = FirebaseAnalytics.logged.stream().filter(e -> e.first.equals("purchase")).findFirst().get().second;
        assertEquals("1001 gem_099 r1 s1", tracked.getString("orderId") + " " + tracked.getString("item_id") + " "
                + tracked.getString("role_id") + " " + tracked.getString("server_id"));
        assertEquals(0.99f, tracked.getFloat("value"), 0);
        assertEquals("fb_mobile_purchase", AppEventsLogger.logged.get(AppEventsLogger.logged.size() - 1).first);
    }

    @Test
    public void refusedPayCreateOrUnknownOrderFails() throws Exception {
        // With no session, pay-create fails before any init, so buy returns at the first callback.
        assertEquals(Arrays.asList("fail Invalid access token"), buy(null, null));
        BillingClient.owned.add(new Purchase(PRODUCT));
        // The stopping bridge finds the owned purchase, but the server has no order for it.
        sdk().onBridgeStop();
        await(() -> calls.size() > 1);
        // Index 1, because calls still holds the pay-create failure at index 0.
        assertEquals("fail Order not found", calls.get(1));
    }

    @Test
    public void payRepliesReachTheCallbacksWhateverTheirFields() throws Exception {
        // The requests' own callbacks feed calls here, so the server and the SDK listener play no
        // part.
        calls.clear();
        PayCreateRequest create = new PayCreateRequest(activity, PRODUCT, "r1", "s1", "payer");
        create.setCallback(new PayCreateCallback() {
            public void onSuccess(int orderId, String message) {
                calls.add("init " + message);
            }

            public void onError(String message) {
                calls.add("fail " + message);
            }
        });
        PaySuccessRequest success = new PaySuccessRequest(activity, 1000, PRODUCT, new Purchase(PRODUCT), "payer", "r1", "s1");
        success.setCallback(new PaySuccessCallback() {
            public void onSuccess(String message) {
                calls.add("completed " + message);
            }

            public void onError(String message) {
                calls.add("fail " + message);
            }
        });
        // Status 403 with code 0 sends both requests to onError with the reply's message, and
        // status 200 with code 1 sends PaySuccessRequest to onSuccess.
        JSONObject refused = new JSONObject("{\"status\":403,\"code\":0,\"message\":\"Refused\"}");
        create.onResponse("u", refused);
        success.onResponse("u", refused);
        success.onResponse("u", new JSONObject("{\"status\":200,\"code\":1,\"message\":\"Paid\"}"));
        assertEquals(Arrays.asList("fail Refused", "fail Refused", "completed Paid"), calls);
    }

    @Test
    public void bridgeStopReportsPendingPurchaseOnce() throws Exception {
        register("payer", "pw");
        // Nothing is owned yet, so stopping reports nothing.
        sdk().onBridgeStop();
        idle();
        assertTrue(calls.isEmpty());
        // This purchase is cancelled, so owned is still empty afterwards.
        buy(null, null);
        BillingClient.owned.add(new Purchase(PRODUCT)); // paid, not yet acknowledged
        BillingClient.failNext = new BillingResult(6, "Error"); // the acknowledge fails: nothing is reported
        calls.clear();
        sdk().onBridgeStop();
        idle();
        // The failed acknowledge leaves the purchase pending for the next stop.
        assertFalse(BillingClient.owned.get(0).isAcknowledged());
        assertTrue(calls.isEmpty());
        sdk().onBridgeStop();
        await(() -> !calls.isEmpty());
        // owned still lists the now acknowledged purchase; the sleep lets any worker-thread reply
        // land before the single-entry check.
        sdk().onBridgeStop();
        Thread.sleep(100);
        idle();
        assertEquals(Arrays.asList("completed Payment completed"), calls);
        assertTrue(BillingClient.owned.get(0).isAcknowledged());
    }

    @Test
    public void billingOutcomesReachTheGame() throws Exception {
        register("payer", "pw");
        // Code 0 is taken by launchBillingFlow as a failure answer, so it is posted with a null
        // purchase list.
        assertEquals(Arrays.asList(INIT, "fail Purchase list is null"), buy(null, new BillingResult(0, "")));
        assertEquals(Arrays.asList(INIT, "fail The user already owns this item"), buy(null, new BillingResult(7, "owned")));
        assertEquals(Arrays.asList(INIT, "fail Unknown error! An error occurred. Please try again later."),
                buy(null, new BillingResult(6, "Error")));
        // Code -1 leads to a second pay-create, hence two INITs; the repeated flow finds failNext
        // spent and payNext false, so it cancels.
        assertEquals(Arrays.asList(INIT, INIT, "fail User canceled the purchase"), buy(null, new BillingResult(-1, "disconnected")));
        for (int code : new int[] {3, 1, 12}) {
            // A failed product query stops the purchase before pay-create; for code 3 the entry is
            // "fail onSkuDetailsResponse: 3 no".
            assertEquals(Arrays.asList("fail onSkuDetailsResponse: " + code + " no"), buy(new BillingResult(code, "no"), null));
        }
    }
}
