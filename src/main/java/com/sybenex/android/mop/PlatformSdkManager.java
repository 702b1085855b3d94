/*
 * Serves as the SDK's entry point for three tasks: session-authenticated calls to a fixed set of
 * API path prefixes, the web UI theme and locale parameters, and Android runtime permission
 * checks. callApi needs a stored session, a whitelisted path and a known HTTP verb before it sends
 * the request, and results reach the caller through NcCallback. The chosen theme is kept in the
 * single shared instance, so setTheme changes what getTheme and getWebExtraParams return
 * afterwards. Permission requests that need the user are handed to RequestPermissionFragment, and
 * its result comes back through InternalCallbackHelper.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.RequestPermissionFragment;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcDeviceUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class PlatformSdkManager extends BaseManager {
    final static private String TAG = "PlatformSdkManager";
    /**
     * Marks an HTTP verb that callApi does not recognise, so the switch can fall through to one
     * shared error path.
     */
    final static private int INVALID_HTTP_METHOD = -9999;

    static private PlatformSdkManager mInstance = null;

    /**
     * Holds the path prefixes callApi accepts. A match is a plain prefix test, so "/yeti/items"
     * passes but "/yeti" fails because it lacks the trailing slash.
     */
    private List<String> mWhiteListPath = new ArrayList<String>() {{
        add("/mobile_trade/");
        add("/yeti/");
        add("/virtual_currency/");
        add("/mobile_virtual_currency/");
        add("/mobile_purchase/");
    }};

    /**
     * Starts in dark mode until setTheme is called.
     */
    private PlatformSdkManager.ThemeType mTheme = PlatformSdkManager.ThemeType.DARK_MODE;

    /**
     * Uses double-checked locking to create the shared instance lazily.
     */
    static PlatformSdkManager get() {
        if (mInstance == null) {
            synchronized (PlatformSdkManager.class) {
                if (mInstance == null) {
                    mInstance = new PlatformSdkManager();
                }
            }
        }

        return mInstance;
    }

    public enum ThemeType {
        DARK_MODE("dark", 0),
        LIGHT_MODE("light", 1);

        private final String modeName;
        private final int value;

        ThemeType(String modeName, int value) {
            this.modeName = modeName;
            this.value = value;
        }

        /**
         * Overloads the enum's built-in valueOf(String). Any number other than 1 maps to
         * DARK_MODE, so 5 or -1 both give dark.
         */
        public static ThemeType valueOf(int value) {
            switch (value) {
                case 0:
                    return DARK_MODE;
                case 1:
                    return LIGHT_MODE;
                default:
                    return DARK_MODE;
            }
        }

        public String getModeName() {
            return modeName;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Checks run in this order: session, path whitelist, verb. When no session is stored, the call
     * goes to logoutInternalWithCallback instead of the network, and no request is made.
     */
    void callApi(final String method, final String path, JSONObject postData,
                 final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
            return;
        }

        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, session);

        boolean isWhiteListMatched = false;

        for (String whiteListPath : mWhiteListPath) {
            if (path.startsWith(whiteListPath)) {
                isWhiteListMatched = true;
                break;
            }
        }

        // Rejects any path outside the prefixes with CALL_API_INVALID_PATH, so the network is
        // never reached for it.
        if (!isWhiteListMatched) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.CALL_API_INVALID_PATH));
            }
            return;
        }

        int httpMethod;

        // Matching ignores case, so "GET" and "Get" both select code 0. The codes 0 to 3 match the
        // numbers PushManager passes for GET, PUT, DELETE and POST.
        switch (method.toLowerCase()) {
            case "get": {
                // A GET never sends a body, even when the caller passes postData.
                postData = null;
                httpMethod = 0;
                break;
            }

            case "post": {
                httpMethod = 1;
                break;
            }

            case "put": {
                httpMethod = 2;
                break;
            }

            case "delete": {
                httpMethod = 3;
                break;
            }

            default: {
                httpMethod = INVALID_HTTP_METHOD;
                break;
            }
        }

        if (httpMethod == INVALID_HTTP_METHOD) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PARAMETER));
            }
            return;
        }

        // Copies into final locals so the values can be captured by the listener below.
        final JSONObject _postData = postData;
        final int _httpMethod = httpMethod;

        NcHttpRequest httpRequest = new NcHttpRequest(_httpMethod, path, _postData, accessToken, 33, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse res) {
                // Passes the response data to the caller unchanged.
                NcJSONObject data = res.getData();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }

            @Override
            public void onError(HttpResponse httpResponse) {
                // Runs error replies through the session check first, so the caller sees the error
                // only after that check completes.
                checkSessionError(httpResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse res) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), res));
                        }
                    }
                }, meta);
            }
        });

        httpRequest.execute(meta);
    }

    int getTheme() {
        return mTheme.getValue();
    }

    /**
     * Builds one-element value arrays keyed "theme" and "locale". For example, dark mode with
     * language "ko_KR" gives theme ["dark"] and locale ["ko-KR"].
     */
    Map<String, String[]> getWebExtraParams() {
        String locale = NcPlatformSdk.getLanguageCodeInternal().replace('_', '-'); // BCP-47

        Map<String, String[]> map = new HashMap<>();
        String[] themeArray = new String[1];
        themeArray[0] = mTheme.getModeName();
        map.put("theme", themeArray);

        String[] localeArray = new String[1];
        localeArray[0] = locale;
        map.put("locale", localeArray);

        return map;
    }

    void setTheme(int themeValue) {
        mTheme = ThemeType.valueOf(themeValue);
    }

    /**
     * Reports success without asking the user when either the device or the app's target SDK is
     * below Marshmallow. Otherwise it asks only when at least one permission is not yet granted.
     */
    void checkPermissions(Activity activity, String[] permissions, final NcCallback callback, MetaData meta) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || NcDeviceUtils.getTargetSdkVersion(activity) < Build.VERSION_CODES.M) {
            // API 23(Marshmallow) 미만. 혹은 타겟 API 버전이 23 미만인 경우.
            if (callback != null) {
                callback.onCompleted(RequestPermissionFragment.buildSuccessLowerApi23());
            }
        } else {
            try {
                // The loop has no early exit, so every permission is checked. An empty array
                // leaves check true and is reported as all granted.
                boolean check = true;
                for (String p : permissions) {
                    check &= (ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED);
                }
                if (check) {
                    if (callback != null) {
                        callback.onCompleted(RequestPermissionFragment.buildSuccessAllGrantedPermission(permissions));
                    }
                    return;
                }
            } catch (NoSuchMethodError e) {
                // 권한 확인 메서드가 없는 구버전 라이브러리인 경우
                if (callback != null) {
                    callback.onCompleted(RequestPermissionFragment.buildSuccessLowerApi23());
                }
                return;
            }

            // An IllegalArgumentException raised while starting the request is reported as
            // INVALID_PERMISSION, and any other exception as UNKNOWN.
            try {
                requestPermission(activity, permissions, callback);
            } catch(IllegalArgumentException e2) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PERMISSION));
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.UNKNOWN));
                }
            }
        }
    }

    /**
     * Registers the result handler before the activity is started, so the fragment's reply has a
     * receiver. The fragment delivers an NcResult as the first argument.
     */
    private static void requestPermission(Activity activity, String[] permissions, final NcCallback callback) {
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.REQUEST_PERMISSIONS, new InternalCallback() {
            @Override
            public Object callback(Object... args) {
                if (callback != null) {
                    try {
                        callback.onCompleted((NcResult) args[0]);
                    } catch (Exception e) {
                        LogUtils.e(TAG, "Exception : ", e);
                    }
                }
                return null;
            }
        });

        Bundle bundle = new Bundle();
        // The fragment reads the permission list from this bundle key.
        bundle.putStringArray("extra_key_permissions", permissions);

        Utils.startNcActivity(activity, RequestPermissionFragment.class, bundle);
    }
}
