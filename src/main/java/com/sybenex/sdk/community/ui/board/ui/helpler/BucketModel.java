/*
 * Holds one media bucket: a list of ImageModel items plus the bucket's id, name, type and
 * thumbnail fields, along with static MediaStore column sets and a sort clause for querying such
 * items. Items come in through add, or through addBucket, which merges another bucket and re-sorts
 * the whole list. Reads go through get, getFirst, getCount or getItemList.
 */
package com.sybenex.sdk.community.ui.board.ui.helpler;

import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BucketModel{
    /**
     * Public and mutable, and getItemList hands out this same list, so outside changes show up in
     * get and getCount.
     */
    public ArrayList<ImageModel> mItemList = new ArrayList<>();

    public long         bucketId;
    public int        mediaType;
    public String       bucketName;
    public String       path;

    public long         thumbNailId;
    public long         modifiedDate;

    public BucketModel() {

    }

    public void add(ImageModel item) {
        mItemList.add(item);
    }

    /**
     * Inserts at position and shifts later items; ArrayList throws IndexOutOfBoundsException for a
     * position below 0 or above the current size.
     */
    public void add(int position, ImageModel item) {
        mItemList.add(position, item);
    }

    public void addBucket(BucketModel bucket) {
        if(bucket == null)
            return;

        // A null or empty source bucket leaves this list untouched and unsorted.
        if(bucket.mItemList == null || bucket.mItemList.size() == 0)
            return;

        for(ImageModel item : bucket.mItemList) {
            mItemList.add(item);
        }

        // Sorts ascending by modifiedDate, oldest first, e.g. dates 30, 10, 20 end as 10, 20, 30;
        // items with equal dates keep their order because Collections.sort is stable.
        Collections.sort(mItemList, new Comparator<ImageModel>() {
            @Override
            public int compare(ImageModel model1, ImageModel model2) {
                if(model1.modifiedDate == model2.modifiedDate) {
                    return 0;
                }
                else if(model1.modifiedDate > model2.modifiedDate){
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    public int getCount() {
        return mItemList.size();
    }

    @Override
    public String toString() {
        return bucketName + "(" + mItemList.size() + ")";
    }

    public ImageModel getFirst() {
        return mItemList.size() > 0 ? mItemList.get(0) : null;
    }

    public ImageModel get(int x) {
        // Indexes that are negative, or at or past the size, return null instead of throwing.
        return (x >= 0 && mItemList.size() > x) ? mItemList.get(x) : null;
    }

    public List<ImageModel> getItemList() {

        return mItemList;
    }
    public static final long TOTAL_BUCKET_ID = -1;

    public static final String[] IMAGE_PROJECTION_LESS_THAN_HONEYCOMB =
    {
        Images.Media._ID,
        Images.Media.BUCKET_ID,
        Images.Media.BUCKET_DISPLAY_NAME,
        Images.Media.DATA,
        Images.Media.ORIENTATION,
        Images.Media.DATE_MODIFIED
    };

    public static final String[] VIDEO_PROJECTION_LESS_THAN_HONEYCOMB =
    {
        MediaStore.Video.Media._ID,
        MediaStore.Video.Media.BUCKET_ID,
        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.DATE_MODIFIED
    };

    public static final String   DEFAULT_SORT = Images.Media.DATE_MODIFIED + " DESC";

    public static final String[] PROJECTION =
            {
                    Images.Media._ID                ,
                    Images.Media.BUCKET_ID          ,
                    Images.Media.BUCKET_DISPLAY_NAME,
                    Images.Media.DATA               ,
                    Images.Media.ORIENTATION        ,
                    MediaStore.Files.FileColumns.MEDIA_TYPE
            };

}
