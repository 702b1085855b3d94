package com.sybenex.android.mop.cligate.filter;

import com.sybenex.android.mop.cligate.packet.IQ;
import com.sybenex.android.mop.cligate.packet.Packet;

/**
 * Accepts the reply to one request: the IQ with the request's transaction id.
 */
public class IQTransactionIdFilter implements PacketFilter {

    private final long mTransactionId;

    public IQTransactionIdFilter(long transactionId) {
        mTransactionId = transactionId;
    }

    @Override
    public boolean accept(Packet packet) {
        return packet instanceof IQ && ((IQ) packet).getTransactionId() == mTransactionId;
    }
}
