/*
 * Shows a popup grid of the device's image folders and reports the chosen folder back to
 * BImagePickerView. open() keeps one instance in a static field and closes any earlier one. init()
 * sets up the grid and restarts loader 0, which queries MediaStore images newest first.
 * onLoadFinished then either shows the empty view or groups the rows into buckets with
 * makeBucketList, hands them to the adapter and destroys the loader. Tapping a bucket passes its
 * id and name to BImagePickerView.onCategoryResult and closes the popup, while the left action bar
 * button closes it with no result.
 */
package com.sybenex.sdk.community.ui.board.ui.image;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.bumptech.glide.Glide;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BChangeSizeView;
import com.sybenex.sdk.community.ui.board.ui.adapter.BaseRecyclerViewAdapter;
import com.sybenex.sdk.community.ui.board.ui.adapter.Nc2ImageCategoryAdapter;
import com.sybenex.sdk.community.ui.board.ui.helpler.BucketModel;
import com.sybenex.sdk.community.ui.board.ui.helpler.ImageModel;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BImageCategoryPickerView extends BChangeSizeView implements BaseRecyclerViewAdapter.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The one open picker; open() closes it before replacing it, and close() clears it so a later
     * open() does not close a popup that is already gone.
     */
    static BImageCategoryPickerView bImageCategoryPickerView;

    private Nc2ImageCategoryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;

    public BImageCategoryPickerView(Context context) {
        super(context);
    }

    public BImageCategoryPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BImageCategoryPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes the popup and drops the static reference together, so the field does not keep
     * pointing at a closed view.
     */
    private void close() {
        IUWindowPanel.closePopup(this);
        bImageCategoryPickerView = null;
    }

    public static int getImageTypeInMediaStore() {
        return 1;
    }

    /**
     * Groups the rows into one bucket per BUCKET_ID, plus a leading all-images bucket with id -1.
     * The query orders by DATE_MODIFIED descending, so the first row seen for a bucket gives its
     * newest image as the thumbnail, and the first row overall gives the all-images thumbnail. A
     * null or empty cursor returns the empty map values, with no all-images entry.
     */
    private Collection<BucketModel> makeBucketList(Cursor cursor) {
        Map<Long, BucketModel> bucketMap = new LinkedHashMap<>();

        BucketModel totalBucket = null;
        if (cursor != null && cursor.moveToFirst()) {

            int _id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int _bukcket_id = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int _bucket_display_name = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            // Bucket holding every image, shown first in the list
            totalBucket = new BucketModel();
            totalBucket.bucketId = -1L;
            totalBucket.thumbNailId = cursor.getLong(_id);
            totalBucket.bucketName = getActivity().getString(R.string.nc2_bucket_list_total);

            while (!cursor.isAfterLast()) {
                long bucketId = cursor.getLong(_bukcket_id);
                BucketModel bucket = bucketMap.get(bucketId);
                if (bucket == null) {
                    bucket = new BucketModel();
                    bucket.bucketId = bucketId;
                    bucket.thumbNailId = cursor.getLong(_id);
                    bucket.bucketName = cursor.getString(_bucket_display_name);
                    bucketMap.put(bucketId, bucket);
                }
                // Each row is added twice, once to its own bucket and once to the all-images
                // bucket, as two separate ImageModel objects.
                bucket.add(new ImageModel(cursor, getImageTypeInMediaStore()));
                totalBucket.add(new ImageModel(cursor, getImageTypeInMediaStore()));
                cursor.moveToNext();
            }

            ArrayList<BucketModel> bucketList = new ArrayList<>(bucketMap.values());
            // Sorts by name ignoring case and puts null names last: the names "b", null, "A" end
            // up in the order "A", "b", null.
            Collections.sort(bucketList, new Comparator<BucketModel>() {
                @Override
                public int compare(BucketModel lhs, BucketModel rhs) {
                    if (lhs.bucketName != null) {
                        if (rhs.bucketName == null) {
                            return -1;
                        }
                        return lhs.bucketName.compareToIgnoreCase(rhs.bucketName);
                    } else if (lhs.bucketName == null && rhs.bucketName == null) {
                        return 0;
                    }
                    return 1;
                }
            });
            // Inserted after sorting so the all-images bucket stays first whatever its name.
            bucketList.add(0, totalBucket);
            return bucketList;
        }

        return bucketMap.values();
    }

    /**
     * Only one picker exists at a time, so any earlier popup is closed first.
     */
    public static void open(Context context) {
        if (bImageCategoryPickerView != null) {
            bImageCategoryPickerView.close();
        }

        bImageCategoryPickerView = new BImageCategoryPickerView(context);
        bImageCategoryPickerView.openCategoryView();
    }

    private void openCategoryView() {
        IUWindowPanel.openPopup(this);

    }

    @Override
    protected void init() {
        super.init();

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mEmptyView = (TextView) findViewById(R.id.nc2_image_empty);

        findViewById(R.id.action_bar_left_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns in portrait and four in landscape, chosen once when the view is set up.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), isPortraitMode() ? 2 : 4));
        // Cancels the recycled holder's Glide load so an old thumbnail is not drawn into a reused
        // cell.
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                Nc2ImageCategoryAdapter.Holder vh = (Nc2ImageCategoryAdapter.Holder) holder;
                Glide.with(getActivity()).clear(vh.thumbView);
            }
        });

        int imageWidth = getResources().getDimensionPixelSize(R.dimen.bucketlist_image_width);

        mAdapter = new Nc2ImageCategoryAdapter(getContext(), imageWidth);
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, long itemId) {
                BucketModel bucketModel = mAdapter.getItem(position);
                // For the all-images bucket this passes bucketId -1.
                BImagePickerView.onCategoryResult(true, bucketModel.bucketId, bucketModel.bucketName);

                close();
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // restartLoader rather than initLoader, so a fresh query runs even if loader 0 already
        // exists with old data.
        getActivity().getLoaderManager().restartLoader(0, null, this);
    }

    public boolean isPortraitMode() {
        return !IUDeviceUtil.isLandscape(getActivity());
    }

    @Override
    public int layout() {
        return R.layout.nc2_image_category_picker;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads external images with BucketModel's projection and no filter, newest modified
        // first; makeBucketList relies on this order for its thumbnails.
        CursorLoader cursorLoader = new CursorLoader(getContext(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                BucketModel.IMAGE_PROJECTION_LESS_THAN_HONEYCOMB,
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Once the activity is finishing, all UI updates are skipped, and the early return also
        // skips destroyLoader.
        if (getActivity().isFinishing()) {
            return;
        }

        if (data == null || data.getCount() == 0) {
            mRecyclerView.setVisibility(GONE);
            mEmptyView.setVisibility(VISIBLE);
        } else {
            mRecyclerView.setVisibility(VISIBLE);
            mEmptyView.setVisibility(GONE);

            Collection<BucketModel> bucketList = makeBucketList(data);
            mAdapter.setBucketList(bucketList);
        }

        // Loader 0 is destroyed after one result so later media changes do not call back into this
        // view.
        getActivity().getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClick(View v, int position, long itemId) {

    }

}
