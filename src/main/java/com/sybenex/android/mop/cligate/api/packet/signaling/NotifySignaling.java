/*
 * Represents the "/MplayerSignaling/NotifySignaling" push. Its Provider converts the XML body to
 * JSON and rewrites the user id through PacketParserUtils when one is present. It then stores the
 * result's text as the response data that NotificationListener.onNotifySignaling reads.
 */
package com.sybenex.android.mop.cligate.api.packet.signaling;

import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;
import com.sybenex.android.mop.cligate.util.PacketParserUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * A signaling message from the room's other side (Command, RoomId, Messages...); its sender's
 * user id is given as the game account id.
 */
public class NotifySignaling extends Notification {

    public static final String NAME = "/MplayerSignaling/NotifySignaling";

    public NotifySignaling() {
        super(NAME);
    }

    public static class Provider implements NotificationProvider {
        @Override
        public Notification parseNotification(XmlPullParser parser, String body) {
            NotifySignaling notification = new NotifySignaling();
            JSONObject json = XML.toJSONObject(body);
            // The has("UserId") guard means a message without a sender id is stored unchanged;
            // UserInfo calls the same helper without this check.
            if (json.has("UserId")) {
                PacketParserUtils.userIdToGameAccountId(json, false);
            }
            notification.setResponseData(json.toString());
            return notification;
        }
    }
}
