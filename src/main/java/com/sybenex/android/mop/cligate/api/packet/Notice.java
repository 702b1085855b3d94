/*
 * Represents the gate's "/Presence/Message" push. Its Provider converts the XML body to JSON and
 * stores that JSON's text as the notice's response data, for NotificationListener.onNotice to
 * read.
 */
package com.sybenex.android.mop.cligate.api.packet;

import com.sybenex.android.mop.cligate.packet.Notification;
import com.sybenex.android.mop.cligate.parser.JSONObject;
import com.sybenex.android.mop.cligate.parser.XML;
import com.sybenex.android.mop.cligate.provider.NotificationProvider;

import org.xmlpull.v1.XmlPullParser;

/**
 * A notice message from the gate.
 */
public class Notice extends Notification {

    public static final String NAME = "/Presence/Message";

    public Notice() {
        super(NAME);
    }

    public static class Provider implements NotificationProvider {
        @Override
        public Notification parseNotification(XmlPullParser parser, String body) {
            // The parser argument is never read; the notice is built from body alone.
            Notice notification = new Notice();
            JSONObject json = XML.toJSONObject(body);
            notification.setResponseData(json.toString());
            return notification;
        }
    }
}
