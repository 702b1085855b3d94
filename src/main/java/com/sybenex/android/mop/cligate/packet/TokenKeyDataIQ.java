/*
 * Builds the second login request from the app id, the auth token and the pre-master key.
 * setParams encrypts the key with the server's RSA public key and stores it as Base64, and
 * getContent writes the three values as tags.
 */
package com.sybenex.android.mop.cligate.packet;

import android.util.Base64;

import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.SecurityUtils;
import com.sybenex.android.mop.cligate.util.StringUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.xmlpull.v1.XmlPullParser;

/**
 * Login step 2: the app id, the auth token and the client's 48-byte pre-master key, encrypted with
 * the server's RSA public key from step 1.
 */
public class TokenKeyDataIQ extends IQ {

    public static final String NAME = "/Auth/TokenKeyData";

    private String mAppId;
    private String mAuthToken;
    private String mKeyData;

    public TokenKeyDataIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder content = new StringBuilder();
        StringUtils.hugToTag(content, "AppId", mAppId);
        StringUtils.hugToTag(content, "AuthToken", mAuthToken, true);
        StringUtils.hugToTag(content, "KeyData", mKeyData);
        return content.toString();
    }

    public void setParams(String appId, String serverPublicKey, String authToken, byte[] preMaster)
            throws IOException, GeneralSecurityException {
        mAppId = appId;
        mAuthToken = authToken;
        // The server's key string is first turned by SecurityUtils.reversePublicKey into a key for
        // encryptRsa. A failure in either step propagates as IOException or
        // GeneralSecurityException, and the fields set above stay set.
        byte[] encrypted = SecurityUtils.encryptRsa(SecurityUtils.reversePublicKey(serverPublicKey), preMaster);
        // A null result from encryptRsa leaves KeyData null rather than failing here.
        mKeyData = encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            TokenKeyDataIQ iq = new TokenKeyDataIQ();
            // The reply is kept only as JSON text; no field is read from it here.
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
