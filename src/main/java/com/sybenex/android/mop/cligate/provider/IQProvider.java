package com.sybenex.android.mop.cligate.provider;

import com.sybenex.android.mop.cligate.packet.IQ;

import org.xmlpull.v1.XmlPullParser;

/**
 * Makes the reply IQ of one request name from the reply's body (without its Reply tag).
 */
public interface IQProvider {

    IQ parseIQ(XmlPullParser parser, String body);
}
