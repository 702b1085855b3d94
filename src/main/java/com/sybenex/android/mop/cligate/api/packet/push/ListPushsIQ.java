/*
 * Request and reply packet for "/MplayerPush/ListPushs". The request has no parameters, and the
 * Provider keeps the reply body as JSON text in the response data.
 */
package com.sybenex.android.mop.cligate.api.packet.push;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

/**
 * Lists the pushes.
 */
public class ListPushsIQ extends IQ {

    /** Name of command. */
    public final static String NAME = "/MplayerPush/ListPushs";

    public ListPushsIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        // No parameter tags are added, so every instance sends the same content.
        return "";
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            // The parser argument goes unread.
            ListPushsIQ iq = new ListPushsIQ();
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
