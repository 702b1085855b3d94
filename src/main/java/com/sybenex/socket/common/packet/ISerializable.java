package com.sybenex.socket.common.packet;

/**
 * An outgoing message, turned into text by an ISerializer.
 */
public interface ISerializable extends IMessage {
}
