/*
 * Builds requests for payment limits, purchase quotas, displayed goods, warehouse items, rebilling
 * counts and subscriptions, each sent with the caller's session id as a SESSION NcAccessToken.
 * Most builders start the body from the caller's extend map through Utils.mapToJson and then put
 * their fixed fields after it. When that conversion throws, the error is logged and the body
 * restarts empty, so the fixed fields are still sent. getMyWareHouseItems takes a JSONObject
 * instead and copies it only when it has entries.
 */
package com.sybenex.android.mop.apigate.requests;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopRequest {

    private static final String TAG = ShopRequest.class.getSimpleName();

    public static NcHttpRequest getLimits(String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);

        // Sends an empty NcJSONObject as the GET body rather than null, unlike the other
        // argument-free GETs here.
        return new NcHttpRequest(Request.Method.GET, Apis.PAYMENT_LIMIT, new NcJSONObject(), accessToken, listener);
    }

    public static NcHttpRequest getMyLimit(String game_account_id, Map<String, Object> extend, String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        NcJSONObject body = null;
        try {
            // Every key of extend is copied first, so game_account_id below is written after them.
            JSONObject object = Utils.mapToJson(extend);
            body = new NcJSONObject(object);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
            body = new NcJSONObject();
        }
        body.put("game_account_id", game_account_id);
        return new NcHttpRequest(Request.Method.GET, Apis.PAYMENT_LIMIT_ME, body, accessToken, listener);
    }

    public static NcHttpRequest registerMyLimit(String game_account_id, String limit_id, Map<String, Object> extend, String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        NcJSONObject body = null;
        try {
            JSONObject object = Utils.mapToJson(extend);
            body = new NcJSONObject(object);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
            body = new NcJSONObject();
        }
        // POSTs to the same path that getMyLimit reads with GET; limit_id and game_account_id are
        // put after the extend entries.
        body.put("limit_id", limit_id);
        body.put("game_account_id", game_account_id);
        return new NcHttpRequest(Request.Method.POST, Apis.PAYMENT_LIMIT_ME, body, accessToken, listener);
    }

    public static NcHttpRequest getGameGoodsQuota(List<String> goods_ids, String currency_group_id, Map<String, Object> extend, String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        NcJSONObject body = null;
        try {
            JSONObject object = Utils.mapToJson(extend);
            body = new NcJSONObject(object);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
            body = new NcJSONObject();
        }

        // The goods id list is sent as a JSON array, for example ["g1","g2"], next to the currency
        // group id.
        body.put("goods_ids", new JSONArray(goods_ids));
        body.put("currency_group_id", currency_group_id);
        return new NcHttpRequest(Request.Method.POST, Apis.ITEM_PURCHASE_QUOTA, body, accessToken, listener);
    }

    public static NcHttpRequest getPaymentGoodsQuota(List<String> pg_goods_keys, Map<String, Object> extend, String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        NcJSONObject body = null;
        try {
            JSONObject object = Utils.mapToJson(extend);
            body = new NcJSONObject(object);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
            body = new NcJSONObject();
        }
        // pg_id comes from NcEnvironment, not from the caller. Together with pg_goods_keys it sets
        // this body apart from getGameGoodsQuota's, which posts to the same path.
        body.put("pg_id", NcEnvironment.get().getPgId());
        body.put("pg_goods_keys", new JSONArray(pg_goods_keys));
        return new NcHttpRequest(Request.Method.POST, Apis.ITEM_PURCHASE_QUOTA, body, accessToken, listener);
    }

    public static NcHttpRequest getGoodsListForDisplay(String display_key, String currency_group_id, Map<String, Object> extend, String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        NcJSONObject body = null;
        try {
            JSONObject object = Utils.mapToJson(extend);
            body = new NcJSONObject(object);
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException", e);
            body = new NcJSONObject();
        }
        body.put("display_key", display_key);
        body.put("currency_group_id", currency_group_id);


        // The finished body, extend entries included, is appended as query parameters and also
        // passed as the request body.
        String url = Utils.addParameterToUrl(Apis.MOBILE_GOODS_LIST_DISPLAY, body);
        return new NcHttpRequest(Request.Method.GET, url, body, accessToken, listener);
    }

    public static NcHttpRequest getMyWareHouseItems(JSONObject extend, int page_index, int page_size, String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        NcJSONObject body = null;
        // A null or empty extend skips the copy; a non-empty one is copied, and on JSONException
        // the body restarts empty.
        if (extend != null && extend.length() > 0) {
            try {
                body = new NcJSONObject(extend);
            } catch (JSONException e) {
                LogUtils.e(TAG, "JSONException", e);
                body = new NcJSONObject();
            }

        } else {
            body = new NcJSONObject();
        }
        // Paging is set last, so page_index 0 and page_size 20 with an empty extend leave those
        // two as the only fields.
        body.put("page_index", page_index);
        body.put("page_size", page_size);
        return new NcHttpRequest(Request.Method.POST, Apis.MOBILE_WAREHOUSE_GET_MY_ITEMS, body, accessToken, listener);
    }

    public static NcHttpRequest getRebillingCount(String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        // A GET with a null body and no query; only the path and the token are sent.
        return new NcHttpRequest(Request.Method.GET, Apis.GET_REBILLING_COUNT, null, accessToken, listener);
    }

    public static NcHttpRequest getSubscriptions(int pgID, String sessionId, BaseHttpRequest.Listener listener){
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        NcJSONObject body = new NcJSONObject();
        body.put("pg_id", pgID);
        // pgID goes into a one-field body only to build the query string; the request body passed
        // on is null.
        String url = Utils.addParameterToUrl(Apis.GET_SUBSCRIPTION_PRODUCT_LIST, body);
        return new NcHttpRequest(Request.Method.GET, url, null, accessToken, listener);
    }

    public static NcHttpRequest getMySubscriptions(String sessionId, BaseHttpRequest.Listener listener){
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        return new NcHttpRequest(Request.Method.GET, Apis.GET_SUBSCRIPTION_STATUS, null, accessToken, listener);
    }

}
