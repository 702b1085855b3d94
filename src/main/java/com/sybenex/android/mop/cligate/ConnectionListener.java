package com.sybenex.android.mop.cligate;

/**
 * Told when a connection closes, normally or on an error.
 */
public interface ConnectionListener {

    void connectionClosed();

    void connectionClosedOnError(Exception e);
}
