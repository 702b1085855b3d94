/*
 * Reads the member's daily stamp boards and policies and takes their rewards. Each public call
 * gets the stored session through getSession, stops if the logout path has already answered, and
 * then asks DailyDashRequest to build its request. It executes that request with the metadata and
 * one shared listener, which passes success data through unchanged and sends errors through
 * checkSessionError before they reach the callback.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.requests.DailyDashRequest;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.List;
import java.util.Map;

/**
 * The member's daily stamp boards, their policies and the taking of their rewards, with the
 * stored session.
 */
class DailyStampManager extends BaseManager {

    private static volatile DailyStampManager mInstance;

    private DailyStampManager() {
    }

    static DailyStampManager get() {
        if (mInstance == null) {
            synchronized (DailyStampManager.class) {
                if (mInstance == null) {
                    mInstance = new DailyStampManager();
                }
            }
        }
        return mInstance;
    }

    void getMyDashboards(List<Integer> dailyDashIds, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        // A null session means getSession has already answered the callback, so returning here is
        // all that is needed.
        String session = getSession(callback, metaData);
        if (session == null) return;
        // DailyDashRequest builds the path and the content from the ids and the extra data; this
        // class supplies only the session and the listener.
        DailyDashRequest.getMyBoards(dailyDashIds, extraData, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getPolicyInfo(boolean isCompact, List<Integer> dailyDashIds, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        // isCompact is handed on unchanged.
        DailyDashRequest.getPolicies(isCompact, dailyDashIds, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void takeRewards(List<Object> targetRewards, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        // The rewards list and the extra data are handed on as the game gave them.
        DailyDashRequest.takeRewards(targetRewards, extraData, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    /**
     * The stored session, or null after the logout path has answered the callback.
     */
    private String getSession(NcCallback callback, MetaData metaData) {
        String session = NcPreference.getSession();
        // Covers both a null and an empty stored session.
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return null;
        }
        return session;
    }

    private BaseHttpRequest.Listener getHttpRequestListener(final NcCallback callback, final MetaData metaData) {
        // A null callback is allowed on both paths, and the result is then dropped.
        return new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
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
