package app.sdk;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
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
import z1.o_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 15 and 16: forwardGameEvent purchases and onBridgeStop's pending ones, against the server stand-in. */
public class PurchaseTest extends SdkTestBase {
    private static final String PRODUCT = "gem_099", INIT = "init Order created";

    @Before
    public void unpaid() {
        a_2.payNext = false;
        a_2.failNext = null;
    }

    /** One purchase; the results, when given, replace the stand-in's product-query or billing-flow answer. */
    private List<String> buy(d_2 queryResult, d_2 flowResult) throws InterruptedException {
        calls.clear();
        a_2.failNext = queryResult;
        sdk().forwardGameEvent(PRODUCT, "s1", "r1", "payer");
        idle(); // connected and queried; pay-create is on its way
        if (queryResult == null) a_2.failNext = flowResult;
        await(() -> calls.stream().anyMatch(c -> !c.startsWith("init")));
        return new ArrayList<>(calls);
    }

    @Test
    public void purchaseIsCancelledUnlessTheTestPays() throws Exception {
        register("payer", "pw");
        assertEquals(Arrays.asList(INIT, "fail User canceled the purchase"), buy(null, null));
        a_2.payNext = true;
        assertEquals(Arrays.asList(INIT, "completed Payment completed"), buy(null, null));
        Purchase purchase = a_2.owned.get(0);
        assertTrue(purchase.e());
        Object order = ((Map<?, ?>) field(server, "orders")).get(1001);
        assertEquals(true, field(order, "paid"));
        assertEquals(purchase.a(), field(order, "receipt"));
        Bundle tracked = FirebaseAnalytics.logged.stream().filter(e -> e.first.equals("purchase")).findFirst().get().second;
        assertEquals("1001 gem_099 r1 s1", tracked.getString("orderId") + " " + tracked.getString("item_id") + " "
                + tracked.getString("role_id") + " " + tracked.getString("server_id"));
        assertEquals(0.99f, tracked.getFloat("value"), 0);
        assertEquals("fb_mobile_purchase", o_2.logged.get(o_2.logged.size() - 1).first);
    }

    @Test
    public void refusedPayCreateOrUnknownOrderFails() throws Exception {
        assertEquals(Arrays.asList("fail Invalid access token"), buy(null, null));
        a_2.owned.add(new Purchase(PRODUCT));
        sdk().onBridgeStop();
        await(() -> calls.size() > 1);
        assertEquals("fail Order not found", calls.get(1));
    }

    @Test
    public void payRepliesReachTheCallbacksWhateverTheirFields() throws Exception {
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
        JSONObject refused = new JSONObject("{\"status\":403,\"code\":0,\"message\":\"Refused\"}");
        create.onResponse("u", refused);
        success.onResponse("u", refused);
        success.onResponse("u", new JSONObject("{\"status\":200,\"code\":1,\"message\":\"Paid\"}"));
        assertEquals(Arrays.asList("fail Refused", "fail Refused", "completed Paid"), calls);
    }

    @Test
    public void bridgeStopReportsPendingPurchaseOnce() throws Exception {
        register("payer", "pw");
        sdk().onBridgeStop();
        idle();
        assertTrue(calls.isEmpty());
        buy(null, null);
        a_2.owned.add(new Purchase(PRODUCT)); // paid, not yet acknowledged
        a_2.failNext = new d_2(6, "Error"); // the acknowledge fails: nothing is reported
        calls.clear();
        sdk().onBridgeStop();
        idle();
        assertFalse(a_2.owned.get(0).e());
        assertTrue(calls.isEmpty());
        sdk().onBridgeStop();
        await(() -> !calls.isEmpty());
        sdk().onBridgeStop();
        Thread.sleep(100);
        idle();
        assertEquals(Arrays.asList("completed Payment completed"), calls);
        assertTrue(a_2.owned.get(0).e());
    }

    @Test
    public void billingOutcomesReachTheGame() throws Exception {
        register("payer", "pw");
        assertEquals(Arrays.asList(INIT, "fail Purchase list is null"), buy(null, new d_2(0, "")));
        assertEquals(Arrays.asList(INIT, "fail The user already owns this item"), buy(null, new d_2(7, "owned")));
        assertEquals(Arrays.asList(INIT, "fail Unknown error! An error occurred. Please try again later."),
                buy(null, new d_2(6, "Error")));
        assertEquals(Arrays.asList(INIT, INIT, "fail User canceled the purchase"), buy(null, new d_2(-1, "disconnected")));
        for (int code : new int[] {3, 1, 12}) {
            assertEquals(Arrays.asList("fail onSkuDetailsResponse: " + code + " no"), buy(new d_2(code, "no"), null));
        }
    }
}
