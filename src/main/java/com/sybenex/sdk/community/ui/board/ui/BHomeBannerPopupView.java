/*
 * Shows a dimmed full-screen popup that lays out banner images in a three-column grid and reports
 * which one the user taps. A caller builds it with a banner list, sets the close and selection
 * listeners if wanted, then calls open(), which sizes the grid and adds the view to the shared
 * dialog root. Each grid cell downloads its banner file through Glide, decodes it at reduced size,
 * scales it to a third of the grid width, crops it to a fixed aspect and posts the result back to
 * the cell. Tapping a banner or the backdrop runs onBackKeyPressed, which fires the close listener
 * and removes the view from that same root.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.home.BHomeBanner;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.io.File;
import java.util.List;

public class BHomeBannerPopupView extends BView {
    private static final String TAG = BHomeBannerPopupView.class.getSimpleName();

    public static interface OnClosedPopup {
        public void onClosedPopup();
    }

    public static interface OnSelectedBanner {
        public void onSelectedBanner(int index);
    }

    /**
     * Both open and onBackKeyPressed go through this root, so the view is removed from the same
     * parent it was added to.
     */
    private static ViewGroup rootView() {
        return BCommunityView.get().dialogRootView();
    }

    List<BHomeBanner> banners;
    OnClosedPopup onClosedPopup;
    OnSelectedBanner onSelectedBanner;

    public BHomeBannerPopupView(Context context, List<BHomeBanner> banners) {
        super(context);
        this.banners = banners;
        // bannerAdapter is only assigned in init(), so this call needs init() to have run by the
        // time super(context) returns.
        bannerAdapter.notifyDataSetChanged();
    }

    public void adjustSize() {
        final ViewGroup.LayoutParams layoutParams = boardHomeBannerPopupRecyclerView.getLayoutParams();
        // Width is 74% of the screen width with integer division, e.g. a 1080 px screen gives 1080
        // * 74 / 100 = 799 px; the height comes from a fixed dimension resource.
        layoutParams.width = (IUDeviceUtil.getScreenWidth(getActivity()) * 74) / 100;
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.boardSpinner2DepthHeight);
        boardHomeBannerPopupRecyclerView.setLayoutParams(layoutParams);
    }

    public static BHomeBannerPopupView open(BHomeBannerPopupView view) {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
        layoutParams.dimAmount = 0.6f;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        // The grid is sized before addView so it has its final width and height when first laid
        // out, which the cell sizing in onBindViewHolder reads.
        view.adjustSize();
        rootView().addView(view, layoutParams);
        return view;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView boardHomeBannerPopupItemImage;
        /**
         * Identity token for the latest bind; an image that finishes loading is shown only if the
         * holder still carries the same token, so a recycled cell never gets a stale banner.
         */
        Object bindToken;
        public BannerViewHolder(View itemView) {
            super(itemView);
            boardHomeBannerPopupItemImage = itemView.findViewById(R.id.boardHomeBannerPopupItemImage);
        }
    }

    private BannerAdapter bannerAdapter;

    class BannerAdapter extends RecyclerView.Adapter<BannerViewHolder> {
        @Override
        public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BannerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.board_home_banner_popup_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final BannerViewHolder holder, final int position) {
            final ImageView imageView = holder.boardHomeBannerPopupItemImage;
            final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Each cell is a third of the grid's current height; if the grid has not been laid out
            // yet its height is 0, and so is the cell's.
            layoutParams.height = boardHomeBannerPopupRecyclerView.getHeight() / 3;
            imageView.setLayoutParams(layoutParams);
            final Object bindToken = new Object();
            holder.bindToken = bindToken;
            // Clearing first keeps a recycled cell from showing the previous banner while the new
            // one loads.
            imageView.setImageDrawable(null);
            // downloadOnly hands back the cached File, and the listener does its own decoding;
            // returning false from both callbacks leaves Glide's default handling in place.
            BHomeBannerPopupView.this.glide().downloadOnly().load(banners.get(position).imageUrl).addListener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        // Example: a grid 798 px wide gives innerWidth 266 and innerHeight 266 *
                        // 204 / 480 = 113.
                        final int innerWidth = boardHomeBannerPopupRecyclerView.getWidth() / 3;
                        final int innerHeight = innerWidth * 204 / 480;
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at a quarter of each dimension, with two bytes per pixel, to
                        // keep the bitmap small before scaling.
                        options.inSampleSize = 4;
                        options.inDither = false;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        final Bitmap bitmap = BitmapFactory.decodeFile(resource.getAbsolutePath(), options);
                        // Scaling keeps the aspect ratio, e.g. a decoded 400 x 170 bitmap with
                        // innerWidth 266 gives scale 0.665 and a 266 x 113 result.
                        final float scale = (float)innerWidth / bitmap.getWidth();
                        final Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, innerWidth, (int)(bitmap.getHeight() * scale), true);
                        // Crops from the top-left corner; the height is capped at the scaled
                        // bitmap's height because createBitmap throws if the rectangle exceeds the
                        // source.
                        final Bitmap croppedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, innerWidth, innerHeight > resizedBitmap.getHeight() ? resizedBitmap.getHeight() : innerHeight);
                        // The bitmap is handed to the UI thread, and the token check drops it if
                        // the holder has since been bound to another position.
                        post(() -> {
                            if (holder.bindToken == bindToken) {
                                imageView.setImageBitmap(croppedBitmap);
                            }
                        });
                    } catch (Exception e) {
                        // A failed decode (decodeFile returns null, so getWidth throws) lands
                        // here; the cell stays empty.
                        CLog.w(TAG, "Banner image could not be prepared", e);
                    }
                    return false;
                }
            }).submit();
            // The position captured at bind time is reported, then the popup closes itself.
            holder.boardHomeBannerPopupItemImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onSelectedBanner != null) {
                        onSelectedBanner.onSelectedBanner(position);
                    }
                    onBackKeyPressed();
                }
            });
        }

        @Override
        public int getItemCount() {
            return banners == null ? 0 : banners.size();
        }
    }

    RecyclerView boardHomeBannerPopupRecyclerView;
    View boardHomeBannerPopupRoot;

    /**
     * The literal 3 used in cell sizing is separate from this constant, so changing the column
     * count alone does not resize cells.
     */
    final int COUNT_PER_ROW = 3;

    @Override
    protected void init() {
        dimedBackground();
        boardHomeBannerPopupRecyclerView = findViewById(R.id.boardHomeBannerPopupRecyclerView);
        boardHomeBannerPopupRoot = findViewById(R.id.boardHomeBannerPopupRoot);
        // A tap on the backdrop closes the popup the same way as the back key.
        boardHomeBannerPopupRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKeyPressed();
            }
        });
        boardHomeBannerPopupRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COUNT_PER_ROW));
        bannerAdapter = new BannerAdapter();
        boardHomeBannerPopupRecyclerView.setAdapter(bannerAdapter);
    }

    @Override
    public int layout() {
        return R.layout.board_home_banner_popup;
    }

    public void onBackKeyPressed() {
        // The listener fires before the view leaves the root.
        if(onClosedPopup != null) {
            onClosedPopup.onClosedPopup();
        }
        rootView().removeView(this);
    }

    public BHomeBannerPopupView open() {
        BHomeBannerPopupView.open(this);
        return this;
    }

    public void setOnClosedPopup(OnClosedPopup onClosedPopup) {
        this.onClosedPopup = onClosedPopup;
    }

    public void setOnSelectedBanner(OnSelectedBanner onSelectedBanner) {
        this.onSelectedBanner = onSelectedBanner;
    }
}
