/*
 * Issues the payment server requests used by the Google purchase flow, as a lazily created
 * singleton built on BaseManager. Each method builds an NcHttpRequest with the current session
 * token and wraps the caller's listener: successful responses are forwarded directly, while errors
 * first pass through checkSessionError and reach the caller only from its completion callback. A
 * null caller listener is allowed, and the request then runs without reporting anywhere.
 * makeNcAccessToken reads the stored session on every call, so each request uses the session
 * current at the time it is built.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.Iterator;

class GooglePaymentApiManager extends BaseManager {
    private static final String TAG = GooglePaymentApiManager.class.getSimpleName();

    /**
     * volatile lets the unlocked check in get() see a fully constructed instance.
     */
    private static volatile GooglePaymentApiManager mInstance = null;

    private GooglePaymentApiManager() {
    }

    static GooglePaymentApiManager get() {
        if (mInstance == null) {
            synchronized (GooglePaymentApiManager.class) {
                if (mInstance == null) {
                    mInstance = new GooglePaymentApiManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Sends the purchase completion request for the given parameters to the completion endpoint,
     * with errors routed through the session check before reaching the caller.
     */
    void requestPayCompleteUnfinishedOrders(NcJSONObject param, final BaseHttpRequest.Listener listener, final MetaData meta) {
        BaseHttpRequest request = new NcHttpRequest(1, "/mpay/v1.0/payment/complete/google", param, makeNcAccessToken(),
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
                });

        // Set before the forced-error check, so it applies only when the request is actually
        // executed.
        request.setRetry(2);

        try {
            // When the forced-error switch is on, the caller receives a built UNAVAILABLE_SERVER
            // error response without any network call or session check, and the request is never
            // executed.
            if (NcPlatformSdk.isForceErrorPayComplete()) {
                if (listener != null) {
                    NcError.Error serverError = NcError.Error.UNAVAILABLE_SERVER;
                    NcJSONObject error = NcError.buildErrorJsonObject(serverError, "Force error PayComplete.");
                    listener.onError(new HttpResponse(request, null, error));
                }
                return;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "ForceErrorPayComplete error.");
        }

        request.execute(meta);
    }

    /**
     * Same wrapping as the completion request, for the promo code completion endpoint, with no
     * retry count set.
     */
    void requestPayPromoComplete(NcJSONObject param, final BaseHttpRequest.Listener listener, final MetaData meta) {
        new NcHttpRequest(1, "/mpay/v1.0/google/promocode/complete", param, makeNcAccessToken(),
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

    /**
     * Sends no body; the count comes back in the response passed to the caller.
     */
    void getRebillingCount(final BaseHttpRequest.Listener listener, final MetaData meta) {
        new NcHttpRequest(0, "/mpay/v1.0/payments/rebilling/count", null, makeNcAccessToken(),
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

    /**
     * param must be non-null since its keys are read directly. Its entries become the query
     * string: for example page=1 and size=20 give "/mpay/v1.0/payments/rebilling?page=1&size=20",
     * in the order the key iterator returns them, with each value in the string form opt gives.
     */
    void getRebillingList(NcJSONObject param, final BaseHttpRequest.Listener listener, final MetaData meta) {
        StringBuilder sb = new StringBuilder().append("/mpay/v1.0/payments/rebilling");
        sb.append("?");

        // NOTE
        // params are appended to the url as query string.
        Iterator<String> iter = param.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            // Empty keys are skipped, and "&" is added only while more keys remain.
            if (!TextUtils.isEmpty(key)) {
                sb.append(key).append("=").append(param.opt(key));

                if (iter.hasNext()) {
                    sb.append("&");
                }
            }
        }

        new NcHttpRequest(0, sb.toString(), null, makeNcAccessToken(),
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

    /**
     * Returns null when no session is stored, so the request is built without an access token;
     * otherwise it wraps the session as a SESSION-type token.
     */
    NcAccessToken makeNcAccessToken() {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            return null;
        }

        return new NcAccessToken(NcAccessToken.Type.SESSION, session);
    }
}
