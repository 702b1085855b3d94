package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Payment-server requests that every store shares (orders, completion, payment info, the
 * subscription check), sent with the stored session, in the pattern of GooglePaymentApiManager:
 * errors go through checkSessionError first, and a null listener is allowed.
 */
class CommonPaymentApiManager extends BaseManager {
    private static final String PAYMENT = "/mpay/v1.0/payment";
    private static final String CHECK_SUBSCRIPTIONS = "/mpay/v1.0/subscription/me/subscriptions/check";

    private static volatile CommonPaymentApiManager mInstance = null;

    private CommonPaymentApiManager() {
    }

    static CommonPaymentApiManager get() {
        if (mInstance == null) {
            synchronized (CommonPaymentApiManager.class) {
                if (mInstance == null) {
                    mInstance = new CommonPaymentApiManager();
                }
            }
        }
        return mInstance;
    }

    /** Creates the server order; the answer holds its payment_id. */
    void requestPayTry(NcJSONObject param, BaseHttpRequest.Listener listener, MetaData meta) {
        send(1, PAYMENT, param, listener, meta);
    }

    /** Completes an order on the server with the store's receipt, at the store's own path. */
    void requestPayComplete(NcJSONObject param, BaseHttpRequest.Listener listener, String path, MetaData meta) {
        send(1, path, param, listener, meta);
    }

    /**
     * Reads one order. The params go in the URL query, where UnfinishedOrdersCompleteListener
     * reads payment_id back from the request.
     */
    void getPaymentInfo(NcJSONObject params, BaseHttpRequest.Listener listener, MetaData meta) {
        send(0, Utils.addParameterToUrl(PAYMENT, params), null, listener, meta);
    }

    /** Asks whether the subscription may be bought, given the subscriptions the device owns. */
    void checkSubscription(String goodsKey, List<String> purchaseTokenList, BaseHttpRequest.Listener listener, MetaData meta) {
        NcJSONObject param = new NcJSONObject();
        param.put("app_id", NcPlatformSdk.getAppIdInternal());
        param.put("pg_id", NcEnvironment.get().getPgId());
        param.put("pg_goods_key", goodsKey);
        param.put("purchase_tokens", new JSONArray(purchaseTokenList));
        send(1, CHECK_SUBSCRIPTIONS, param, listener, meta);
    }

    private void send(int method, String path, JSONObject body, final BaseHttpRequest.Listener listener, final MetaData meta) {
        new NcHttpRequest(method, path, body, makeNcAccessToken(),
                new BaseHttpRequest.Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        if (listener != null) {
                            listener.onResponse(response);
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        checkSessionError(response, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse response) {
                                if (listener != null) {
                                    listener.onError(response);
                                }
                            }
                        }, meta);
                    }
                }).execute(meta);
    }

    private NcAccessToken makeNcAccessToken() {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            return null;
        }
        return new NcAccessToken(NcAccessToken.Type.SESSION, session);
    }
}
