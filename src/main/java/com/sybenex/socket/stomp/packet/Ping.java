/*
 * Wraps a heart-beat packet unchanged as an incoming message. Its key is null, so it pairs with no
 * waiting request, and its type is always HEART_BEAT.
 */
package com.sybenex.socket.stomp.packet;

import com.sybenex.socket.common.packet.IDeserializable;
import com.sybenex.socket.common.packet.IMessage;

/**
 * A STOMP heart-beat: a packet of end-of-lines only.
 */
public class Ping extends IDeserializable {

    public Ping(String packet) {
        rawData = packet;
    }

    @Override
    public String getMessageKey() {
        return null;
    }

    @Override
    public IMessage.Type getMessageType() {
        return IMessage.Type.HEART_BEAT;
    }
}
