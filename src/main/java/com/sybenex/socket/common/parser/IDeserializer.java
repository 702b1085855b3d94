/*
 * Turns one received text packet into a deserializable message object.
 */
package com.sybenex.socket.common.parser;

import com.sybenex.socket.common.packet.IDeserializable;

public interface IDeserializer {
    IDeserializable deserialize(String packet);
}
