package com.sybenex.socket.stomp.packet.server;

import android.text.TextUtils;

import com.sybenex.socket.common.packet.IMessage;
import com.sybenex.socket.stomp.packet.StompFrame;

/**
 * The server's MESSAGE. One that carries a request-id header answers the client's request of that
 * id (API, keyed by the id); any other is a notification pushed to a subscription.
 */
public class Message extends StompFrame {
    public static final String REQUEST_ID = "request-id";

    public Message(StompFrame frame) {
        super(frame);
    }

    @Override
    public String getMessageKey() {
        String requestId = getHeader(REQUEST_ID);
        return TextUtils.isEmpty(requestId) ? command : requestId;
    }

    @Override
    public IMessage.Type getMessageType() {
        return TextUtils.isEmpty(getHeader(REQUEST_ID)) ? IMessage.Type.NOTIFICATION : IMessage.Type.API;
    }
}
