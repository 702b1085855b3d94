package com.sybenex.android.mop.cligate.util;

/**
 * Byte helpers for the gate's key blob, whose numbers are little-endian.
 */
public class ByteUtils {

    /**
     * The first four bytes as a little-endian unsigned 32-bit number.
     */
    public static int getUnsignedInt32(byte[] data) {
        return (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
    }

    /**
     * The bytes in reverse order, as a new array.
     */
    public static byte[] swap(byte[] data) {
        byte[] swapped = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            swapped[i] = data[data.length - 1 - i];
        }
        return swapped;
    }
}
