/*
 * Turns an outgoing STOMP frame into its text wire form. The frame is written as the command line,
 * then the header block and a separating newline, then the body, then a terminating NUL character.
 */
package com.sybenex.socket.stomp.parser;

import android.text.TextUtils;

import com.sybenex.socket.common.packet.ISerializable;
import com.sybenex.socket.common.parser.ISerializer;
import com.sybenex.socket.stomp.packet.StompFrame;
import com.sybenex.socket.stomp.packet.StompHeaders;

public class StompSerializer implements ISerializer {

    private String serializeStompFrame(StompFrame frame) {
        StringBuilder builder = new StringBuilder();

        //Add command
        builder.append(frame.getCommand());
        builder.append("\n");

        //Add headers
        StompHeaders headers = frame.getHeaders();
        if (headers != null) {
            builder.append(headers.getStringFormat());
            // Adds a newline after the header block; with null headers, this blank-line separator
            // is not written.
            builder.append("\n");
        }

        //Add payload
        String payload = frame.payload;
        // A null, empty or literally "{}" payload leaves the body empty, so an empty JSON object
        // is never sent.
        if (!TextUtils.isEmpty(payload) && !TextUtils.equals(payload, "{}")) {
            builder.append(payload);
        }

        //Add null character
        builder.append("\000");

        return builder.toString();
    }

    @Override
    public String serialize(ISerializable object) {
        // Any object that is not a StompFrame fails here with a ClassCastException.
        return serializeStompFrame((StompFrame)object);
    }

}
