package com.sybenex.socket.common.packet;

/**
 * A message on the socket. Its key pairs a response with the request that waits for it.
 */
public interface IMessage {

    /** API answers a request, NOTIFICATION is pushed by the server, HEART_BEAT keeps the line. */
    enum Type {
        API,
        NOTIFICATION,
        HEART_BEAT,
        UNKNOWN
    }

    String getMessageKey();
}
