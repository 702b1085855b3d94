/*
 * Request and reply packet for "/MplayerPush/GetPushsBadgeCount". The request sends no parameters,
 * and its Provider stores the reply body, converted from XML to JSON text, as the response data.
 */
package com.sybenex.android.mop.cligate.api.packet.push;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

/**
 * Counts the pushes not yet read.
 */
public class GetPushsBadgeCountIQ extends IQ {

    /** Name of command. */
    public final static String NAME = "/MplayerPush/GetPushsBadgeCount";

    public GetPushsBadgeCountIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        // The empty string adds no parameter tags, so every instance sends identical content.
        return "";
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            GetPushsBadgeCountIQ iq = new GetPushsBadgeCountIQ();
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
