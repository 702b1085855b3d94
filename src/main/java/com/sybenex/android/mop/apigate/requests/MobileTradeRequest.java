/*
 * Builds the mobile-trade requests from a JSON object that the game supplies. query turns that
 * object into an NcJSONObject and appends any fixed paging fields after it. build then puts the
 * result into the URL of a GET or DELETE, with the session as the access token and no body.
 * Registering a favorite is the one call that sends the object as a POST body instead.
 */
package com.sybenex.android.mop.apigate.requests;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mobile trade (v2.0) requests. Reads and removals carry the game's params, with the paging
 * values put after them, as the query; registering sends them as the body.
 */
public class MobileTradeRequest {

    private static final String TAG = MobileTradeRequest.class.getSimpleName();

    public static NcHttpRequest checkSaleLimit(JSONObject params, String sessionId, BaseHttpRequest.Listener listener) {
        // No paging values here, so the query holds only what params holds.
        return build(Request.Method.GET, Apis.MOBILE_TRADE_CHECK_SALE_LIMIT, query(params), sessionId, listener);
    }

    public static NcHttpRequest getAverageSalePriceInfo(JSONObject params, String sessionId, BaseHttpRequest.Listener listener) {
        return build(Request.Method.GET, Apis.MOBILE_TRADE_GET_AVERAGE_SALE_PRICE_INFO, query(params), sessionId, listener);
    }

    public static NcHttpRequest getDeliveredEarnings(JSONObject params, int listSize, String sessionId, BaseHttpRequest.Listener listener) {
        // list_size is put after the params, so it replaces a list_size that the game put in
        // params.
        return build(Request.Method.GET, Apis.MOBILE_TRADE_GET_DELIVERED_EARNINGS, query(params, "list_size", listSize), sessionId, listener);
    }

    public static NcHttpRequest getMyFavorites(JSONObject params, String sessionId, BaseHttpRequest.Listener listener) {
        return build(Request.Method.GET, Apis.MOBILE_TRADE_FAVORITES, query(params), sessionId, listener);
    }

    public static NcHttpRequest getMySellingItems(JSONObject params, String sessionId, BaseHttpRequest.Listener listener) {
        return build(Request.Method.GET, Apis.MOBILE_TRADE_GET_MY_SELLING_ITEMS, query(params), sessionId, listener);
    }

    public static NcHttpRequest getPolicyInfo(JSONObject params, String sessionId, BaseHttpRequest.Listener listener) {
        return build(Request.Method.GET, Apis.MOBILE_TRADE_GET_POLICY_INFO, query(params), sessionId, listener);
    }

    public static NcHttpRequest getSalesChart(JSONObject params, String sessionId, BaseHttpRequest.Listener listener) {
        return build(Request.Method.GET, Apis.MOBILE_TRADE_CHART, query(params), sessionId, listener);
    }

    public static NcHttpRequest getSellingItemStates(JSONObject params, int pageIndex, int pageSize, String sessionId, BaseHttpRequest.Listener listener) {
        // Worked case: page 2 with 20 items per page calls query(params, "page_index", 2,
        // "page_size", 20). This puts both keys into the query and replaces the same keys taken
        // from params.
        return build(Request.Method.GET, Apis.MOBILE_TRADE_GET_SELLING_ITEM_STATES, query(params, "page_index", pageIndex, "page_size", pageSize), sessionId, listener);
    }

    public static NcHttpRequest getSellingItems(JSONObject params, int pageIndex, int pageSize, String sessionId, BaseHttpRequest.Listener listener) {
        return build(Request.Method.GET, Apis.MOBILE_TRADE_GET_SELLING_ITEMS, query(params, "page_index", pageIndex, "page_size", pageSize), sessionId, listener);
    }

    public static NcHttpRequest getUndeliveredEarnings(JSONObject params, int listSize, String sessionId, BaseHttpRequest.Listener listener) {
        return build(Request.Method.GET, Apis.MOBILE_TRADE_GET_UNDELIVERED_EARNINGS, query(params, "list_size", listSize), sessionId, listener);
    }

    public static NcHttpRequest registerMyFavorites(JSONObject params, String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        // Unlike the other calls, the params go as the POST body and not into the URL.
        return new NcHttpRequest(Request.Method.POST, Apis.MOBILE_TRADE_FAVORITES, query(params), accessToken, listener);
    }

    public static NcHttpRequest removeMyFavorites(JSONObject params, String sessionId, BaseHttpRequest.Listener listener) {
        // Removal uses the same path as registering, but with DELETE and the params in the URL.
        return build(Request.Method.DELETE, Apis.MOBILE_TRADE_FAVORITES, query(params), sessionId, listener);
    }

    /**
     * A copy of params (empty for null) with the given key and value pairs put after it.
     */
    private static NcJSONObject query(JSONObject params, Object... paging) {
        NcJSONObject query = new NcJSONObject();
        try {
            if (params != null) {
                query = new NcJSONObject(params);
            }
        } catch (JSONException e) {
            // The error is only logged: the empty object made above stays the query, so the
            // request goes out with just the paging values.
            LogUtils.e(TAG, "JSONException", e);
        }
        // paging holds key and value pairs: even indexes are String keys and odd indexes are their
        // values, so it needs an even length.
        for (int i = 0; i < paging.length; i += 2) {
            query.put((String) paging[i], paging[i + 1]);
        }
        return query;
    }

    private static NcHttpRequest build(int method, String path, NcJSONObject query, String sessionId, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionId);
        // addParameterToUrl adds the query to the path; the request has no body, so everything the
        // server receives is in the URL.
        return new NcHttpRequest(method, Utils.addParameterToUrl(path, query), null, accessToken, listener);
    }
}
