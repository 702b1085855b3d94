/*
 * Request and reply packet for "/MplayerSignaling/RegisterUser". The one parameter, set through
 * setParams, is sent as a UserType tag, and the Provider keeps the reply body, converted from XML
 * to JSON text, as the response data.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Registers the logged-in user for signaling, as the given user type.
 */
public class RegisterUserIQ extends IQ {

    /** Name of command. */
    public final static String NAME = "/MplayerSignaling/RegisterUser";

    private int mUserType;

    public RegisterUserIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder content = new StringBuilder();
        StringUtils.hugToTag(content, "UserType", mUserType);
        return content.toString();
    }

    /**
     * Without this call mUserType stays 0, and getContent writes that value.
     */
    public void setParams(int userType) {
        mUserType = userType;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            // The parser argument is not read.
            RegisterUserIQ iq = new RegisterUserIQ();
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
