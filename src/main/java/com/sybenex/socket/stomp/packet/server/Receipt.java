package com.sybenex.socket.stomp.packet.server;

import com.sybenex.socket.stomp.packet.StompFrame;

/**
 * The server's RECEIPT for a client frame that asked for one (its receipt-id header).
 */
public class Receipt extends StompFrame {

    public Receipt(StompFrame frame) {
        super(frame);
    }

    public String getReceiptId() {
        return getHeader("receipt-id");
    }
}
