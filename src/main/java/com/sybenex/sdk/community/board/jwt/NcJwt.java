package com.sybenex.sdk.community.board.jwt;

import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.utils.CLog;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * The Authorization header of board requests: "JWT header.claims.signature", issued by the app
 * (CommunityCore's app id) and signed SHA256withRSA with its app secret (a base64 PKCS#8 RSA key),
 * as the mobile SDK signs its own requests.
 */
public class NcJwt {
    private static final String TAG = NcJwt.class.getSimpleName();

    /**
     * Claims: iss, iat (seconds), typ and access_token of the token, display_name and email_hash
     * when given, request when params has entries. Without a usable secret the signature is left
     * out.
     */
    public static String header(String displayName, String emailHash, NcAccessToken accessToken, JSONObject params) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject header = new JSONObject().put("alg", "RS256").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("iss", CommunityCore.getAppId())
                    .put("iat", String.valueOf(System.currentTimeMillis() / 1000))
                    .put("typ", accessToken.getType().getCode());
            if (!TextUtils.isEmpty(accessToken.getValue())) {
                claims.put("access_token", accessToken.getValue());
            }
            if (!TextUtils.isEmpty(displayName)) {
                claims.put("display_name", displayName);
            }
            if (!TextUtils.isEmpty(emailHash)) {
                claims.put("email_hash", emailHash);
            }
            if (params != null && params.length() > 0) {
                claims.put("request", params);
            }
            builder.append(encode(header.toString().getBytes(StandardCharsets.UTF_8)))
                    .append('.')
                    .append(encode(claims.toString().getBytes(StandardCharsets.UTF_8)));

            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(CommunityCore.getAppSecret(), Base64.NO_WRAP))));
            signature.update(builder.toString().getBytes(StandardCharsets.UTF_8));
            builder.append('.').append(encode(signature.sign()));
        } catch (Exception e) {
            CLog.e(TAG, "header: ", e);
        }
        return "JWT " + builder;
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
