/*
 * Drives Samsung in-app payments through NcSamsungPaymentUnreal, with IapHelper's checkout swapped
 * per test. start resets IapHelper, initializes the SDK, sets a pg_id in the environment, then
 * writes a session and game account id; stop resets IapHelper again so a paying checkout cannot
 * leak into the next test. With no checkout set, purchases end as user-canceled; with pays set,
 * orders are completed on the API server, whose mpay order records the tests read back, and
 * restore shows whether a purchase is left to consume.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Samsung payments from the start: the engine stand-in calls NcSamsungPaymentUnreal; the stand-in
 * Galaxy Store answers unpaid unless a test pays.
 */
@RunWith(RobolectricTestRunner.class)
public class SamsungPaymentStartTest {
    private Engine engine;
    /**
     * Counts checkouts within one test; JUnit builds a new instance per test, so the first payment
     * in each test is numbered 1 (TPMTID-1).
     */
    private int payments;

    /** The test's own checkout: pays, and gives the store's receipt ids. */
    private final IapHelper.Checkout pays = product -> {
        payments++;
        return new JSONObject().put("mPaymentId", "TPMTID-" + payments).put("mPurchaseId", "purchase-" + payments)
                .put("mPurchaseDate", "2024-05-01 10:00:00");
    };

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        IapHelper.reset();
        engine.initializeSdk("app-42");
        engine.call("NcPlatformSdkUnreal", "setEnvironment", "{\"environment\":{\"pg_id\":\"5\"}}");
        NcPreference.putSession("session-7");
        NcPreference.putGameAccountId("account-1");
    }

    @After
    public void stop() {
        IapHelper.reset();
        engine.stop();
    }

    private JSONObject call(String method, String args) throws Exception {
        return engine.call("NcSamsungPaymentUnreal", method, args).answerJson();
    }

    @Test
    public void getItemsListsTheStoreProductsOfTheKeys() throws Exception {
        JSONArray items = call("getItems", "{\"goodsKeys\":[\"gem_100\",\"sword\"]}").getJSONObject("data").getJSONArray("item_list");
        // Two keys were asked but one item comes back: only gem_100 is listed by the store.
        assertEquals(1, items.length());
        assertEquals("gem_100", items.getJSONObject(0).getString("pg_goods_key"));
        assertEquals(1200.0, items.getJSONObject(0).getJSONObject("details").getDouble("display_price"), 0);
    }

    @Test
    public void purchaseIsAnsweredUnpaidByTheStoreAndCompletesNothing() throws Exception {
        JSONObject answer = call("purchase", "{\"goodsKey\":\"gem_100\"}");
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), answer.getJSONObject("error").getInt("error"));
        // An unpaid purchase must never have reached the payment-complete path.
        for (StandInHttpServer.Request request : engine.servers.api.requests) {
            assertTrue(!request.path.startsWith("/mpay/v1.0/payment/complete"));
        }
    }

    @Test
    public void paidPurchaseIsCompletedOnTheServerThenConsumed() throws Exception {
        IapHelper.checkout = pays;
        JSONObject order = call("purchase", "{\"goodsKey\":\"gem_500\"}").getJSONObject("data").getJSONObject("samsung_order_datum");
        assertEquals(4, order.getInt("status"));
        JSONObject delivered = engine.servers.api.mpay.order(order.getString("payment_id"));
        assertEquals(2, delivered.getInt("delivery_status"));
        // The server's payment key is the id the checkout gave.
        assertEquals("TPMTID-1", delivered.getString("pg_payment_key"));
        // restore finds nothing, so the purchase was already consumed after completion.
        assertEquals(0, call("restore", "{}").getJSONObject("data").getJSONArray("success").length());
    }

    @Test
    public void restoreConsumesAPurchaseThatWasCompletedButNotFinished() throws Exception {
        IapHelper.checkout = pays;
        // createOrder and purchaseManual split purchase into two calls; the order datum from the
        // first is passed unchanged to the second.
        JSONObject created = call("createOrder", "{\"goodsKey\":\"gem_100\"}").getJSONObject("data");
        JSONObject completed = call("purchaseManual", new JSONObject().put("samsungOrderDatum", created.getJSONObject("samsung_order_datum")).toString())
                .getJSONObject("data").getJSONObject("samsung_order_datum");
        assertEquals(2, engine.servers.api.mpay.order(completed.getString("payment_id")).getInt("delivery_status"));

        // restore picks up the completed purchase and consumes it, with no failures; the second
        // restore then comes back empty.
        JSONObject restored = call("restore", "{}").getJSONObject("data");
        assertEquals(0, restored.getJSONArray("fail").length());
        assertEquals(completed.getString("payment_id"), restored.getJSONArray("success").getJSONObject(0).getString("payment_id"));
        assertEquals(0, call("restore", "{}").getJSONObject("data").getJSONArray("success").length());
    }
}
