/*
 * Runs the v2.0 mobile trade calls for the logged-in member. Each public method first gets the
 * stored session through getSession and returns at once if the logout path has already answered
 * the callback. Otherwise it asks MobileTradeRequest to build the request for its endpoint from
 * the game's params, any paging values and the session. It then executes that request with the
 * metadata and one shared listener. Success hands the response data to the callback unchanged, and
 * errors go through checkSessionError before they become an error result.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.requests.MobileTradeRequest;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONObject;

/**
 * The mobile trade (v2.0) calls, with the stored session: the member's own paths are "me" paths.
 */
class MobileTradeManagerV2 extends BaseManager {

    /**
     * volatile together with the double check in get, so each thread sees a fully built instance.
     */
    private static volatile MobileTradeManagerV2 mInstance;

    private MobileTradeManagerV2() {
    }

    static MobileTradeManagerV2 get() {
        if (mInstance == null) {
            synchronized (MobileTradeManagerV2.class) {
                if (mInstance == null) {
                    mInstance = new MobileTradeManagerV2();
                }
            }
        }
        return mInstance;
    }

    void checkSaleLimit(JSONObject params, NcCallback callback, MetaData metaData) {
        // A null session means getSession has already answered the callback, so returning here is
        // all that is needed.
        String session = getSession(callback, metaData);
        if (session == null) return;
        MobileTradeRequest.checkSaleLimit(params, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getAverageSalePriceInfo(JSONObject params, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        MobileTradeRequest.getAverageSalePriceInfo(params, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getDeliveredEarnings(JSONObject params, int listSize, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        // Only a list size is passed for the earnings lists, with no page index.
        MobileTradeRequest.getDeliveredEarnings(params, listSize, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getMyFavorites(JSONObject params, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        // The favorites read, register and remove calls all take just the params and the session.
        MobileTradeRequest.getMyFavorites(params, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getMySellingItems(JSONObject params, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        MobileTradeRequest.getMySellingItems(params, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getPolicyInfo(JSONObject params, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        MobileTradeRequest.getPolicyInfo(params, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getSalesChart(JSONObject params, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        MobileTradeRequest.getSalesChart(params, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getSellingItemStates(JSONObject params, int pageIndex, int listSize, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        // The page index and list size are handed on unchanged; MobileTradeRequest decides where
        // they go.
        MobileTradeRequest.getSellingItemStates(params, pageIndex, listSize, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getSellingItems(JSONObject params, int pageIndex, int listSize, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        // The same paging pair as getSellingItemStates.
        MobileTradeRequest.getSellingItems(params, pageIndex, listSize, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getUndeliveredEarnings(JSONObject params, int listSize, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        // Only a list size, as in getDeliveredEarnings.
        MobileTradeRequest.getUndeliveredEarnings(params, listSize, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void registerMyFavorites(JSONObject params, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        // Registering and removing favorites use the same listener as the reads, so their results
        // take the same form.
        MobileTradeRequest.registerMyFavorites(params, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void removeMyFavorites(JSONObject params, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        MobileTradeRequest.removeMyFavorites(params, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    /**
     * The stored session, or null after the logout path has answered the callback.
     */
    private String getSession(NcCallback callback, MetaData metaData) {
        String session = NcPreference.getSession();
        // Covers both a null and an empty stored session, and the logout path answers the
        // callback.
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return null;
        }
        return session;
    }

    private BaseHttpRequest.Listener getHttpRequestListener(final NcCallback callback, final MetaData metaData) {
        // Shared by every call, so all the v2 results reach the game in the same form.
        return new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // A null callback is allowed, and the result is then dropped.
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // checkSessionError sees the error first, and the response it hands back becomes
                // the error result.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse resultResponse) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), resultResponse));
                        }
                    }
                }, metaData);
            }
        };
    }
}
