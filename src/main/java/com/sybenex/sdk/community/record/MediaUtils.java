/*
 * Reports whether external storage has more than 100 MB free; writeSampleData checks this before
 * every sample.
 */
package com.sybenex.sdk.community.record;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

class MediaUtils {
    private static final String TAG = "MediaUtils";
    private static final long MIN_AVAILABLE_STORAGE_SIZE = 100 * 1024 * 1024L; // 100[MB] -> [Byte]

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isAvailableStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free blocks times block size gives free bytes, and exactly 100 MB counts as not
        // available.
        return stat.getFreeBlocksLong() * stat.getBlockSizeLong() > MIN_AVAILABLE_STORAGE_SIZE;
    }
}
