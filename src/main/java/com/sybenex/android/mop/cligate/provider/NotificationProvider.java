package com.sybenex.android.mop.cligate.provider;

import com.sybenex.android.mop.cligate.packet.Notification;

import org.xmlpull.v1.XmlPullParser;

/**
 * Makes the notification of one uri from its body (without its Message tag).
 */
public interface NotificationProvider {

    Notification parseNotification(XmlPullParser parser, String body);
}
