package com.sybenex.android.mop.cligate.secure;

/**
 * A stream cipher over the connection's bytes, one for each direction.
 */
public interface Security {

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
