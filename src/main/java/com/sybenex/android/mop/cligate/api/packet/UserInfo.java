/*
 * Represents the "/Presence/UserInfo" push. Its Provider converts the XML body to JSON, rewrites
 * that JSON with two PacketParserUtils helpers, and stores the result's text as the response data.
 */
package com.sybenex.android.mop.cligate.api.packet;

import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;
import com.sybenex.android.mop.cligate.util.PacketParserUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * The logged-in user's information; its user id is given as the game account id, and its
 * permissions always as a list.
 */
public class UserInfo extends Notification {

    public static final String NAME = "/Presence/UserInfo";

    public UserInfo() {
        super(NAME);
    }

    public static class Provider implements NotificationProvider {
        @Override
        public Notification parseNotification(XmlPullParser parser, String body) {
            UserInfo notification = new UserInfo();
            JSONObject json = XML.toJSONObject(body);
            // Both helpers change json itself, since their return values are not used. They must
            // run before the toString call below, or the stored text would lack their changes.
            PacketParserUtils.parsePermissions(json);
            PacketParserUtils.userIdToGameAccountId(json, false);
            notification.setResponseData(json.toString());
            return notification;
        }
    }
}
