package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.OnWebViewEventListener;
import com.sybenex.android.mop.unreal.utils.JsonUtils;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.unreal.utils.Utils;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge between the native Unreal layer and NcPlatformSdk. Every entry point receives its
 * arguments as one JSON string, parses it through SdkParams, and passes params.getMetaData() as
 * the last SDK argument. Calls with a callbackId answer through nativeCallback. Getters return
 * their value directly.
 */
public class NcPlatformSdkUnreal {

    private final static String TAG = "NcPlatformSdkUnreal";

    /**
     * 네이티브 쪽으로 응답을 전달하는 함수
     * @param callbackid 콜백id
     * @param result 결과(json형식)
     */
    private static native void nativeCallback(String callbackid, String result);
    /**
     * Pushes WebView events to native code. It carries no callbackId, so an event is not tied to
     * any single request.
     */
    private static native void nativeWebViewEvent(String customData);

    /**
     * http_method 값에 따라 API를 호출하고 결과를 콜백으로 전달한다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public void callApi(final String callbackId,  final Activity activity,
                        final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal callApi Start with Params :" + requestData);
        // Parsing and the SDK call run on the UI thread, so callApi returns before the request
        // starts. The result reaches native code only through nativeCallback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(requestData);
                    int httpMethodType = params.getInt("http_method");
                    String path = params.getString("path");
                    JSONObject body = null;
                    // body stays null when the key is absent or holds JSON null, and that null is
                    // what NcPlatformSdk.callApi receives.
                    if (!params.isNull("body"))
                        body = params.getJsonObject("body");
                    String httpMethodStr = "";
                    // Maps the numeric method code to a verb name: 0 get, 1 post, 2 patch, 3
                    // delete, 4 put. There is no default branch, so any other code is passed on as
                    // an empty string.
                    switch (httpMethodType) {
                        case 0 :
                            httpMethodStr = "get";
                            break;
                        case 1 :
                            httpMethodStr = "post";
                            break;
                        case 2 :
                            httpMethodStr = "patch";
                            break;
                        case 3 :
                            httpMethodStr = "delete";
                            break;
                        case 4 :
                            httpMethodStr = "put";
                            break;

                    }

                    NcPlatformSdk.callApi(httpMethodStr, path, body, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            // The reply is keyed by the id the native caller supplied, and the
                            // result is sent as serialized JSON.
                            nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcPlatformSdkUnreal callApi End");
                        }
                    }, params.getMetaData());

                } catch (JSONException e) {
                    // A parse failure is only logged. No nativeCallback is sent, so the native
                    // side never gets a reply for this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * 권한 요청 팝업을 띄운 후 permissions 정보에 대해서 현재 사용자의 디바이스에 설정값을 반환한다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public void checkRuntimePermissions(final String callbackId, final Activity activity,
                                        final String requestData) {

        LogUtils.d("DEBUG", "NcPlatformSdkUnreal checkRuntimePermissions Start with params : " + requestData);
        // Runs on the UI thread because the SDK shows a permission popup. The method returns
        // before the user answers.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(requestData);
                    String[] permissions = params.getStringArray("permissions");
                    NcPlatformSdk.checkRuntimePermissions(activity, permissions, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    // As in callApi, a parse failure leaves this callbackId without a reply.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * App 의 app ID 를 문자열로 반환한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     * @return app_id(string)
     */
    public String getAppId(final Activity activity, final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal getAppId Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            String appId = NcPlatformSdk.getAppId(params.getMetaData());
            // A null from the SDK becomes "". That is the same value returned on a parse failure,
            // so the caller cannot tell the two cases apart.
            return appId != null ? appId : "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * App 의 서명값을 조회한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     * @return app_signature(string)
     */
    public String getAppSignature(final Activity activity, final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal getAppSignature Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            String appSignature = NcPlatformSdk.getAppSignature(params.getMetaData());
            return appSignature != null ? appSignature : "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * App 의 version 을 문자열로 반환한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     * @return app_version(string)
     */
    public String getAppVersion(final Activity activity, final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal getAppVersion Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            String appVersion = NcPlatformSdk.getAppVersion(params.getMetaData());
            return appVersion != null ? appVersion : "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * 현재 국가코드 문자열을 반환한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     * @return country_code(string)
     */
    public String getCountryCode(final Activity activity, final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal getCountryCode Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            String countryCode = NcPlatformSdk.getCountryCode(params.getMetaData());
            return countryCode != null ? countryCode : "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * 현재 NC Platform SDK 가 사용하는 환경 정보를 반환한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     * @return 현재 환경정보(string)
     */
    public String getEnvironment(final Activity activity, final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal getEnvironment Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            Map<String, String> resultMap = NcPlatformSdk.getEnvironment(params.getMetaData());
            // Each map entry becomes a string field of the returned JSON object.
            JSONObject result = new JSONObject(resultMap);
            LogUtils.d("DEBUG", "NcPlatformSdkUnreal getEnvironment End");
            return result.toString();
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            // "" is not a JSON object, so a caller that parses the result must treat it as
            // failure.
            return "";
        }
    }

    /**
     * 현재 설정된 언어 문자열을 반환한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     * @return 현재 설정된 언어 문자열
     */
    public String getLanguageCode(final Activity activity, final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal getLanguageCode Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            String languageCode = NcPlatformSdk.getLanguageCode(params.getMetaData());
            return languageCode != null ? languageCode : "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * 현재 참조하고 있는 SDK 버전을 문자열로 반환한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     * @return sdk_version(string)
     */
    public String getSdkVersion(final Activity activity, final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal getPluginVersion Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            String sdkVersion = NcPlatformSdk.getSdkVersion(params.getMetaData());
            return sdkVersion != null ? sdkVersion : "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }
    /**
     * 다이얼로그 UI 테마를 반환한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     * @return theme_type(int)
     */
    public int getTheme(final Activity activity, final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal getTheme Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            return NcPlatformSdk.getTheme(params.getMetaData());
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            // 0 is returned on a parse failure, and the caller cannot tell it from a real theme
            // type of 0.
            return 0;
        }
    }

    /**
     * 고유 등록 정보인 APP ID 와 APP 서명, APP 버전 정보를 SDK 에 등록한다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public synchronized void initialize(final String callbackId,  final Activity activity,
                                       final String requestData) {
        // The synchronized methods lock this instance. That serializes initialize,
        // setLanguageCode, setTheme and updateAppVersion on the same object, but not the
        // unsynchronized methods.
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal Initialize Start with Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);


                // Unlike the UI-thread entry points, this call runs on the caller's thread.
                NcPlatformSdk.initialize(activity,
                        params.getString("appId"),
                        params.getString("appSignature"),
                        params.getString("appVersion"),
                        params.getMetaData());

                // An empty JSON object signals completion. It is sent only after
                // NcPlatformSdk.initialize returns and all three parameter reads succeeded.
                nativeCallback(callbackId, "{}");
                LogUtils.d("DEBUG", "NcPlatformSdkUnreal Initialize End");

        } catch (JSONException e) {
            // If any parameter read throws, the SDK is not initialized and no reply is sent for
            // this callbackId.
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
    }

    /**
     * WebView를 화면에 표현하기 위해 호출한다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public void openWebView(final String callbackId,  final Activity activity,
                                           final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal openWebView Start with Params : " + requestData);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing happens inside the UI-thread task, so errors in the request only
                    // show up after openWebView has already returned.
                    SdkParams params = new SdkParams(requestData);

                    String url = params.getString("url");
                    boolean authRequired = params.getBoolean("authRequired");

                    NcPlatformSdk.openWebView(activity, url, authRequired, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    // The WebView is not opened and no reply is sent for this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * SDK 를 통해 남기는 Log 의 노출여부를 설정한다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public void setEnableLog(final String callbackId,  final Activity activity,
                             final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal setEnableLog Start with Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            NcPlatformSdk.setEnableLog(params.getBoolean("isShow"), params.getMetaData());
            // The reply is sent on the calling thread right after the setter returns. It is "{}"
            // because the setter yields no result.
            nativeCallback(callbackId, "{}");
        } catch (JSONException e) {
            // A parse failure sends no reply, so native code waiting on callbackId gets nothing.
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
    }

    /**
     * Map Log 의 노출여부를 설정한다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public void setEnableMapLog(final String callbackId,  final Activity activity,
                                final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal setEnableMapLog Start with Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            NcPlatformSdk.setEnableMapLog(params.getBoolean("enabled"), params.getMetaData());
            nativeCallback(callbackId, "{}");
        } catch (JSONException e) {
            // As in setEnableLog, a parse failure means no reply is sent.
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
    }

    /**
     * App 의 Runtime 에 접속하고자 하는 환경 정보를 설정한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public boolean setEnvironment(final Activity activity, final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal setEnvironment Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            // The "environment" object is flattened into a String map before it is handed to the
            // SDK.
            Map<String, String> environment = JsonUtils.getStringMapFromJsonObject(params.getJSONObject("environment"));

            // This "End" log is written before NcPlatformSdk.setEnvironment runs.
            LogUtils.d("DEBUG", "NcPlatformSdkUnreal setEnvironment End");
            return NcPlatformSdk.setEnvironment(environment, params.getMetaData());
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            // false covers both a parse failure and an SDK refusal.
            return false;
        }
    }

    /**
     * 사용할 언어를 설정한다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public synchronized void setLanguageCode(final String callbackId,  final Activity activity,
                                final String requestData) {

        LogUtils.d("DEBUG", "NcPlatformSdkUnreal setLanguageCode Start with Params : " + requestData);

        try {

            SdkParams params = new SdkParams(requestData);
            NcPlatformSdk.setLanguageCode(params.getString("languageCode"), params.getMetaData());
            nativeCallback(callbackId, "{}");
            LogUtils.d("DEBUG", "NcPlatformSdkUnreal setLanguageCode End");

        } catch (JSONException e) {
            // The language is left unchanged and no reply is sent.
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
    }

    /**
     * Webview 커스텀 값 입력 이벤트를 받기 위해서 호출하는 함수이다.
     * @param activity 안드로이드 액티비티
     */
    public void setOnWebViewEventListener(final Activity activity) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal setOnWebViewEventListener Start");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is registered on the UI thread. Each later custom-value event is
                // wrapped with the type "custom_value" and sent through nativeWebViewEvent.
                NcPlatformSdk.setOnWebViewEventListener(new OnWebViewEventListener() {
                    @Override
                    public void onCustomValueEvent(String custom) {
                        nativeWebViewEvent(Utils.toWebViewEventJsonString("custom_value", custom));
                    }
                });
            }
        });
    }

