/*
 * Shows a bottom sheet over the activity's content view that lists the device's images, newest
 * first, lets the user pick several, and then either collects their file paths or shares them.
 * start adds a new instance to the content view. When init runs, it asks for storage permissions,
 * and once they are granted, loadImages fills the adapter and slides the sheet up. At the end of
 * that slide, an image modified in the last 30 seconds is inserted at the front and an auto-hide
 * is scheduled, which any touch or thumbnail click cancels. The done dialog, or the auto-hide,
 * slides the sheet down, and close removes it and clears the static instance.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.widget.BWidget;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BImageBottomSheets extends BView {
    /**
     * Delay in milliseconds before autoHide runs; it is only posted after a recent image has been
     * inserted at the front.
     */
    public static final long AUTO_HIDE_DELAY = 2000;
    private static final String TAG = BImageBottomSheets.class.getSimpleName();
    /**
     * Newest modification first, so the first recent row the cursor meets is the newest image.
     */
    public static final String DEFAULT_SORT = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
    public static final String[] IMAGE_PROJECTION_LESS_THAN_HONEYCOMB = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DATE_MODIFIED,
    };

    /**
     * Set by start and cleared by close; start overwrites it without removing any earlier view.
     * The adapter's click handler reaches the sheet through it to cancel the auto-hide.
     */
    private static BImageBottomSheets instance;
    private RecyclerView recyclerView;
    private BImageBucket highlight;
    /**
     * True only while autoHide is posted, so cancelAutoHide removes the callback once and then
     * does nothing.
     */
    private boolean planToHide;
    private ImageBottomSheetsAdapter adapter;

    private Runnable autoHide = new Runnable() {
        @Override
        public void run() {
            hideDown();
        }
    };

    public BImageBottomSheets(@NonNull Context context) {
        super(context);
    }

    private void cancelAutoHide() {
        if (planToHide) {
            removeCallbacks(autoHide);
            planToHide = false;
        }
    }

    private void done() {
        final String[] items = {"글쓰기", "공유하기"};
        new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read before hideDown starts, because the end of that
                        // animation removes the whole view. Choice 0 goes to uploadImages and
                        // choice 1 to shareImages.
                        List<BImageBucket> src = adapter.getSelectedItems();
                        hideDown();
                        switch (which) {
                            case 0:
                                uploadImages(src);
                                break;
                            case 1:
                                shareImages(src);
                                break;
                        }
                    }
                })
                .show();
    }

    public static BImageBottomSheets getInstance() {
        return instance;
    }

    /**
     * Moves the sheet from its own position down by its full height over 180 ms (a 400 px tall
     * sheet ends 400 px lower). close runs only when the animation ends, so the view stays
     * attached while it plays.
     */
    private void hideDown() {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(180);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                close();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        findViewById(R.id.nc2_image_bottom_sheets).startAnimation(anim);
    }


    private void loadImages() {
        List<BImageBucket> srcList = new ArrayList<>();

        ContentResolver cr = getActivity().getContentResolver();
        Cursor cursor = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION_LESS_THAN_HONEYCOMB,
                null,
                null,
                DEFAULT_SORT);
        if (cursor != null && cursor.moveToFirst()) {
            BImageBucket bucket;
            do {
                // Example: now = 1,000,050,000 ms and dateModified = 1,000,030 s, which is ×1000 =
                // 1,000,030,000 ms, giving a difference of 20,000 ms < 30,000, so this row becomes
                // highlight. The highlight == null check keeps at most one such image.
                bucket = BImageBucket.get(cursor);
                // the first recently modified image is kept apart and shown first later
                if (highlight == null && (System.currentTimeMillis() - bucket.dateModified * 1000) < 30 * 1000) {
                    highlight = bucket;
                } else {
                    srcList.add(bucket);
                }

                // Writes every row's column values to the log at error level.
                CLog.e(TAG, DatabaseUtils.dumpCurrentRowToString(cursor));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // The adapter starts without the highlighted image; showUp inserts it once the slide-in
        // finishes.
        recyclerView.setAdapter(adapter = new ImageBottomSheetsAdapter(getActivity(), srcList));
        requestFocusFromTouch();
        showUp();
    }

    /**
     * Each id is appended to the external images content URI. The read-grant flag lets the
     * receiving app open those URIs, and the chooser lets the user pick the target app.
     */
    private void shareImages(@NonNull List<BImageBucket> src) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (BImageBucket e : src) {
            // The media store's own uri: a file:// uri handed to another app throws from
            // Android 7.0 on.
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, e._id));
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        getActivity().startActivity(Intent.createChooser(shareIntent, "이미지 공유"));
    }

    /**
     * Starts one full height below the sheet's place and decelerates up into it over 180 ms.
     */
    private void showUp() {
        TranslateAnimation anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(180);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // highlight is cleared after use, so a later run of this listener does not insert
                // the same image twice. Scrolling to 0 brings the inserted image into view.
                if (highlight != null) {
                    adapter.highlight(highlight);
                    recyclerView.scrollToPosition(0);
                    postDelayed(autoHide, AUTO_HIDE_DELAY);
                    planToHide = true;
                    highlight = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.nc2_image_bottom_sheets).startAnimation(anim);
    }

    /**
     * Adding the view to android.R.id.content places the sheet above the activity's own layout.
     */
    public static void start(@NonNull Activity activity) {
        instance = new BImageBottomSheets(activity);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(instance);
    }

    /**
     * Returns without doing anything when BWidget.get() is null; otherwise it copies each selected
     * item's _data path into an array in selection order.
     */
    private void uploadImages(@NonNull List<BImageBucket> src) {
        if (BWidget.get() == null) {
            return;
        }
        String[] paths = new String[src.size()];
        for (int i = 0; i < src.size(); i++) {
            paths[i] = src.get(i)._data;
        }

    }

    /**
     * Reached from the end of the slide-down animation or from a denied permission; both paths
     * detach the view and reset getInstance() to null.
     */
    public void close() {
        ViewGroup content = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        content.removeView(this);
        instance = null;
    }

    @Override
    protected void init() {
        recyclerView = (RecyclerView) findViewById(R.id.board_image_bottom_sheets_gallery);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        findViewById(R.id.nc2_image_bottom_sheets_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });

        // Returning false leaves the event to the RecyclerView, so scrolling still works while the
        // pending auto-hide is dropped.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                cancelAutoHide();
                return false;
            }
        });

        // Nothing is queried until the permission result arrives. A denial shows a toast and
        // removes the sheet; a grant loads the images.
        PermissionUtils.checkRuntimePermissions(getActivity(),
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionUtils.OnRequestRuntimePermissionListener() {
                    @Override
                    public void onRequestRuntimePermissionResult(boolean isGranted) {
                        if (!isGranted) {
                            Toast.makeText(getContext(), R.string.nc2_fail_to_get_permission, Toast.LENGTH_LONG).show();
                            close();
                        } else {
                            loadImages();
                        }
                    }
                });
    }

    @Override
    public int layout() {
        return R.layout.board_view_image_bottom_sheets;
    }

    private static class ImageBottomSheetsHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ImageBottomSheetsHolder(@NonNull View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.board_view_bottom_sheets_holder_thumbnail);
        }
    }

    /**
     * selectedPosition holds adapter positions in the order they were clicked, and
     * getSelectedItems returns items in that same order.
     */
    private static class ImageBottomSheetsAdapter extends RecyclerView.Adapter<ImageBottomSheetsHolder> {
        List<BImageBucket> bucketList = new ArrayList<>();
        List<Integer> selectedPosition = new LinkedList<>();
        Activity activity;

        public ImageBottomSheetsAdapter(@NonNull Activity activity, @NonNull List<BImageBucket> src) {
            this.activity = activity;
            this.bucketList = src;
        }

        @Override
        public int getItemCount() {
            return bucketList.size();
        }

        @NonNull
        public List<BImageBucket> getSelectedItems() {
            List<BImageBucket> res = new ArrayList<>();
            for (Integer pos : this.selectedPosition) {
                // Positions at or past the current item count are skipped rather than throwing.
                if (bucketList != null && getItemCount() > pos) {
                    res.add(bucketList.get(pos));
                }
            }
            return res;
        }

        /**
         * Inserting at 0 moves every existing item one position later. selectedPosition is shifted
         * by one so each selection stays with its item.
         */
        public void highlight(@NonNull BImageBucket bucket) {
            for (int i = 0; i < selectedPosition.size(); i++) {
                selectedPosition.set(i, selectedPosition.get(i) + 1);
            }
            bucketList.add(0, bucket);
            notifyItemInserted(0);
        }

        @Override
        public void onBindViewHolder(@NonNull final ImageBottomSheetsHolder holder, int position) {
            final BImageBucket src = bucketList.get(position);
            Glide.with(activity)
                    .load(src._data)
                    .apply(RequestOptions.centerCropTransform())
                    .into(holder.thumbnail);
            final boolean isSelectedItem = selectedPosition.contains(position);
            // Selected thumbnails are drawn at half opacity; the others are drawn fully opaque.
            holder.thumbnail.setAlpha(isSelectedItem ? 0.5f : 1);
            holder.thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The holder's current position is read at click time because the bound
                    // position shifts when highlight inserts at 0. NO_POSITION (for example, while
                    // a layout is pending) ignores the click.
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }

                    if (BImageBottomSheets.getInstance() != null) {
                        BImageBottomSheets.getInstance().cancelAutoHide();
                    }
                    if (isSelectedItem) {
                        // The cast makes remove(Object) delete the value itself, not the element
                        // at that index.
                        selectedPosition.remove((Integer) current);
                    } else {
                        selectedPosition.add(current);
                    }
                    // The rebind creates a new listener with a fresh isSelectedItem, so the next
                    // click toggles the other way.
                    notifyItemChanged(current);
                }
            });
        }

        @NonNull
        @Override
        public ImageBottomSheetsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageBottomSheetsHolder(
                    LayoutInflater.from(activity).inflate(R.layout.board_view_image_bottom_sheets_holder, parent, false));
        }
    }
}
