/*
 * Request and reply packet for "/MplayerSignaling/CreateRoom". The request adds no parameter tags,
 * and its Provider stores the reply body, converted from XML to JSON text, as the response data.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;

import org.xmlpull.v1.XmlPullParser;

/**
 * Creates a room; the reply holds the room.
 */
public class CreateRoomIQ extends IQ {

    /** Name of command. */
    public final static String NAME = "/MplayerSignaling/CreateRoom";

    public CreateRoomIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        // The empty string means no fields are set on this request and no tags are written.
        return "";
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            // The parser argument is not read.
            CreateRoomIQ iq = new CreateRoomIQ();
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
