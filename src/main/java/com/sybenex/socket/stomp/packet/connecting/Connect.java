/*
 * Builds a STOMP CONNECT frame. It offers protocol versions 1.2, 1.1 and 1.0, sets the heart-beat
 * pair, and then appends any caller-supplied headers.
 */
package com.sybenex.socket.stomp.packet.connecting;

import com.sybenex.socket.stomp.packet.StompFrame;
import com.sybenex.socket.stomp.packet.StompHeaders;

import java.util.Map;

public class Connect extends StompFrame {

    public Connect() {
        // A heart-beat of 0,0 means neither side sends or expects heart-beats under STOMP.
        this(0, 0, null);
    }

    public Connect(int outgoingTime, int incomingTime) {
        this(outgoingTime, incomingTime, null);
    }

    public Connect(Map<String, String> customConnectionHeaders) {
        this(0, 0, customConnectionHeaders);
    }

    /**
     * Every other constructor delegates here, so the version and heart-beat headers are always set
     * first.
     */
    public Connect(int outgoingTime, int incomingTime, Map<String, String> customConnectionHeaders) {
        command = "CONNECT";

        StompHeaders.Builder builder;
        builder = StompHeaders.Builder()
                .acceptVersion("1.2,1.1,1.0")
                .heartBeat(outgoingTime, incomingTime);

        // A null map simply skips the custom headers, and the frame keeps only the two standard
        // ones.
        if (customConnectionHeaders != null) {
            for (String key: customConnectionHeaders.keySet()) {
                String value = customConnectionHeaders.get(key);
                builder.add(key, value);
            }
        }
        headers = builder.build();
    }

}
