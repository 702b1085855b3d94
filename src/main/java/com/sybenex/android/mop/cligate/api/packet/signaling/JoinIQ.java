/*
 * Request and reply packet for "/MplayerSignaling/Join". setParams stores seven values, getContent
 * writes each one as a tag through StringUtils.hugToTag, and the Provider keeps the reply body,
 * converted from XML to JSON text, as the response data. setParams has to run before the content
 * is built, or the fields still hold 0 and null.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.IQProvider;
import com.sybenex.android.mop.cligate.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Joins (an agent: opens) the room of a play app, with the viewport size; the reply holds the
 * room.
 */
public class JoinIQ extends IQ {

    /** Name of command. */
    public final static String NAME = "/MplayerSignaling/Join";

    private int mUserType;
    private String mPlayAppId;
    private int mVpWidth;
    private int mVpHeight;
    private int mCreateType;
    private int mErrCode;
    private String mErrMsg;

    public JoinIQ() {
        super(NAME);
    }

    @Override
    protected String getContent() {
        // Each call appends to the same builder, so the tags appear in the content in the order of
        // these calls.
        StringBuilder content = new StringBuilder();
        StringUtils.hugToTag(content, "UserType", mUserType);
        StringUtils.hugToTag(content, "PlayAppId", mPlayAppId);
        StringUtils.hugToTag(content, "VpWidth", mVpWidth);
        StringUtils.hugToTag(content, "VpHeight", mVpHeight);
        StringUtils.hugToTag(content, "CreateType", mCreateType);
        StringUtils.hugToTag(content, "ErrCode", mErrCode);
        // Only ErrMsg uses the hugToTag overload that takes the extra boolean argument.
        StringUtils.hugToTag(content, "ErrMsg", mErrMsg, true);
        return content.toString();
    }

    /**
     * Overwrites all seven fields at once, so a second call replaces every earlier value,
     * including the error fields.
     */
    public void setParams(int userType, String playAppId, int vpWidth, int vpHeight, int createType, int errCode, String errMsg) {
        mUserType = userType;
        mPlayAppId = playAppId;
        mVpWidth = vpWidth;
        mVpHeight = vpHeight;
        mCreateType = createType;
        mErrCode = errCode;
        mErrMsg = errMsg;
    }

    public static class Provider implements IQProvider {
        @Override
        public IQ parseIQ(XmlPullParser parser, String body) {
            JoinIQ iq = new JoinIQ();
            iq.setResponseData(XML.toJSONObject(body).toString());
            return iq;
        }
    }
}
