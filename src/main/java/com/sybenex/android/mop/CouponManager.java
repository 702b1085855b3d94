/*
 * Redeems a coupon and lists the redeemed coupons for the logged-in member. Both calls read the
 * stored session first and take the logout path when it is missing. Otherwise they send one
 * NcHttpRequest with that session, and both share one listener that turns the outcome into the
 * game's callback result.
 */
package com.sybenex.android.mop;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

/**
 * Coupons of the logged-in member: redeems one for a game character and lists the redeemed ones,
 * with the stored session.
 */
class CouponManager extends BaseManager {

    /**
     * volatile together with the double check in get, so each thread sees a fully built instance.
     */
    private static volatile CouponManager mInstance;

    private CouponManager() {
    }

    static CouponManager get() {
        if (mInstance == null) {
            synchronized (CouponManager.class) {
                if (mInstance == null) {
                    mInstance = new CouponManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The coupon key is a path segment; the server id and the character go in the body, and
     * those that are null are left out.
     */
    void consumeCoupon(String couponKey, Short gameServerId, String characterKey, String characterName,
                       NcCallback callback, MetaData metaData) {
        String session = NcPreference.getSession();
        // With no session, logoutInternalWithCallback answers the callback and no request is sent.
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        NcJSONObject body = new NcJSONObject();
        if (gameServerId != null) {
            // Short is widened to int for the body; a null id is left out rather than sent.
            body.put("game_server_id", gameServerId.intValue());
        }
        body.put("character_key", characterKey);
        body.put("character_name", characterName);

        // The key is encoded so that characters such as a space or slash cannot break the path;
        // for example "A B/C" becomes "A%20B%2FC".
        String path = String.format(Constants.ApiUri.MOBILE_COUPON_CONSUME_COUPON, Uri.encode(couponKey));
        new NcHttpRequest(1, path, body, new NcAccessToken(NcAccessToken.Type.SESSION, session),
                getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getConsumedCoupons(int pageIndex, int pageSize, NcCallback callback, MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return;
        }

        // The page values fill the path format as given, with no range check here.
        String path = String.format(Constants.ApiUri.MOBILE_COUPON_GET_CONSUMED_COUPONS, pageIndex, pageSize);
        new NcHttpRequest(0, path, null, new NcAccessToken(NcAccessToken.Type.SESSION, session),
                getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    /**
     * Success hands on the response data; an error goes through the session check first.
     */
    private BaseHttpRequest.Listener getHttpRequestListener(final NcCallback callback, final MetaData metaData) {
        // Shared by both calls, so success and error reach the callback in the same form.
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
                // checkSessionError looks at the error first, and the response it hands back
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
        };
    }
}
