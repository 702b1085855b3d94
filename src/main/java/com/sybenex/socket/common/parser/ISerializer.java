/*
 * Turns a serializable message into the text sent over the socket.
 */
package com.sybenex.socket.common.parser;

import com.sybenex.socket.common.packet.ISerializable;

public interface ISerializer {
    String serialize(ISerializable message);
}
