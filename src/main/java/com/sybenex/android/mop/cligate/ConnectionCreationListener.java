package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.packet.CliGateError;

/**
 * Told how the login of a connection ended: with the gate's login information, or its error.
 */
public interface ConnectionCreationListener {

    void connectionCreated(String info);

    void connectionFailed(CliGateError error);
}
