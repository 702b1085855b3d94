/*
 * Tests ONE store purchases through NcOneStorePaymentV2Unreal, where each purchase goes from the
 * store checkout to a signature check against the licence key, then to the payment server's
 * complete call, and then to consumption. Each test makes a new RSA key pair and gives its public
 * half to the SDK as "one_store_license_key", Base64 of the key's X.509 encoding.
 * PurchaseClient.checkout is shared static state: tests replace it with a checkout that pays and
 * signs, and PurchaseClient.reset runs before and after each test so one test's checkout never
 * reaches the next. completed() tells whether any request reached the payment complete path.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;
import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

/**
 * ONE store payments from the start: the engine stand-in calls NcOneStorePaymentV2Unreal; the
 * stand-in ONE store answers unpaid unless a test pays, and hands on only purchases that verify
 * with the licence key.
 */
@RunWith(RobolectricTestRunner.class)
public class OneStorePaymentStartTest {
    private Engine engine;
    private KeyPair storeKey;
    /**
     * Counts checkouts within a test so each purchase gets its own ids: the first is order
     * "ONE-1", "purchase-1" and "token-1".
     */
    private int payments;

    /** The test's own checkout: pays, and signs the purchase with the given key. */
    private PurchaseClient.Checkout paysSignedWith(final PrivateKey key) {
        // The returned data holds the exact JSON string that was signed, so the SDK can check the
        // signature over those bytes.
        return (product, developerPayload, gameUserId) -> {
            payments++;
            String json = new JSONObject().put("orderId", "ONE-" + payments).put("packageName", "com.example.game")
                    .put("productId", product.getProductId()).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseId", "purchase-" + payments).put("purchaseToken", "token-" + payments)
                    .put("developerPayload", developerPayload).put("purchaseState", 0).toString();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(json.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 signature on one line, the same way the licence key is
            // encoded in start.
            return new PurchaseData(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        };
    }

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        // Clears the static checkout before the SDK starts, so any checkout set by an earlier test
        // is gone.
        PurchaseClient.reset();
        storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        engine.initializeSdk("app-42");
        engine.call("NcPlatformSdkUnreal", "setEnvironment", new JSONObject().put("environment", new JSONObject().put("pg_id", "3")
                .put("one_store_license_key", Base64.encodeToString(storeKey.getPublic().getEncoded(), Base64.NO_WRAP))).toString());
        NcPreference.putSession("session-7");
        // A session and game account are stored up front so the order and complete calls can go to
        // the server.
        NcPreference.putGameAccountId("account-1");
    }

    @After
    public void stop() {
        PurchaseClient.reset();
        engine.stop();
    }

    private JSONObject call(String method, String args) throws Exception {
        return engine.call("NcOneStorePaymentV2Unreal", method, args).answerJson();
    }

    private boolean completed() {
        for (StandInHttpServer.Request request : engine.servers.api.requests) {
            // startsWith also matches a complete path that carries a query string.
            if (request.path.startsWith("/mpay/v1.0/payment/complete")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void getItemsListsTheStoreProductsOfTheKeys() throws Exception {
        JSONArray items = call("getItems", "{\"goodsKeys\":[\"gem_500\",\"sword\"]}").getJSONObject("data").getJSONArray("item_list");
        // Two keys are asked for but only "gem_500" is listed; its display price must be exactly
        // 5900.0.
        assertEquals(1, items.length());
        assertEquals("gem_500", items.getJSONObject(0).getString("pg_goods_key"));
        assertEquals(5900.0, items.getJSONObject(0).getJSONObject("details").getDouble("display_price"), 0);
    }

    @Test
    public void purchaseIsAnsweredUnpaidByTheStoreScreenAndCompletesNothing() throws Exception {
        // No checkout was set, so the store answers unpaid and the SDK reports USER_CANCELED with
        // no complete request.
        JSONObject answer = call("purchase", "{\"goodsKey\":\"gem_100\",\"promotionApplicable\":false}");
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), answer.getJSONObject("error").getInt("error"));
        assertTrue(!completed());
    }

    @Test
    public void paidPurchaseIsCompletedOnTheServerThenConsumed() throws Exception {
        PurchaseClient.checkout = paysSignedWith(storeKey.getPrivate());
        JSONObject order = call("purchase", "{\"goodsKey\":\"gem_100\",\"promotionApplicable\":false}").getJSONObject("data")
                .getJSONObject("one_store_order_datum");
        assertEquals(4, order.getInt("status"));
        assertEquals(2, engine.servers.api.mpay.order(order.getString("payment_id")).getInt("delivery_status"));
        // restore finds nothing afterwards, which shows the completed purchase was also consumed.
        assertEquals(0, call("restore", "{}").getJSONObject("data").getJSONArray("success").length());
    }

    @Test
    public void purchaseSignedWithAnotherKeyIsRefusedBeforeTheServer() throws Exception {
        // Signed with a fresh key that does not match the licence key, so the SDK refuses the
        // purchase before any complete request.
        PurchaseClient.checkout = paysSignedWith(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        JSONObject answer = call("purchase", "{\"goodsKey\":\"gem_100\",\"promotionApplicable\":false}");
        assertEquals(NcError.Error.ONE_STORE_SECURITY_ERROR.getErrorCode(), answer.getJSONObject("error").getInt("error"));
        assertTrue(!completed());
    }

    @Test
    public void restoreConsumesAPurchaseThatWasCompletedButNotFinished() throws Exception {
        PurchaseClient.checkout = paysSignedWith(storeKey.getPrivate());
        // createOrder and purchaseManual split the purchase in two; the order datum from the first
        // is passed back into the second.
        JSONObject created = call("createOrder", "{\"goodsKey\":\"gem_500\"}").getJSONObject("data");
        JSONObject completed = call("purchaseManual", new JSONObject().put("oneStoreOrderDatum", created.getJSONObject("one_store_order_datum"))
                .put("promotionApplicable", false).toString()).getJSONObject("data").getJSONObject("one_store_order_datum");
        assertEquals(2, engine.servers.api.mpay.order(completed.getString("payment_id")).getInt("delivery_status"));

        JSONObject restored = call("restore", "{}").getJSONObject("data");
        assertEquals(0, restored.getJSONArray("fail").length());
        // restore returns the completed but not yet consumed order under "success", and a second
        // restore finds nothing left.
        assertEquals(completed.getString("payment_id"), restored.getJSONArray("success").getJSONObject(0).getString("payment_id"));
        assertEquals(0, call("restore", "{}").getJSONObject("data").getJSONArray("success").length());
    }
}
