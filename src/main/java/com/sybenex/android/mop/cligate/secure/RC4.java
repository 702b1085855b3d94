/*
 * Implements RC4: the constructor runs the key schedule over a 256-entry state. encrypt and
 * decrypt share one generator, so each call continues the key stream from where the last one
 * stopped.
 */
package com.sybenex.android.mop.cligate.secure;

/**
 * RC4 (ARC4) keyed once; its key stream runs on across calls, as the bytes of one direction of the
 * connection do.
 */
public class RC4 implements Security {

    private final int[] mState = new int[256];
    private int mI;
    private int mJ;

    public RC4(byte[] key) {
        for (int i = 0; i < 256; i++) {
            mState[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key bytes are masked to 0..255 and the key repeats every key.length bytes. The key
            // must not be empty, since i % key.length would then throw.
            j = (j + mState[i] + (key[i % key.length] & 0xff)) & 0xff;
            swap(i, j);
        }
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return apply(data);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return apply(data);
    }

    /**
     * Synchronized because mI, mJ and mState change on every byte; without it, two threads could
     * interleave one key stream.
     */
    private synchronized byte[] apply(byte[] data) {
        byte[] out = new byte[data.length];
        for (int n = 0; n < data.length; n++) {
            mI = (mI + 1) & 0xff;
            mJ = (mJ + mState[mI]) & 0xff;
            swap(mI, mJ);
            out[n] = (byte) (data[n] ^ mState[(mState[mI] + mState[mJ]) & 0xff]);
        }
        return out;
    }

    private void swap(int i, int j) {
        int t = mState[i];
        mState[i] = mState[j];
        mState[j] = t;
    }
}
