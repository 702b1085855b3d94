/*
 * Shows the images of one BucketModel as square grid cells and marks each image selected for
 * upload with its pick order. setBucket swaps the data source and rebinds every cell. Each bind
 * loads the thumbnail with Glide unless that cell's ImageView already holds the same path, which
 * imageMap tracks. Selection is read from the FileUploadHelper singleton on every bind, so callers
 * change it there and call toggle to refresh a single cell.
 */
package com.sybenex.sdk.community.ui.board.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.helpler.BucketModel;
import com.sybenex.sdk.community.ui.board.ui.helpler.FileUploadHelper;
import com.sybenex.sdk.community.ui.board.ui.helpler.ImageModel;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GalleryImageAdapter extends BaseRecyclerViewAdapter {
    private static final String TAG = "GalleryImageAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private BucketModel mBucket;
    private int itemWidth = 0;

    /**
     * Last position passed to toggle; -1 until toggle is first called.
     */
    int togglePosition = -1;

    /**
     * Maps an ImageView's hashCode to the path last loaded into it, so a recycled cell that
     * rebinds the same image skips the reload.
     */
    private Map<Integer, String> imageMap = new HashMap<>();

    public GalleryImageAdapter(Context context, int itemWidth) {
        this.mContext = context;
        this.itemWidth = itemWidth;
        mInflater = LayoutInflater.from(context);
    }

    public Object getItem(int position) {
        if (mBucket != null) {
            return mBucket.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (mBucket != null && mBucket.get(position) != null) {
            return mBucket.get(position)._id;
        }

        return -1;
    }

    @Override
    public int getItemCount() {
        if (mBucket != null) {
            return mBucket.getCount();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Holder holder = (Holder) viewHolder;
        ImageModel data = (ImageModel) getItem(position);

        // Sizing happens before the null check, so even an empty cell keeps the square itemWidth
        // by itemWidth shape.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        params.width = params.height = itemWidth;
        holder.itemView.setLayoutParams(params);

        if (data == null) {
            return;
        }

        String path = imageMap.get(holder.thumbView.hashCode());

        // Reloads when nothing is recorded for this ImageView or when the recorded path differs
        // from this item's path.
        if (TextUtils.isEmpty(path) || !path.equals(data.path)) {
            // From Android Q on, the image loads through a Uri from IUUtil.pathToInputUri; older
            // versions load the file path directly. Both decode at itemWidth square and skip
            // Glide's memory cache.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Glide.with(mContext).load(IUUtil.pathToInputUri(mContext, data.path))
                            .apply(RequestOptions.skipMemoryCacheOf(true).override(itemWidth, itemWidth).fitCenter().dontAnimate()).into(holder.thumbView);
                } catch (Exception e) {
                    CLog.e(TAG, e);
                }
            } else {
                Glide.with(mContext).load(new File(data.path))
                        .apply(RequestOptions.skipMemoryCacheOf(true).override(itemWidth, itemWidth).fitCenter().dontAnimate()).into(holder.thumbView);
            }

            imageMap.put(holder.thumbView.hashCode(), data.path);
        }

        // order counts from zero, so the first image picked shows "1".
        if (FileUploadHelper.getInstance().getSelectedImages().contains(data._id)) {
            ImageModel model = (ImageModel) FileUploadHelper.getInstance().getImageModelCache().get(data._id);
            holder.countView.setText(String.valueOf(model.order + 1));
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }

        super.onBindViewHolder(viewHolder, position);
    }


    public static class Holder extends RecyclerView.ViewHolder {

        public ImageView thumbView;
        public TextView  countView;

        public Holder(View view) {
            super(view);
            thumbView = view.findViewById(R.id.nc2_list_item_album_thumbnail);
            countView = view.findViewById(R.id.nc2_list_item_album_count);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new Holder(mInflater.inflate(R.layout.nc2_image_picker_grid, viewGroup, false));
    }


    public void setBucket(BucketModel bucket) {
        mBucket = bucket;
        notifyDataSetChanged();
    }

    /**
     * Stores the position and rebinds only that cell.
     */
    public void toggle(int position) {
        this.togglePosition = position;
        notifyItemChanged(position);
    }
}
