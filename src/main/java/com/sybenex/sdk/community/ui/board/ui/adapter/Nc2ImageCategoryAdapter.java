/*
 * Lists media buckets (albums) with a cover thumbnail, name and item count, and feeds Glide's
 * ListPreloader with the covers of upcoming rows. setBucketList copies the given collection into
 * an array that getItemCount, getItemId, binding and preloading all read. The constructor builds
 * one file request, center-cropped to a square of the given size and not disk-cached, which
 * getPreloadRequestBuilder reuses for every preload. Binding loads the cover with its own request:
 * through IUUtil.pathToBitmap on Android 10 (Q) and later, and straight from the path before that.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.helpler.BucketModel;
import com.sybenex.sdk.community.ui.board.ui.helpler.FocusableImageView;
import com.sybenex.sdk.community.ui.board.ui.helpler.ImageModel;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Nc2ImageCategoryAdapter extends BaseRecyclerViewAdapter implements ListPreloader.PreloadModelProvider<ImageModel>{
    private static final String TAG = "Nc2ImageCategoryAdapter";

    private LayoutInflater mInflater;
    /**
     * Order follows the collection's iteration order, and each setBucketList call replaces the
     * whole array.
     */
    private BucketModel[] mBucketArray;

    Context context;

    /**
     * size is the pixel edge of the square that preloaded covers are cropped to.
     */
    public Nc2ImageCategoryAdapter(Context context, int size) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        drawableTypeRequest = Glide.with(context)
                .asFile()
                .apply(RequestOptions.centerCropTransform()
                        .override(size, size)
                        .diskCacheStrategy(DiskCacheStrategy.NONE));
    }

    public static class Holder extends RecyclerView.ViewHolder {

        public FocusableImageView thumbView;
        public TextView bucketNameView;
        public TextView bucketCountView;

        public Holder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.album_thumbnail);
            // Outline drawing is switched off for album thumbnails.
            thumbView.setOutlineEnabled(false);
            bucketNameView = itemView.findViewById(R.id.album_name);
            bucketCountView = itemView.findViewById(R.id.album_count);
        }
    }

    public BucketModel getItem(int position) {
        return mBucketArray[position];
    }

    @Override
    public int getItemCount() {
        return mBucketArray == null ? 0 : mBucketArray.length;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the bucket ids, so each row's id is tied to its bucket rather than to its
        // position.
        return mBucketArray[position].bucketId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(R.layout.nc2_list_item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Lets BaseRecyclerViewAdapter run its own binding before this row's fields are filled.
        super.onBindViewHolder(holder, position);

        Holder h = (Holder) holder;
        BucketModel bucketModel = mBucketArray[position];

        h.thumbView.setMediaType(bucketModel.mediaType);
        h.bucketNameView.setText(bucketModel.bucketName);
        h.bucketCountView.setText(String.valueOf(bucketModel.getCount()));

        // The bucket's first image is the cover. If it is null, the path access inside the try
        // throws and is logged, and the previous thumbnail stays in the view.
        ImageModel coverItem = bucketModel.getFirst();

        try {
            RequestBuilder<Drawable> builder;
            // On Q and later the path goes through IUUtil.pathToBitmap and Glide loads the result.
            // Earlier releases load the path string directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder = Glide.with(holder.itemView.getContext())
                        .load(IUUtil.pathToBitmap(context,coverItem.path));
            }
            else {
                builder = Glide.with(holder.itemView.getContext())
                        .load(coverItem.path);
            }
            builder.into(h.thumbView);
        }catch (Exception e){
            CLog.e(TAG,e);
        }
    }

    public void setBucketList(Collection<BucketModel> bucketList) {
        mBucketArray = new BucketModel[bucketList.size()];
        // toArray fills the exact-sized array in place, and notifyDataSetChanged then rebinds
        // every row.
        bucketList.toArray(mBucketArray);
        notifyDataSetChanged();
    }

    private RequestBuilder drawableTypeRequest;


    @Override
    public List<ImageModel> getPreloadItems(int position) {
        ArrayList<ImageModel> list = new ArrayList<>();
        // Returns the covers at position and position+1 that lie inside the array. For example,
        // position 4 with 5 buckets yields only bucket 4's cover.
        for (int i = position; i < position + 2; i++) {
            if(i < mBucketArray.length){
                list.add(mBucketArray[i].getFirst());
            }
        }
        return list;
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(ImageModel item) {
        // For a null item the shared base request is returned without a model.
        if (item == null)
            return drawableTypeRequest;

        // Preloads read the file at the item's path with the shared square, non-disk-cached
        // options.
        return  drawableTypeRequest
                .load(new File(item.path));

    }

}
