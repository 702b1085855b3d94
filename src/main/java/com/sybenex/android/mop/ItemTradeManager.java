/*
 * Sends item-trade API calls over NcHttpRequest using the stored session. callApi checks, in this
 * order, that a session exists, that the path starts with an allowed prefix and that the HTTP verb
 * is known. Any failed check ends the call before a request is made. A request that is sent
 * reports either its response data as success or its error after the session check.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ItemTradeManager extends BaseManager {

    /**
     * volatile, so the double-checked locking in get hands other threads a fully built instance.
     */
    private static volatile ItemTradeManager mInstance;

    /**
     * Allowed path prefixes. Because of the trailing slash, "/mobile_trade/items" passes but
     * "/mobile_trade" alone does not.
     */
    private List<String> mPathWhiteList = new ArrayList<String>() {{
        add("/mobile_trade/");
    }};

    public static ItemTradeManager get() {
        if (mInstance == null) {
            synchronized (ItemTradeManager.class) {
                if (mInstance == null) {
                    mInstance = new ItemTradeManager();
                }
            }
        }
        return mInstance;
    }

    void callApi(String httpMethod, String httpPath, JSONObject jsonParams, NcCallback callback, MetaData metaData) {
        // With no stored session the call goes to logoutInternalWithCallback instead of the
        // network.
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);
        boolean isValid = false;
        for (String path : mPathWhiteList) {
            if (httpPath.startsWith(path)) {
                isValid = true;
                break;
            }
        }

        if (!isValid) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.ITEM_TRADE_INVALID_API_PATH));
            }
            return;
        }

        int method;
        // Matching ignores case, so "PUT" and "put" both give 2. -9999 marks an unknown verb.
        switch (httpMethod.toLowerCase()) {
            case "get":
                method = 0;
                break;
            case "post":
                method = 1;
                break;
            case "put":
                method = 2;
                break;
            case "delete":
                method = 3;
                break;
            default:
                method = -9999;
                break;
        }

        if (method == -9999) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            }
            return;
        }

        // Every callback use is null-checked, so callers may pass no callback. The request runs
        // with the same metadata.
        new NcHttpRequest(method, httpPath, jsonParams, accessToken, 33, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }

            @Override
            public void onError(HttpResponse error) {
                // Errors pass through checkSessionError first, and the response it returns is the
                // one reported.
                checkSessionError(error, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                        }
                    }
                }, metaData);
            }
        }).execute(metaData);
    }
}
