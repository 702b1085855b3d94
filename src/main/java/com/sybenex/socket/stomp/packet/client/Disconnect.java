package com.sybenex.socket.stomp.packet.client;

import com.sybenex.socket.stomp.packet.StompFrame;
import com.sybenex.socket.stomp.packet.StompHeaders;

import java.util.UUID;

/**
 * The client's DISCONNECT. It asks for a receipt whose id starts with "DISCONNECT", which tells
 * StompClient to close the socket once the server has it.
 */
public class Disconnect extends StompFrame {

    public Disconnect() {
        command = "DISCONNECT";
        headers = StompHeaders.Builder().receipt("DISCONNECT-" + UUID.randomUUID()).build();
    }
}
