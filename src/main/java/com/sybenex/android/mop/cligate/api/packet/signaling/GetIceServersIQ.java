/*
 * Request and reply packet for "/MplayerSignaling/GetIceServers". The request adds no parameter
 * tags, and its Provider stores the reply body, converted from XML to JSON text, as the response
 * data for the caller to read.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks for the ICE (STUN/TURN) servers of a peer connection.
 */
public class GetIceServersIQ extends IQ {

    /** Name of command. */
    public final static String NAME = "/MplayerSignaling/GetIceServers";

    public GetIceServersIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        // The empty string means every instance sends identical content.
        return "";
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            // The parser argument is not read.
            GetIceServersIQ iq = new GetIceServersIQ();
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