    /**
     * UI 테마를 변경할 수 있다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public synchronized void setTheme(final String callbackId,  final Activity activity,
                                final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal setTheme Start with Params : " + requestData);
        try {

            SdkParams params = new SdkParams(requestData);
            // themeType is passed as a raw int with no range check.
            NcPlatformSdk.setTheme(params.getInt("themeType"), params.getMetaData());
            nativeCallback(callbackId, "{}");
            LogUtils.d("DEBUG", "NcPlatformSdkUnreal setTheme End");

        } catch (JSONException e) {
            // The theme is left unchanged and no reply is sent.
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
    }

    /**
     * 약관 동의 화면을 표시하고 결과를 콜백으로 전달한다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public void showAgreement(final String callbackId,  final Activity activity,
                              final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal showAgreement Start with Params :" + requestData);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(requestData);
                    // Copies the camelCase request keys into the snake_case keys the SDK map
                    // expects, for example termsUrl becomes terms_url.
                    Map<String, String> agreementUrls = new HashMap<>();

                    // If any of the four reads throws, no agreement screen is shown and no reply
                    // is sent.
                    int displayType = params.getInt("displayType");
                    agreementUrls.put("terms_url", params.getString("termsUrl"));
                    agreementUrls.put("privacy_url", params.getString("privacyUrl"));
                    agreementUrls.put("additional_url", params.getString("additionalUrl"));

                    NcPlatformSdk.showAgreement(activity, displayType, agreementUrls, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult result) {
                            nativeCallback(callbackId, result.toJsonString());
                            LogUtils.d("DEBUG", "NcPlatformSdkUnreal showAgreement End");
                        }
                    }, params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * App 의 version 을 변경한다.
     * @param callbackId 콜백id
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public synchronized void updateAppVersion(final String callbackId,  final Activity activity,
                                 final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal updateAppVersion Start with Params : " + requestData);
        try {

            SdkParams params = new SdkParams(requestData);
            // Unlike initialize, this changes only the version and leaves appId and appSignature
            // as they were.
            NcPlatformSdk.updateAppVersion(params.getString("appVersion"), params.getMetaData());
            nativeCallback(callbackId, "{}");
            LogUtils.d("DEBUG", "NcPlatformSdkUnreal updateAppVersion End");

        } catch (JSONException e) {
            // The version stays unchanged and no reply is sent.
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
    }

    /**
     * App 의 country code(국가 코드)를 갱신하고 반환한다.
     * @param activity 안드로이드 액티비티
     * @param requestData(jsonObject) request param들
     */
    public String refreshCountryCode(final Activity activity,
                                         final String requestData) {
        LogUtils.d("DEBUG", "NcPlatformSdkUnreal refreshCountryCode Start : Params : " + requestData);
        try {
            SdkParams params = new SdkParams(requestData);
            String countryCode = NcPlatformSdk.refreshCountryCode(params.getMetaData());
            // As in getCountryCode, null and a parse failure both come back as "".
            return countryCode != null ? countryCode : "";
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

}
