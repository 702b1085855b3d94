/*
 * Builds the three requests sent to the app-configuration service: configuration, policy key and
 * maintenance information. All three use an APP-type NcAccessToken with a null value and send the
 * relative Apis path to NcEnvironment's configuration server through setHost. The two GET builders
 * put their fields in the query string from a string map, while the maintenance builder posts a
 * JSON body.
 */
package com.sybenex.android.mop.apigate.requests;

import android.text.TextUtils;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcUtil;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ConfigRequest {

    public static NcHttpRequest getConfiguration(int appConfigType, String appVersion, BaseHttpRequest.Listener listener) {
        Map<String, String> body = new HashMap();
        body.put("app_id", NcPlatformSdk.getAppIdInternal());
        body.put("app_config_type", String.valueOf(appConfigType));
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the SDK's own
        // app version. getMaintenanceInfo sends its appVersion as given, without this fallback.
        body.put("app_version", TextUtils.isEmpty(appVersion) ? NcPlatformSdk.getAppVersionInternal() : appVersion);
        String url = Utils.addParameterToUrl(Apis.POLICY_CONFIGURATION, body);
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
        NcHttpRequest request = new NcHttpRequest(Request.Method.GET, url, null, accessToken, listener);
        // Needed because Apis paths carry no host; this points the request at the configuration
        // server.
        request.setHost(NcEnvironment.get().getConfigurationServerUrl());
        return request;
    }

    public static NcHttpRequest getPolicyKey(int appConfigType, BaseHttpRequest.Listener listener) {
        Map<String, String> body = new HashMap();
        body.put("app_id", NcPlatformSdk.getAppIdInternal());
        body.put("app_config_type", String.valueOf(appConfigType));
        String url = Utils.addParameterToUrl(Apis.POLICY_KEY, body);
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);
        NcHttpRequest request = new NcHttpRequest(Request.Method.GET, url, null, accessToken, listener);
        request.setHost(NcEnvironment.get().getConfigurationServerUrl());
        return request;
    }

    private static final int PLATFORM_TYPE = 1;

    private static final String TAG = ConfigRequest.class.getSimpleName();

    public static NcHttpRequest getMaintenanceInfo(int appConfigType, String appVersion, String languageCode, String macAddressWithToken, BaseHttpRequest.Listener listener) {
        String macAddress = Utils.getMacAddress(NcPlatformSdk.getApplicationContext(), true);
        NcJSONObject body = new NcJSONObject();
        body.put("app_id", NcPlatformSdk.getAppIdInternal());
        body.put("app_version", appVersion);
        body.put("app_config_type", appConfigType);
        body.put("platform_type", PLATFORM_TYPE);
        body.put("language_code", languageCode);
        // Joins the caller's string and the device MAC with a pipe, so "t1" and "m2" give "t1|m2".
        body.put("check_value", String.format("%s|%s", macAddressWithToken, macAddress));
        body.put("time_zone", NcUtil.getTimeZoneOffset());
        // Sent as the string "1", unlike app_config_type and platform_type, which go in as ints.
        body.put("is_maintenance_time_required", "1");
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);

        // Uses the longer constructor and passes Integer 33 and null ahead of the listener, where
        // the two GET builders use the short form.
        NcHttpRequest request = new NcHttpRequest(Request.Method.POST, Apis.POLICY_MAINTENANCE, body, accessToken,
                Integer.valueOf(33), null, listener);
        request.setHost(NcEnvironment.get().getConfigurationServerUrl());
        return request;
    }
}
