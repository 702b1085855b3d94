/*
 * Builds requests for geolocation, reports, good reviews and device-factor upload. The report and
 * review calls carry the caller's session token as a SESSION NcAccessToken. The device-factor call
 * and the non-session geolocation branch use APP tokens and the longer NcHttpRequest constructor.
 */
package com.sybenex.android.mop.apigate.requests;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONObject;

public class ExtraRequest {
    public static NcHttpRequest getGeolocations(boolean isForMu, String country, BaseHttpRequest.Listener listener) {
        NcHttpRequest request;
        StringBuffer meGeoUrl = new StringBuffer(Apis.GEOLOCATIONS);
        // The query always ends in empty country and city keys; the country argument never reaches
        // the URL.
        meGeoUrl.append("?country=&city=");

        // isForMu picks the token type. True sends country as a SESSION token value with the short
        // constructor. False sends it as an APP token value and adds Integer 34, null and the
        // map-log timeout from NcEnvironment.
        if (isForMu) {
            NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, country);
            request = new NcHttpRequest(Request.Method.GET, meGeoUrl.toString(), null, accessToken, listener);
        } else {
            NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, country);
            request = new NcHttpRequest(Request.Method.GET, meGeoUrl.toString(), null, accessToken, Integer.valueOf(34), null, NcEnvironment.get().getApiGateMapLogTimeout(), listener);
        }
        return request;
    }

    public static NcHttpRequest report(NcJSONObject body, String sessionToken, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);

        return new NcHttpRequest(Request.Method.POST, Apis.REPORT, body, accessToken, listener);
    }

    public static NcHttpRequest getReportRestricted(NcJSONObject queryParamters, String sessionToken, BaseHttpRequest.Listener listener){
        // The filter values go into the query string, so the GET itself has no body.
        String url = Utils.addParameterToUrl(Apis.GET_REPORT_RESTRICTED, queryParamters);
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        return new NcHttpRequest(Request.Method.GET, url, null, accessToken, listener);
    }

    public static NcHttpRequest registerGoodReview(NcJSONObject body, String sessionToken, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        // Posts the caller-built body unchanged; this builder adds no fields of its own.
        return new NcHttpRequest(Request.Method.POST, Apis.GOOD_REVIEWS, body, accessToken, listener);
    }

    public static NcHttpRequest getGoodReviewStatus(NcJSONObject body, String sessionToken, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.SESSION, sessionToken);
        return new NcHttpRequest(Request.Method.GET, Apis.GOOD_REVIRES_STATUS, null , accessToken, listener);
    }

    public static NcHttpRequest sendDeviceFactor(JSONObject body, BaseHttpRequest.Listener listener) {
        NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP, null);

        // Passes the caller's JSONObject unchanged as the body, with Integer 33 as in
        // ConfigRequest.getMaintenanceInfo.
        return new NcHttpRequest(Request.Method.POST, Apis.DEVICE_ID_SEND_FACTOR, body, accessToken, Integer.valueOf(33), listener);
    }

}
