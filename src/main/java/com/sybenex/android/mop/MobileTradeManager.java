/*
 * Runs the v1.0 mobile trade reads for the logged-in member. Each public method picks a path, and
 * for the member's own data it fills the game account id into the path through myPath. Some
 * methods also build paging values, and all of them hand off to get. get checks the session,
 * merges the params and the paging values into one query, and sends it with a listener that passes
 * success data on and sends errors through checkSessionError.
 */
package com.sybenex.android.mop;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The mobile trade (v1.0) reads: each sends the game's params, with the paging values, as the
 * query of a GET with the stored session. The member's own paths name the game account id.
 */
class MobileTradeManager extends BaseManager {

    private static final String TAG = MobileTradeManager.class.getSimpleName();

    private static volatile MobileTradeManager mInstance;

    private MobileTradeManager() {
    }

    static MobileTradeManager get() {
        if (mInstance == null) {
            synchronized (MobileTradeManager.class) {
                if (mInstance == null) {
                    mInstance = new MobileTradeManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * A "me" path: it carries the stored game account id.
     */
    void checkSaleLimit(JSONObject params, NcCallback callback, MetaData metaData) {
        get(myPath(Constants.ApiUri.MOBILE_TRADE_CHECK_SALE_LIMIT), params, null, callback, metaData);
    }

    void getAverageSalePriceInfo(JSONObject params, NcCallback callback, MetaData metaData) {
        get(Constants.ApiUri.MOBILE_TRADE_GET_AVERAGE_SALE_PRICE_INFO, params, null, callback, metaData);
    }

    /**
     * Only list_size is added; there is no page index here.
     */
    void getDeliveredEarnings(JSONObject params, int listSize, NcCallback callback, MetaData metaData) {
        get(myPath(Constants.ApiUri.MOBILE_TRADE_GET_DELIVERED_EARNINGS), params, listSize(listSize), callback, metaData);
    }

    void getMySellingItems(JSONObject params, NcCallback callback, MetaData metaData) {
        get(myPath(Constants.ApiUri.MOBILE_TRADE_GET_MY_SELLING_ITEMS), params, null, callback, metaData);
    }

    void getPolicyInfo(JSONObject params, NcCallback callback, MetaData metaData) {
        get(Constants.ApiUri.MOBILE_TRADE_GET_POLICY_INFO, params, null, callback, metaData);
    }

    void getSellingItemStates(JSONObject params, NcCallback callback, MetaData metaData) {
        get(Constants.ApiUri.MOBILE_TRADE_GET_SELLING_ITEM_STATES, params, null, callback, metaData);
    }

    /**
     * For example, pageNumber 2 and listSize 20 add page_index=2 and page_size=20 to the query.
     */
    void getSellingItems(JSONObject params, int pageNumber, int listSize, NcCallback callback, MetaData metaData) {
        NcJSONObject paging = new NcJSONObject();
        paging.put("page_index", pageNumber);
        paging.put("page_size", listSize);
        get(Constants.ApiUri.MOBILE_TRADE_GET_SELLING_ITEMS, params, paging, callback, metaData);
    }

    void getUndeliveredEarnings(JSONObject params, int listSize, NcCallback callback, MetaData metaData) {
        get(myPath(Constants.ApiUri.MOBILE_TRADE_GET_UNDELIVERED_EARNINGS), params, listSize(listSize), callback, metaData);
    }

    /**
     * The game account id is encoded before it fills the format's placeholder.
     */
    private static String myPath(String format) {
        return String.format(format, Uri.encode(NcPreference.getGameAccountId()));
    }

    /**
     * Paging that holds only list_size, for the earnings lists.
     */
    private static NcJSONObject listSize(int listSize) {
        NcJSONObject paging = new NcJSONObject();
        paging.put("list_size", listSize);
        return paging;
    }

    /**
     * The paging values are put after the params, so they replace same-named keys.
     */
    private void get(String path, JSONObject params, JSONObject paging, NcCallback callback, MetaData metaData) {
        String session = NcPreference.getSession();
        // With no session, the logout path answers the callback and no request is sent.
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // Starts empty, so a call with null params sends only the paging values.
        NcJSONObject query = new NcJSONObject();
        try {
            if (params != null) {
                // The game's params become the base of the query.
                query = new NcJSONObject(params);
            }
            if (paging != null) {
                // For example, params holding list_size=5 with paging list_size=10 send
                // list_size=10.
                for (java.util.Iterator<String> keys = paging.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    query.put(key, paging.get(key));
                }
            }
        } catch (JSONException e) {
            // On failure the error is only logged, and the request still goes out with whatever
            // query was built so far.
            LogUtils.e(TAG, "JSONException", e);
        }

        // The query is appended to the path and no body is sent.
        new NcHttpRequest(0, Utils.addParameterToUrl(path, query), null, new NcAccessToken(NcAccessToken.Type.SESSION, session),
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        // A null callback is allowed, and the result is then dropped.
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // checkSessionError sees the error first, and the response it hands back
                        // becomes the error result.
                        checkSessionError(response, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse resultResponse) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), resultResponse));
                                }
                            }
                        }, metaData);
                    }
                }).execute(metaData);
    }
}
