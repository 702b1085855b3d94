package com.sybenex.android.mop.cligate.packet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The requests sent and not yet answered, by transaction id: a reply is parsed with the provider
 * of its request's name.
 */
public class IQManager {

    private static final IQManager sInstance = new IQManager();

    private final Map<Long, IQ> mPendingIQs = new ConcurrentHashMap<Long, IQ>();

    private IQManager() {
    }

    public static IQManager getInstance() {
        return sInstance;
    }

    public void addPendingIQ(long transactionId, IQ iq) {
        mPendingIQs.put(transactionId, iq);
    }

    /**
     * Removes and returns the request with this transaction id, or null.
     */
    public IQ removePendingIQ(long transactionId) {
        return mPendingIQs.remove(transactionId);
    }
}
