package com.sybenex.android.mop.cligate.filter;

import com.sybenex.android.mop.cligate.packet.Packet;

/**
 * Chooses the packets that a listener or collector gets.
 */
public interface PacketFilter {

    boolean accept(Packet packet);
}
