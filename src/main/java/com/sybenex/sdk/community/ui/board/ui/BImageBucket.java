package com.sybenex.sdk.community.ui.board.ui;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * One image of the device's media store, as a row of its images table.
 */
public class BImageBucket {
    public long _id;
    public String bucketId;
    public String bucketDisplayName;
    public String _data;
    public int orientation;
    /** Seconds since the epoch. */
    public long dateModified;

    /** The image at the cursor's row; columns the query left out keep their defaults. */
    public static BImageBucket get(Cursor cursor) {
        BImageBucket bucket = new BImageBucket();
        int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        if (index >= 0) bucket._id = cursor.getLong(index);
        index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
        if (index >= 0) bucket.bucketId = cursor.getString(index);
        index = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        if (index >= 0) bucket.bucketDisplayName = cursor.getString(index);
        index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (index >= 0) bucket._data = cursor.getString(index);
        index = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        if (index >= 0) bucket.orientation = cursor.getInt(index);
        index = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
        if (index >= 0) bucket.dateModified = cursor.getLong(index);
        return bucket;
    }
}
