/*
 * Builds the first login request, whose one parameter is the client random sent as Base64 in a
 * ClientRand tag. Its reply is parsed through Provider into JSON text.
 */
package com.sybenex.android.mop.cligate.packet;

import android.util.Base64;

import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Login step 1: sends the client random; the reply holds ServerRand and ServerPublicKey.
 */
public class LoginTokenStartIQ extends IQ {

    public static final String NAME = "/Auth/LoginTokenStart";

    private String mClientRand;

    public LoginTokenStartIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder content = new StringBuilder();
        StringUtils.hugToTag(content, "ClientRand", mClientRand);
        return content.toString();
    }

    public void setParams(byte[] clientRand) {
        // NO_WRAP keeps the Base64 on one line, so the ClientRand tag holds no line breaks.
        mClientRand = Base64.encodeToString(clientRand, Base64.NO_WRAP);
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            LoginTokenStartIQ iq = new LoginTokenStartIQ();
            // XML.toJSONObject throws IllegalArgumentException on a malformed body, and that
            // exception escapes this method.
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
