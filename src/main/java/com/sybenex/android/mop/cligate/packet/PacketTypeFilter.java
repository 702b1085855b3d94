package com.sybenex.android.mop.cligate.packet;

import com.sybenex.android.mop.cligate.filter.PacketFilter;

/**
 * Accepts the packets of one type, such as Notification.
 */
public class PacketTypeFilter implements PacketFilter {

    private final Class<? extends Packet> mType;

    public PacketTypeFilter(Class<? extends Packet> type) {
        mType = type;
    }

    @Override
    public boolean accept(Packet packet) {
        return mType.isInstance(packet);
    }
}
