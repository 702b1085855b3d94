/*
 * Holds one STOMP frame, its command, header set and body text, usable both as a received
 * notification and as an outgoing message. Its message key is the command, so response callbacks
 * are matched by command name, e.g. "RECEIPT". The static converter wraps a frame in the subclass
 * for its command and returns unknown commands unchanged.
 */
package com.sybenex.socket.stomp.packet;

import android.text.TextUtils;

import com.sybenex.socket.common.packet.IDeserializable;
import com.sybenex.socket.common.packet.IMessage;
import com.sybenex.socket.common.packet.ISerializable;
import com.sybenex.socket.stomp.packet.connecting.Connected;
import com.sybenex.socket.stomp.packet.server.Message;
import com.sybenex.socket.stomp.packet.server.Receipt;

/**
 * 클라이언트<->서버간  주고받는 Stomp 표준 메세지를 의미 하는 클래스
 *
 */
public class StompFrame extends IDeserializable implements ISerializable {
    // --------------------------------------------------------
    // STOMP Frame structure ( server -> client )
    // --------------------------------------------------------
    /*
        COMMAND/
        <header>:<value>\n/
        <header>:<value>\n/
        body
        (NULL)
     */
    public String   command;
    public StompHeaders headers;
    public String payload;

    public StompFrame() {}

    /**
     * The copy shares the same StompHeaders object with the source, so header changes through
     * either are seen by both.
     */
    public StompFrame(StompFrame src) {
        this.rawData = src.rawData;
        this.command = src.command;
        this.headers = src.headers;
        this.payload = src.payload;
    }

    public String getCommand() {
        return this.command;
    }

    public StompHeaders getHeaders() {
        return this.headers;
    }

    public String getPayload() {
        return this.payload;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setHeaders(StompHeaders headers) {
        this.headers = headers;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * Throws NullPointerException when no headers were set, as after the no-argument constructor.
     */
    public String getHeader(String headerName) {
        return headers.getHeader(headerName);
    }

    public void addHeader(String key, String value) {
        headers.addHeader(key, value);
    }

    @Override
    public String toString() {
        return "StompFrame : packet=\n" + rawData;
    }

    @Override
    public String getMessageKey() {
        // A null command gives a null key.
        return command;
    }

    @Override
    public IMessage.Type getMessageType() {
        // Every frame reports itself as a notification, whatever its command.
        return IMessage.Type.NOTIFICATION;
    }

    /**
     * StompFrame 타입에서 더 구체적인 Message 타입의 인스턴스로 변환한다.
     *
     * @param msg StompFrame 객체
     * @param <T> 변환하고자 하는 Message 클래스
     * @return 변환된 Message 클래스
     */
    public static <T extends StompFrame> T to(StompFrame msg) {
        // TextUtils.equals accepts a null command. The cast is unchecked, so a caller expecting a
        // type that does not match the command gets a ClassCastException where it assigns the
        // result; e.g. a "MESSAGE" frame yields a Message, while "SEND" returns the same object.
        if (TextUtils.equals(msg.command, "CONNECTED")) {
            return (T)new Connected(msg);
        } else if(TextUtils.equals(msg.command, "ERROR")) {
            return (T)new com.sybenex.socket.stomp.packet.server.Error(msg);
        } else if(TextUtils.equals(msg.command, "RECEIPT")) {
            return (T)new Receipt(msg);
        } else if(TextUtils.equals(msg.command, "MESSAGE")) {
            return (T)new Message(msg);
        }
        return (T)msg;
    }
}
