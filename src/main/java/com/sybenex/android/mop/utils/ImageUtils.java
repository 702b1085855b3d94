package com.sybenex.android.mop.utils;

import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * The largest power of two that keeps both sides of the decoded image at least reqSize, from
     * the bounds that a decode with inJustDecodeBounds read into options.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqSize) {
        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;

        while ((halfHeight / inSampleSize) >= reqSize && (halfWidth / inSampleSize) >= reqSize) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }
}
