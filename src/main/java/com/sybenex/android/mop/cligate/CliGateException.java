package com.sybenex.android.mop.cligate;

import com.sybenex.android.mop.cligate.packet.CliGateError;

/**
 * A failure of the CliGate connection. Unchecked: the managers catch it around calls such as
 * disconnect() that declare nothing.
 */
public class CliGateException extends RuntimeException {

    private CliGateError mError;

    public CliGateException(String message) {
        super(message);
    }

    public CliGateException(String message, Throwable cause) {
        super(message, cause);
    }

    public CliGateException(String message, CliGateError error) {
        super(message + (error == null ? "" : " " + error));
        mError = error;
    }

    public CliGateError getError() {
        return mError;
    }
}
