package com.sybenex.socket.stomp.packet.connecting;

import com.sybenex.socket.stomp.packet.StompFrame;

/**
 * The server's CONNECTED: the STOMP session is open (its heart-beat header gives the server's
 * intervals).
 */
public class Connected extends StompFrame {

    public Connected(StompFrame frame) {
        super(frame);
    }
}
