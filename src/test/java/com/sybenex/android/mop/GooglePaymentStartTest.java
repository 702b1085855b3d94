/*
 * Runs Google Play purchases through NcPaymentV2Unreal and checks both the bridge answers and what
 * the API server recorded. PlayStore.checkout decides the outcome. Left unset, the store answers
 * unpaid, which the SDK reports as USER_CANCELED. Set to pays, it returns a Purchase built for the
 * product. PlayStore is reset before the SDK starts and again after each test, since checkout is
 * assigned statically. Helpers count server requests by method and path and read orders by payment
 * id from the server's mpay record.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.sybenex.host.Engine;
import com.sybenex.host.PlayStore;
import com.sybenex.host.StandInHttpServer;
import com.sybenex.android.mop.internal.RefundDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Google Play payments from the start: the engine stand-in calls NcPaymentV2Unreal; the stand-in
 * Play Store answers unpaid unless a test pays.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePaymentStartTest {
    private Engine engine;
    /**
     * Numbers the paid purchases of one test, so the first order id is GPA.test-1 and its token
     * token-1.
     */
    private int purchases;

    /** The test's own checkout: pays for the product, naming the order the SDK made for it. */
    private final PlayStore.Checkout pays = product -> {
        // Incremented before building, so numbering starts at 1.
        purchases++;
        // developerPayload carries the payment id NcPreference holds for the product, tying the
        // store purchase to the SDK's server order.
        JSONObject json = new JSONObject().put("orderId", "GPA.test-" + purchases).put("packageName", "com.example.game")
                .put("productId", product.getSku()).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + purchases).put("quantity", 1).put("acknowledged", false)
                .put("developerPayload", new JSONObject().put("pid", NcPreference.getPaymentId(product.getSku())).toString());
        return new Purchase(json.toString(), "signature-" + purchases);
    };

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        // Reset before initializing, so the SDK starts against an unset checkout.
        PlayStore.reset();
        engine.initializeSdk("app-42");
        engine.call("NcPlatformSdkUnreal", "setEnvironment", "{\"environment\":{\"pg_id\":\"1\"}}");
        NcPreference.putSession("session-7");
        NcPreference.putGameAccountId("account-1");
    }

    @After
    public void stop() {
        PlayStore.reset();
        engine.stop();
    }

    private JSONObject call(String method, String args) throws Exception {
        return engine.call("NcPaymentV2Unreal", method, args).answerJson();
    }

    private int errorOf(JSONObject answer) throws Exception {
        return answer.getJSONObject("error").getInt("error");
    }

    private JSONObject serverOrder(String paymentId) {
        // Reads the order as the server's mpay record holds it, independent of what the bridge
        // answered.
        return engine.servers.api.mpay.order(paymentId);
    }

    private int requests(String method, String path) {
        // Counts requests matching both method and path among everything the API server received.
        int count = 0;
        for (StandInHttpServer.Request request : engine.servers.api.requests) {
            count += request.method.equals(method) && request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void getItemsListsTheStoreDetailsOfTheGoodsTypeOnly() throws Exception {
        // goodsType 1 keeps only gem_100 of the two keys, type 3 keeps only vip_month, and type 2
        // is refused with ITEM_TYPE_NOT_SUPPORTED.
        JSONArray items = call("getItems", "{\"goodsKeys\":[\"gem_100\",\"vip_month\"],\"goodsType\":1}")
                .getJSONObject("data").getJSONArray("item_list");
        assertEquals(1, items.length());
        assertEquals("gem_100", items.getJSONObject(0).getString("pg_goods_key"));
        // The price is compared as a double with delta 0, so 1200 must come back exact.
        assertEquals(1200.0, items.getJSONObject(0).getJSONObject("details").getDouble("display_price"), 0);

        items = call("getItems", "{\"goodsKeys\":[\"gem_100\",\"vip_month\"],\"goodsType\":3}").getJSONObject("data").getJSONArray("item_list");
        assertEquals("vip_month", items.getJSONObject(0).getString("pg_goods_key"));

        assertEquals(NcError.Error.ITEM_TYPE_NOT_SUPPORTED.getErrorCode(), errorOf(call("getItems", "{\"goodsKeys\":[\"gem_100\"],\"goodsType\":2}")));
    }

    @Test
    public void purchaseIsAnsweredUnpaidByTheStoreAndCompletesNothing() throws Exception {
        JSONObject answer = call("purchase", "{\"goodsKey\":\"gem_100\",\"goodsType\":1}");
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), errorOf(answer));
        // The unpaid purchase still created one server order, but it never reached the Google
        // complete step.
        assertEquals(1, requests("POST", "/mpay/v1.0/payment"));
        assertEquals(0, requests("POST", "/mpay/v1.0/payment/complete/google"));
    }

    @Test
    public void onlyOnePaymentRunsAtATime() throws Exception {
        final NcResult[] results = new NcResult[2];
        NcPaymentV2.purchase(engine.game, "gem_100", 1, null, result -> results[0] = result);
        // The second purchase is answered during the call itself with TOO_BUSY while the first
        // still runs; the first ends USER_CANCELED only after idling, since no checkout is set.
        NcPaymentV2.purchase(engine.game, "gem_500", 1, null, result -> results[1] = result);
        assertEquals(NcError.Error.TOO_BUSY.getErrorCode(), results[1].getError().getInt("error"));
        engine.idle(2000);
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), results[0].getError().getInt("error"));
    }

    @Test
    public void paidPurchaseIsCompletedOnTheServerThenConsumed() throws Exception {
        PlayStore.checkout = pays;
        JSONObject order = call("purchase", "{\"goodsKey\":\"gem_100\",\"goodsType\":1}").getJSONObject("data").getJSONObject("order_datum");
        // The test expects order status 4, the Play orderId as payment_key, and server
        // delivery_status 2 for a completed paid order.
        assertEquals(4, order.getInt("status"));
        assertEquals("GPA.test-1", order.getString("payment_key"));
        assertEquals(2, serverOrder(order.getString("payment_id")).getInt("delivery_status"));

        // Consumed: the same goods can be bought again.
        assertTrue(call("purchase", "{\"goodsKey\":\"gem_100\",\"goodsType\":1}").getBoolean("result"));
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndTheServerRefusesItTwice() throws Exception {
        PlayStore.checkout = pays;
        JSONObject order = call("purchase", "{\"goodsKey\":\"vip_month\",\"goodsType\":3}").getJSONObject("data").getJSONObject("order_datum");
        assertEquals(4, order.getInt("status"));

        JSONObject again = call("purchase", "{\"goodsKey\":\"vip_month\",\"goodsType\":3}");
        // The second subscription is refused with SUBS_PURCHASE_SAME_SUBS without a new order: the
        // payment POST count stays 1.
        assertEquals(NcError.Error.SUBS_PURCHASE_SAME_SUBS.getErrorCode(), errorOf(again));
        assertEquals(1, requests("POST", "/mpay/v1.0/payment"));
    }

    @Test
    public void restoreCompletesAndConsumesAnUnfinishedPaidPurchase() throws Exception {
        // Nothing to restore before any purchase exists.
        assertEquals(0, call("restore", "{}").getJSONObject("data").getJSONArray("success").length());

        PlayStore.checkout = pays;
        final NcResult[] made = new NcResult[1];
        // Builds a paid store purchase whose order is left unfinished; its own result reports
        // failure.
        GooglePaymentManager.get().makeUnfinishedOrderForTest(engine.game, "gem_500", 1, null, result -> made[0] = result,
                MetaData.get().setApiInfo("test", "purchase", NcDomain.NcPaymentV2_Purchase));
        engine.idle(2000);
        assertFalse(made[0].isSucceed());
        // Checkout is cleared, so restore finishes the purchase already made rather than paying
        // again.
        PlayStore.checkout = null;

        JSONObject restored = call("restore", "{}").getJSONObject("data");
        assertEquals(0, restored.getJSONArray("fail").length());
        JSONObject order = restored.getJSONArray("success").getJSONObject(0);
        assertEquals("gem_500", order.getString("goods_key"));
        assertEquals(4, order.getInt("status"));
        assertEquals(2, serverOrder(order.getString("payment_id")).getInt("delivery_status"));
        // A second restore finds nothing, so the restored purchase was consumed.
        assertEquals(0, call("restore", "{}").getJSONObject("data").getJSONArray("success").length());
    }

    private <T> T shown(Class<T> type) {
        // Keeps the last showing dialog of the type among all shown, or null if none is showing.
        T found = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    private android.view.View view(android.view.View parent, String id) {
        return parent.findViewById(parent.getResources().getIdentifier(id, "id", parent.getContext().getPackageName()));
    }

    private JSONObject answerOf(Engine.Call call) throws Exception {
        for (Engine.Received received : engine.received()) {
            if (call.callbackId.equals(received.callbackId)) {
                return new JSONObject(received.payload);
            }
        }
        return null;
    }

    @Test
    public void showAbnormalRefundLetsTheUserPayARefundedPaymentAgain() throws Exception {
        // With no refunded payment, the call shows an alert and answers NO_DATA once it is
        // confirmed.
        Engine.Call none = engine.call("NcPaymentV2Unreal", "showAbnormalRefund", "{}");
        android.app.AlertDialog noData = shown(android.app.AlertDialog.class);
        noData.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        engine.idle(500);
        assertEquals(NcError.Error.NO_DATA.getErrorCode(), errorOf(answerOf(none)));

        PlayStore.checkout = pays;
        String refunded = call("purchase", "{\"goodsKey\":\"gem_100\",\"goodsType\":1}").getJSONObject("data")
                .getJSONObject("order_datum").getString("payment_id");
        // Marks the just-paid order refunded on the server, so showAbnormalRefund lists it.
        engine.servers.api.mpay.refund(refunded);

        Engine.Call call = engine.call("NcPaymentV2Unreal", "showAbnormalRefund", "{}");
        GoogleRefundDialog dialog = shown(GoogleRefundDialog.class);
        android.widget.ListView list = (android.widget.ListView) dialog.findViewById(
                dialog.getContext().getResources().getIdentifier("refund_list_view", "id", dialog.getContext().getPackageName()));
        // The list wraps its adapter in a HeaderViewListAdapter; the wrapped adapter holds just
        // the refund rows, here one.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(1, rows.getCount());
        view(rows.getView(0, null, list), "btn_refund").performClick();
        // Paying the row again runs a full purchase, hence the long idle before the dialog reports
        // all completed.
        engine.idle(3000);
        assertEquals(RefundDialog.RESULT_ALL_COMPLETED, dialog.getStatus());

        // The all-refund button is found through the list, and clicking it opens the completion
        // alert.
        view(list, "btn_refund_all").performClick();
        android.app.AlertDialog completed = shown(android.app.AlertDialog.class);
        view(completed.getWindow().getDecorView(), "btn_refund_rebilling_completed_confirm").performClick();
        engine.idle(500);
        assertEquals(0, answerOf(call).getJSONObject("data").getInt("status"));
        // The test expects the new payment under id pay-2, delivered and linked to the refunded
        // order through parent_payment_id.
        assertEquals(2, serverOrder("pay-2").getInt("delivery_status"));
        assertEquals(refunded, serverOrder("pay-2").getString("parent_payment_id"));
    }
}
