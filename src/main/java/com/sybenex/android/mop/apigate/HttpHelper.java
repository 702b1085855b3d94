/*
 * Static helpers for Authorization and User-Agent values, URL-safe Base64 and full URLs.
 * buildJwtHeader builds an RS256 token: a Base64url header, then Base64url claims holding issuer,
 * issue time, token type, an optional access token and request params, then a SHA256withRSA
 * signature over "header.claims". The signing key is appSignature, decoded as a PKCS#8 RSA private
 * key.
 */
package com.sybenex.android.mop.apigate;

import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.utils.LogUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONObject;

class HttpHelper {
    private static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * Encodes the string with the platform default charset, which is UTF-8 on Android.
     */
    static String base64UrlEncode(String src) {
        return base64UrlEncode(src.getBytes());
    }

    /**
     * URL_SAFE uses - and _ but keeps padding and line breaks; the regex removes newlines and '=',
     * so 4 bytes give 6 characters instead of "xxxxxx==".
     */
    static String base64UrlEncode(byte[] src) {
        return Base64.encodeToString(src, Base64.URL_SAFE) // base64 url
                .replaceAll("(\\r?\\n|=)", "");
    }

    static String buildBearerHeader(String accessToken) {
        return "Bearer " + accessToken;
    }


    /**
     * Claims are written in insertion order and signed as text, so any change to a claim changes
     * the signature.
     */
    static String buildJwtHeader(NcAccessToken accessToken, JSONObject params, String appId, String appSignature) {
        StringBuilder builder = new StringBuilder();

        try {
            // Header
            JSONObject headers = new JSONObject();
            headers.put("alg", "RS256"); //rs256
            headers.put("typ", "JWT");
            String base64UrlEncodedHeader = base64UrlEncode(headers.toString());

            // Claims
            JSONObject claims = new JSONObject();
            claims.put("iss", appId);
            // The issue time is whole seconds, stored as a string: 5123 ms becomes "5".
            claims.put("iat", String.valueOf(System.currentTimeMillis() / 1000));
            claims.put("typ", accessToken.getType().getCode());
            if (!TextUtils.isEmpty(accessToken.getValue())) {
                claims.put("access_token", accessToken.getValue());
            }

            // Null or empty params add no request claim, which is the case for every request
            // without the header bit.
            if (params != null && params.length() > 0) {
                claims.put("request", params);
            }

            String base64UrlEncodedClaims = base64UrlEncode(claims.toString());

            // signature
            builder.append(base64UrlEncodedHeader);
            builder.append(".");
            builder.append(base64UrlEncodedClaims);

            // generate private key
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // appSignature must be NO_WRAP Base64 of PKCS#8 key bytes, or key generation throws.
            byte[] keyBytes = Base64.decode(appSignature, Base64.NO_WRAP);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
            PrivateKey privateKey = keyFactory.generatePrivate(spec);

            // sign
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);

            signature.update(builder.toString().getBytes());

            byte[] signedData = signature.sign();
            String base62UrlEncodedSignedData = base64UrlEncode(signedData);
            builder.append(".").append(base62UrlEncodedSignedData);

        } catch (Exception e) {
            // On any failure the exception is logged and whatever has been built is returned, for
            // example "JWT " when the token is null, or "JWT header.claims" when the key is
            // invalid.
            LogUtils.e(TAG, "buildJwtHeader", e);
        }
        return "JWT " + builder.toString();
    }

    /**
     * Only null falls back to the environment's API URL; an empty host is used as given.
     */
    static String buildUrl(String host, String url) {
        if (host != null) {
            return host + url;
        }
        return NcEnvironment.get().getApiUrl() + url;
    }

    static String buildUserAgent() {
        return Utils.getCustomUserAgent();
    }


}
