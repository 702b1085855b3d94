/*
 * Stand-in for the payment paths (/mpay/...) of the platform API server (a game's server, not
 * rebuilt): orders with payment ids, their completion with a Google Play, Galaxy Store or ONE
 * store receipt, the subscription check and the list of refunded payments to pay again, computed
 * from each request and kept so that a later read returns them. A receipt completes an order only
 * when it is a paid purchase of the ordered product.
 */
package com.sybenex.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class MpayRoutes {
    static final int INVALID_SESSION = 3101;
    static final int INVALID_PARAM = 6800;
    static final int DATA_MISMATCH = 6801;
    static final int PAYMENT_ID_NOT_EXIST = 6805;
    static final int PURCHASE_PENDING = 6820;

    /** Orders by payment id. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();

    static MpayRoutes register(PlatformApiServer server) {
        MpayRoutes mpay = new MpayRoutes();
        server.route("POST", "/mpay/v1.0/payment", mpay::createOrder);
        server.route("GET", "/mpay/v1.0/payment", mpay::readOrder);
        server.route("POST", "/mpay/v1.0/payment/complete/google", mpay::completeGoogle);
        server.route("POST", "/mpay/v1.0/google/promocode/complete", mpay::completeGooglePromo);
        server.route("POST", "/mpay/v1.0/payment/complete/samsung", mpay::completeSamsung);
        server.route("POST", "/mpay/v1.0/payment/complete/onestore/v5", mpay::completeOneStore);
        server.route("POST", "/mpay/v1.0/subscription/me/subscriptions/check", mpay::checkSubscription);
        server.route("GET", "/mpay/v1.0/payments/rebilling", mpay::rebillingList);
        return mpay;
    }

    /** The order as the server keeps it, or null. */
    public synchronized JSONObject order(String paymentId) {
        return orders.get(paymentId);
    }

    /** The store's notice that a delivered payment was refunded: it is to be paid again. */
    public synchronized void refund(String paymentId) throws Exception {
        orders.get(paymentId).put("refunded", true);
    }

    private StandInHttpServer.Response createOrder(StandInHttpServer.Request request) throws Exception {
        JSONObject body = request.json();
        if (request.token() == null) {
            return StandInHttpServer.Response.error(INVALID_SESSION, "no session");
        }
        if (body.optString("pg_goods_key").isEmpty() || body.optString("game_account_id").isEmpty()) {
            return StandInHttpServer.Response.error(INVALID_PARAM, "pg_goods_key and game_account_id are required");
        }
        return StandInHttpServer.Response.ok(newOrder(body, request.token()));
    }

    private synchronized JSONObject newOrder(JSONObject body, String session) throws Exception {
        JSONObject order = new JSONObject(body.toString());
        order.put("payment_id", "pay-" + (orders.size() + 1));
        order.put("delivery_status", 1);
        order.put("session", session);
        orders.put(order.getString("payment_id"), order);
        return order;
    }

    private synchronized StandInHttpServer.Response readOrder(StandInHttpServer.Request request) {
        JSONObject order = orders.get(request.query.get("payment_id"));
        if (order == null) {
            return StandInHttpServer.Response.error(PAYMENT_ID_NOT_EXIST, "no payment " + request.query.get("payment_id"));
        }
        return StandInHttpServer.Response.ok(order);
    }

    private synchronized StandInHttpServer.Response completeGoogle(StandInHttpServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject order = orders.get(body.optString("payment_id"));
        if (order == null) {
            return StandInHttpServer.Response.error(PAYMENT_ID_NOT_EXIST, "no payment " + body.optString("payment_id"));
        }
        StandInHttpServer.Response refused = checkGooglePurchase(body.optString("purchase_data"), order);
        return refused != null ? refused : StandInHttpServer.Response.ok(deliver(order, new JSONObject(body.getString("purchase_data"))));
    }

    /**
     * A purchase redeemed with a promo code, or completed again on restore: the order named in the
     * receipt's developer payload, or a new one for the goods in the request.
     */
    private synchronized StandInHttpServer.Response completeGooglePromo(StandInHttpServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject receipt = body.optJSONObject("payment_data");
        String purchaseData = receipt != null ? receipt.optString("purchase_data") : "";
        JSONObject order = null;
        try {
            order = orders.get(new JSONObject(new JSONObject(purchaseData).optString("developerPayload")).optString("pid"));
        } catch (Exception e) {
            // no order named in the receipt
        }
        if (order == null) {
            order = new JSONObject(body.toString());
        }
        StandInHttpServer.Response refused = checkGooglePurchase(purchaseData, order);
        if (refused != null) {
            return refused;
        }
        if (!order.has("payment_id")) {
            order.remove("payment_data");
            order = newOrder(order, request.token());
        }
        return StandInHttpServer.Response.ok(deliver(order, new JSONObject(purchaseData)));
    }

    /** A Galaxy Store receipt: its purchase id and payment id. */
    private synchronized StandInHttpServer.Response completeSamsung(StandInHttpServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject order = orders.get(body.optString("payment_id"));
        if (order == null) {
            return StandInHttpServer.Response.error(PAYMENT_ID_NOT_EXIST, "no payment " + body.optString("payment_id"));
        }
        if (body.optString("receipt_data").isEmpty() || body.optString("pg_payment_key").isEmpty()) {
            return StandInHttpServer.Response.error(DATA_MISMATCH, "the purchase is not paid");
        }
        return StandInHttpServer.Response.ok(deliver(order, new JSONObject().put("orderId", body.getString("pg_payment_key"))
                .put("purchaseToken", body.getString("receipt_data"))));
    }

    /** A signed ONE store purchase, whose developer payload names its order. */
    private synchronized StandInHttpServer.Response completeOneStore(StandInHttpServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONObject purchase;
        try {
            purchase = new JSONObject(body.optString("purchase_data"));
        } catch (Exception e) {
            return StandInHttpServer.Response.error(INVALID_PARAM, "purchase_data is no purchase");
        }
        String paymentId = new JSONObject(purchase.optString("developerPayload", "{}")).optString("pid");
        JSONObject order = orders.get(paymentId);
        if (order == null) {
            return StandInHttpServer.Response.error(PAYMENT_ID_NOT_EXIST, "no payment " + paymentId);
        }
        if (!purchase.optString("productId").equals(order.optString("pg_goods_key"))
                || purchase.optInt("purchaseState", -1) != 0 || body.optString("data_signature").isEmpty()) {
            return StandInHttpServer.Response.error(DATA_MISMATCH, "the purchase is not a paid purchase of the ordered goods");
        }
        return StandInHttpServer.Response.ok(deliver(order, purchase));
    }

    /** Null when the receipt is a paid purchase of the order's product, else the refusal. */
    private static StandInHttpServer.Response checkGooglePurchase(String purchaseData, JSONObject order) {
        JSONObject purchase;
        try {
            purchase = new JSONObject(purchaseData);
        } catch (Exception e) {
            return StandInHttpServer.Response.error(INVALID_PARAM, "purchase_data is no purchase");
        }
        if (!purchase.optString("productId").equals(order.optString("pg_goods_key"))) {
            return StandInHttpServer.Response.error(DATA_MISMATCH, "the purchase is not of the ordered goods");
        }
        if (purchase.optInt("purchaseState", -1) == 4) {
            return StandInHttpServer.Response.error(PURCHASE_PENDING, "the purchase is not paid yet");
        }
        if (purchase.optInt("purchaseState", -1) != 0 || purchase.optString("purchaseToken").isEmpty()) {
            return StandInHttpServer.Response.error(DATA_MISMATCH, "the purchase is not paid");
        }
        return null;
    }

    private JSONObject deliver(JSONObject order, JSONObject purchase) throws Exception {
        order.put("delivery_status", 2);
        order.put("pg_payment_key", purchase.optString("orderId", purchase.optString("purchaseToken")));
        order.put("purchase_token", purchase.optString("purchaseToken"));
        order.put("pg_payment_succeeded", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        JSONObject parent = orders.get(order.optString("parent_payment_id"));
        if (parent != null) {
            parent.put("rebilled", true);
        }
        return order;
    }

    /**
     * result_code 1: the subscription may be bought; 0 with fail_reason 2: the account already has
     * it; 2: it replaces the other subscription the device owns, named by its token and goods key.
     */
    private synchronized StandInHttpServer.Response checkSubscription(StandInHttpServer.Request request) throws Exception {
        JSONObject body = request.json();
        JSONArray tokens = body.optJSONArray("purchase_tokens");
        JSONObject answer = new JSONObject().put("result_code", 1);
        for (JSONObject order : orders.values()) {
            String token = order.optString("purchase_token");
            boolean owned = false;
            for (int i = 0; tokens != null && i < tokens.length(); i++) {
                owned |= !token.isEmpty() && token.equals(tokens.getString(i));
            }
            if (!owned || order.optInt("delivery_status") != 2) {
                continue;
            }
            if (order.optString("pg_goods_key").equals(body.optString("pg_goods_key"))) {
                return StandInHttpServer.Response.ok(new JSONObject().put("result_code", 0).put("fail_reason", 2));
            }
            answer.put("result_code", 2).put("old_purchase_token", token)
                    .put("old_pg_goods_key", order.optString("pg_goods_key")).put("change_mode", "IMMEDIATE_WITH_TIME_PRORATION");
        }
        return StandInHttpServer.Response.ok(answer);
    }

    /** The session's refunded payments that are not paid again yet. */
    private synchronized StandInHttpServer.Response rebillingList(StandInHttpServer.Request request) throws Exception {
        JSONArray payments = new JSONArray();
        for (JSONObject order : orders.values()) {
            if (order.optBoolean("refunded") && !order.optBoolean("rebilled") && order.optString("session").equals(request.token())) {
                payments.put(new JSONObject().put("payment_id", order.getString("payment_id"))
                        .put("pg_goods_key", order.optString("pg_goods_key"))
                        .put("pg_goods_name", order.optString("pg_goods_name"))
                        .put("pg_goods_quantity", "1")
                        .put("currency_code", order.optString("currency_code"))
                        .put("payment_amount", order.optString("payment_amount"))
                        .put("pg_payment_key", order.optString("pg_payment_key"))
                        .put("pg_payment_succeeded", order.optString("pg_payment_succeeded")));
            }
        }
        return StandInHttpServer.Response.ok(new JSONObject().put("rebilling_payments", payments));
    }
}
