/*
 * Finds the first occurrence of a byte pattern in a byte array in linear time, using a failure
 * table built from the pattern so the scan never steps back in data.
 */
package com.sybenex.android.mop.cligate.util;

/**
 * Knuth-Morris-Pratt search in bytes.
 */
public class KPM {

    /**
     * The first index of pattern in data, or -1.
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        if (pattern.length == 0) {
            return 0;
        }
        // failure[i] is the length of the longest proper prefix of pattern that ends at i; for the
        // pattern 1 2 1 2 it is 0 0 1 2.
        int[] failure = new int[pattern.length];
        for (int i = 1, j = 0; i < pattern.length; i++) {
            while (j > 0 && pattern[i] != pattern[j]) {
                j = failure[j - 1];
            }
            if (pattern[i] == pattern[j]) {
                j++;
            }
            failure[i] = j;
        }
        for (int i = 0, j = 0; i < data.length; i++) {
            while (j > 0 && data[i] != pattern[j]) {
                j = failure[j - 1];
            }
            if (data[i] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i - pattern.length + 1;
            }
        }
        return -1;
    }
}
