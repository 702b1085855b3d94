package com.sybenex.socket.common.packet;

/**
 * An incoming message, made by an IDeserializer from the packet kept in rawData.
 */
public abstract class IDeserializable implements IMessage {
    public String rawData;

    public abstract IMessage.Type getMessageType();
}
