package com.sybenex.socket.stomp.packet.server;

import com.sybenex.socket.stomp.packet.StompFrame;

/**
 * The server's ERROR: its message header says what went wrong, and the server closes the
 * connection after it.
 */
public class Error extends StompFrame {

    public Error(StompFrame frame) {
        super(frame);
    }

    public String getMessage() {
        return getHeader("message");
    }
}
