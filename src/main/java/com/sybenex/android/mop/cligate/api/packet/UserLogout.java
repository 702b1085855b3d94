/*
 * Represents the "/Presence/UserLogout" push. Its Provider converts the XML body to JSON text and
 * stores it as the response data without rewriting anything, unlike UserInfo.
 */
package com.sybenex.android.mop.cligate.api.packet;

import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;

import org.xmlpull.v1.XmlPullParser;

/**
 * The user was logged out, e.g. by a login elsewhere.
 */
public class UserLogout extends Notification {

    public static final String NAME = "/Presence/UserLogout";

    public UserLogout() {
        super(NAME);
    }

    public static class Provider implements NotificationProvider {
        @Override
        public Notification parseNotification(XmlPullParser parser, String body) {
            // The parser argument is never read; the notification is built from body alone.
            UserLogout notification = new UserLogout();
            JSONObject json = XML.toJSONObject(body);
            notification.setResponseData(json.toString());
            return notification;
        }
    }
}
