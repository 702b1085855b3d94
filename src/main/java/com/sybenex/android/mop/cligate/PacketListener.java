package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.packet.Packet;

/**
 * Receives the packets that a connection reads and that pass the listener's filter.
 */
public interface PacketListener {

    void processPacket(Packet packet);
}
