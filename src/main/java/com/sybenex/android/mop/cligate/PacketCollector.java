package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.filter.PacketFilter;
import com.sybenex.android.mop.cligate.packet.Packet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the packets read on a connection that pass its filter, for a thread that waits for a reply.
 */
public class PacketCollector {

    private final Connection mConnection;
    private final PacketFilter mPacketFilter;
    private final BlockingQueue<Packet> mResults = new LinkedBlockingQueue<Packet>();

    public PacketCollector(Connection connection, PacketFilter packetFilter) {
        mConnection = connection;
        mPacketFilter = packetFilter;
    }

    /**
     * Waits up to timeout milliseconds for the next packet; null when none came.
     */
    public Packet nextResult(long timeout) {
        try {
            return mResults.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /**
     * Called by the connection's reader with each packet it read.
     */
    public void processPacket(Packet packet) {
        if (packet != null && (mPacketFilter == null || mPacketFilter.accept(packet))) {
            mResults.offer(packet);
        }
    }
}
