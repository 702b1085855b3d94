package com.sybenex.android.mop;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONException;

/**
 * Session-error handler for the registration lookup. owner supplies the token, options, access
 * token, callback and meta.
 */
class PushManager$2$1 implements BaseManager.CheckSessionCallback {
    final PushManager$2 owner;

    PushManager$2$1(PushManager$2 owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(HttpResponse res) {
        // If the error body lacks an integer "error", this stays 0 and the error is passed on.
        int error = 0;
        try {
            error = res.getError().getInt("error");
        } catch (JSONException e) {
            LogUtils.w(PushManager.TAG, "Json Exception");
        }

        // 4412: 등록되지 않은 기기이므로 새로 등록
        if (error == 4412) {
            NcJSONObject postData = new NcJSONObject();

            postData.put("app_id", NcPlatformSdk.getAppIdInternal());
            postData.put("device_token", owner.deviceToken);
            postData.put("push_provider_code", "GCM");

            if (NcEnvironment.get().isBasedOnUserId()) {
                postData.put("user_key", UserManager.get().getUserId());
            } else {
                postData.put("game_account_id", UserManager.get().getGameAccountId());
            }

            // Options may be null here, unlike in an update.
            if (null != owner.options) {
                for (String key : owner.options.keySet()) {
                    postData.put(key, owner.options.get(key));
                }
            }

            // Code 1 is a POST, sent to the plural "/devices" path.
            new NcHttpRequest(1, "/mobile_push/v1.0/devices", postData, owner.accessToken, new BaseHttpRequest.Listener() {
                @Override
                public void onResponse(HttpResponse res) {
                    NcJSONObject data = res.getData();
                    LogUtils.d(PushManager.TAG, "requestRegisterPushDeviceToken : %s", data);
                    // The token is cached only after the server accepts it, so getDeviceToken
                    // returns it only then.
                    NcPreference.setFcmDeviceToken(owner.deviceToken);
                    owner.callback.onCompleted(NcResultBuilder.buildSuccess());
                }

                @Override
                public void onError(HttpResponse httpResponse) {
                    // This failure goes straight to the caller, without checkSessionError.
                    owner.callback.onCompleted(NcResultBuilder.buildError(owner.meta.getApiDomain(), httpResponse));
                }
            }).execute(owner.meta);
        } else {
            owner.callback.onCompleted(NcResultBuilder.buildError(owner.meta.getApiDomain(), res));
        }
    }
}
