/*
 * Defines the request for the third login step, which sends an empty Request body, and its
 * Provider, which turns the reply body into JSON text stored as the response data.
 */
package com.sybenex.android.mop.cligate.packet;

import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

/**
 * Login step 3, the first packet under RC4: the reply holds the login information.
 */
public class LoginFinishIQ extends IQ {

    public static final String NAME = "/Auth/LoginFinish";

    public LoginFinishIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        // No parameters, so the body sent is an empty Request element.
        return "";
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            LoginFinishIQ iq = new LoginFinishIQ();
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
