/*
 * Request and reply packet for "/MplayerSignaling/LeaveRoom". setParams stores the user type and
 * the room id, and getContent writes them as UserType and RoomId tags, in that order. The Provider
 * keeps the reply body as JSON text in the response data.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Leaves a room.
 */
public class LeaveRoomIQ extends IQ {

    /** Name of command. */
    public final static String NAME = "/MplayerSignaling/LeaveRoom";

    private int mUserType;
    private String mRoomId;

    public LeaveRoomIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        StringBuilder content = new StringBuilder();
        StringUtils.hugToTag(content, "UserType", mUserType);
        StringUtils.hugToTag(content, "RoomId", mRoomId);
        return content.toString();
    }

    /**
     * Until this is called, getContent passes the defaults 0 and null for the two tags.
     */
    public void setParams(int userType, String roomId) {
        mUserType = userType;
        mRoomId = roomId;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            LeaveRoomIQ iq = new LeaveRoomIQ();
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
