package com.sybenex.android.mop.billing;

import com.sybenex.android.mop.NcDomain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which payment call is running, shared by every store, so only one payment runs at a time. Google
 * payments mark their API domain (putRunningStatus); Samsung and ONE store set one flag with the
 * running method's name (setRunning). Either kind counts as running for both, and
 * getRunningMethod names whichever holds it.
 */
public class BillingStatus {
    private static BillingStatus mInstance = null;

    private final Map<Integer, Boolean> mRunningDomains = new LinkedHashMap<>();
    private boolean mRunning = false;
    private String mRunningMethod = null;

    private BillingStatus() {
    }

    public static synchronized BillingStatus getInstance() {
        if (mInstance == null) {
            mInstance = new BillingStatus();
        }
        return mInstance;
    }

    public synchronized void setRunning(boolean running) {
        setRunning(running, null);
    }

    public synchronized void setRunning(boolean running, String method) {
        mRunning = running;
        mRunningMethod = running ? method : null;
    }

    public synchronized boolean isRunning() {
        return isRunningStatusWithoutExceptDomains();
    }

    /** The running method's name, or the running domain's name; "" when nothing runs. */
    public synchronized String getRunningMethod() {
        if (mRunning && mRunningMethod != null) {
            return mRunningMethod;
        }
        for (Map.Entry<Integer, Boolean> entry : mRunningDomains.entrySet()) {
            if (entry.getValue()) {
                NcDomain domain = NcDomain.valueOf(entry.getKey());
                return domain != null ? domain.toString() : String.valueOf(entry.getKey());
            }
        }
        return "";
    }

    public synchronized void putRunningStatus(int domain, boolean running) {
        mRunningDomains.put(domain, running);
    }

    public synchronized boolean isRunningStatus(int domain) {
        return Boolean.TRUE.equals(mRunningDomains.get(domain));
    }

    public synchronized boolean isRunningStatus() {
        return isRunning();
    }

    /** True while a payment runs whose domain is not one of exceptDomains. */
    public synchronized boolean isRunningStatusWithoutExceptDomains(int... exceptDomains) {
        if (mRunning) {
            return true;
        }
        for (Map.Entry<Integer, Boolean> entry : mRunningDomains.entrySet()) {
            if (entry.getValue() && !contains(exceptDomains, entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(int[] domains, int domain) {
        for (int d : domains) {
            if (d == domain) {
                return true;
            }
        }
        return false;
    }
}
