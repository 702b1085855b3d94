/*
 * Shows a full-screen popup pager of images whose URLs are held in CommunityImageViewerInstance,
 * with a page counter, previous and next arrows and a download button. Callers fill the shared
 * instance with URLs, a start position and single mode, then call open(), which closes any earlier
 * viewer and opens rootView as the popup. Each page downloads its URL through Glide to a file,
 * checks whether the bytes decode as an animated Movie, and loads the file into the page as GIF or
 * bitmap. Download copies the cached file into Pictures/images on a background thread once storage
 * permissions are granted, then runs a media scan and shows a toast.
 */
package com.sybenex.sdk.community.ui.board.ui.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Movie;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.uiutils.ChangeUI;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.utils.IUIOUtil;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.permission.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BImageViewerView extends FrameLayout {

    private static final String TAG = BImageViewerView.class.getSimpleName();

    /**
     * The one open viewer; open() closes it first and close() clears it.
     */
    static BImageViewerView bImageViewerView;

    View rootView;
    TextView center;
    ViewPager2 viewPager;
    View back;
    View right;
    View left;
    View topbar;
    View download;

    View leftButton;
    View rightButton;

    /**
     * refreshNavigator changes the arrows only while this is true.
     */
    boolean isShowingUI = true;

    public BImageViewerView(Context context) {
        super(context);
        init();
    }

    /**
     * Closes rootView, the layout that open() handed to the popup, rather than this FrameLayout,
     * because rootView was inflated without being attached here.
     */
    private void close() {
        IUWindowPanel.closePopup(rootView);
        bImageViewerView = null;
    }

    public static void open(Context context) {
        if (bImageViewerView != null) {
            bImageViewerView.close();
        }
        bImageViewerView = new BImageViewerView(context);
        IUWindowPanel.openPopup(bImageViewerView.rootView);
    }

    /**
     * Assigned in init() when the pager gets its adapter; refreshNavigator reads its item count to
     * find the last page.
     */
    ImageViewerAdapter adapter;

    public class ImageViewerAdapter extends RecyclerView.Adapter<ImageViewerAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.board_view_image_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // URLs are read from the shared instance on each bind, and position indexes that list
            // directly.
            String url = CommunityImageViewerInstance.getInstance().imageUrls.get(position);

            // downloadOnly fetches the URL into a file; the listener then inspects that file and
            // starts a second load into the page.
            Glide.with(getContext()).downloadOnly().load(url).addListener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(final File downloadFile, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    try {
                        FileInputStream stream = new FileInputStream(downloadFile);
                        ByteArrayOutputStream b = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int read;
                        // Reads the whole file into memory in 1 KB chunks so that Movie can test
                        // the complete bytes.
                        while((read = stream.read(buffer)) != -1) {
                            b.write(buffer, 0, read);
                        }
                        stream.close();

                        // Animated images decode as a Movie; load those as GIF
                        byte[] bytes = b.toByteArray();
                        Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
                        if (movie != null) {
                            holder.imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The holder may have been rebound to another page before this
                                    // runs, and skipping in that case keeps an image out of a view
                                    // that now shows a different page.
                                    if (holder.getAdapterPosition() != position) {
                                        return;
                                    }
                                    Glide.with(getContext()).asGif().load(downloadFile).into(holder.imageView);
                                }
                            });
                        } else {
                            holder.imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Same rebind check as the GIF branch.
                                    if (holder.getAdapterPosition() != position) {
                                        return;
                                    }
                                    Glide.with(getContext()).asBitmap().load(downloadFile).into(holder.imageView);
                                }
                            });
                        }
                    } catch(IOException e) {
                        // A read failure is only logged, and the page is left without an image.
                        CLog.e(TAG, e);
                    }
                    return false;
                }
            }).submit();
        }

        @Override
        public int getItemCount() {
            // A null list, which setImageUrls(null) allows, shows no pages.
            if(CommunityImageViewerInstance.getInstance().imageUrls == null) {
                return 0;
            }
            return CommunityImageViewerInstance.getInstance().imageUrls.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewById(R.id.imageview);
            }
        }
    }

    /**
     * Dims an arrow to half opacity at either end instead of hiding it. With 3 images, page 0
     * gives left 0.5 and right 1.0, and page 2 gives left 1.0 and right 0.5. In single mode both
     * arrows are hidden instead.
     */
    private void refreshNavigator(int position) {
        if (isShowingUI) {
            if (CommunityImageViewerInstance.getInstance().singleMode) {
                left.setVisibility(View.GONE);
                right.setVisibility(View.GONE);
            } else {
                if (position == 0) {
                    left.setAlpha(0.5f);
                } else {
                    left.setAlpha(1.0f);
                }

                if (position == adapter.getItemCount() - 1) {
                    right.setAlpha(0.5f);
                } else {
                    right.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Shows a 1-based counter, so the second of 3 pages (position 1) reads "2 / 3". In single mode
     * the title is hidden and the arrows are left unchanged.
     */
    private void refreshTitle(int position) {
        if (CommunityImageViewerInstance.getInstance().singleMode) {
            center.setVisibility(View.GONE);
        } else {
            if (CommunityImageViewerInstance.getInstance().imageUrls != null) {
                center.setText((position + 1) + " / " + CommunityImageViewerInstance.getInstance().imageUrls.size());
            }
            refreshNavigator(position);
        }
    }

    /**
     * Empty or null URLs are ignored. The activity is captured up front because the callbacks
     * below run later, some of them off the main thread.
     */
    private void saveImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Activity activity = getActivity();
        Glide.with(getContext()).downloadOnly().load(url).addListener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(final File downloadFile, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // The copy runs on a new thread, and results reach the user through toasts sent
                // back to the main thread.
                if (downloadFile.exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                                File imageFolder = new File(pictures, "images");
                                if (!imageFolder.exists()) {
                                    imageFolder.mkdirs();
                                }
                                String gameName = RuntimeEnvironment.getGameName();
                                // With no game name and a time of 1000 ms this gives
                                // "nc_1000.jpg"; the millisecond stamp separates saves made at
                                // different times.
                                String filename = String.format("%s_%d.jpg", TextUtils.isEmpty(gameName) ? "nc" : gameName, System.currentTimeMillis());
                                final File file = new File(imageFolder, filename);
                                try {
                                    IUIOUtil.copy(activity, downloadFile, file);
                                    // Registers the new file with the media store. The scan
                                    // callback is not on the main thread, so the broadcast and the
                                    // toast are moved to the UI thread.
                                    MediaScannerConnection.scanFile(
                                            activity,
                                            new String[] {
                                                    file.getAbsolutePath()
                                            },
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Skipped once the activity is finishing, so no
                                                            // toast is shown for a closing screen.
                                                            if (!activity.isFinishing()) {
                                                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                                                Uri uri = Uri.fromFile(file);
                                                                mediaScanIntent.setData(uri);
                                                                activity.sendBroadcast(mediaScanIntent);
                                                                IUUtil.showToast(activity, R.string.nc2_success_save_image);
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                } catch (IOException e) {
                                    CLog.e(TAG, "IOException IUIOUtil.copy()");
                                    // The catch below shows the error toast.
                                    throw e;
                                }
                            } catch (Throwable t) {
                                // Any failure during the save, including the rethrown copy error,
                                // shows the error toast on the main thread.
                                CommunityBoard.getMainThreadHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        IUUtil.showToast(activity, R.string.nc2_error_save_image);
                                    }
                                }, 0L);
                            }
                        }
                    }).start();
                } else {
                    // A download that produced no file shows the error toast at once.
                    if (!TextUtils.isEmpty(url)) {
                        IUUtil.showToast(getContext(), R.string.nc2_error_save_image);
                    }
                }
                return false;
            }
        }).submit();
    }

    /**
     * Returns null when the context is not an Activity.
     */
    protected Activity getActivity() {
        if (getContext() instanceof Activity) {
            return (Activity) getContext();
        }
        return null;
    }

    /**
     * Builds the whole viewer: inflates and resizes the layout, wires the buttons, then sets the
     * adapter and jumps to the stored start position. The start position and single mode are read
     * only once here, so they must be set on the shared instance before open().
     */
    protected void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.board_view_image, this, false);
        ChangeUI.resizeFit(rootView);

        center = rootView.findViewById(R.id.nc2_imageview_topbar_center);
        viewPager = rootView.findViewById(R.id.nc2_imageview_viewpager);
        back = rootView.findViewById(R.id.nc2_imageview_topbar_back);
        right = rootView.findViewById(R.id.nc2_imageview_right);
        left = rootView.findViewById(R.id.nc2_imageview_left);
        topbar = rootView.findViewById(R.id.nc2_imageview_topbar);
        download = rootView.findViewById(R.id.nc2_imageview_topbar_download);

        leftButton = rootView.findViewById(R.id.nc2_imageview_left_button);
        rightButton = rootView.findViewById(R.id.nc2_imageview_right_button);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At page 0 this asks for -1, which ViewPager2 clamps back into range.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving starts only when both storage permissions are granted, and the URL is
                // taken at grant time from the page showing then.
                PermissionUtils.checkRuntimePermissions(getActivity(), new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, new PermissionUtils.OnRequestRuntimePermissionListener() {
                    @Override
                    public void onRequestRuntimePermissionResult(boolean result) {
                        if (result) {
                            saveImage(CommunityImageViewerInstance.getInstance().imageUrls.get(viewPager.getCurrentItem()));
                        }
                    }
                });
            }
        });

        // onPageSelected keeps the counter and arrows in step with swipes and button taps.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Draws the title for the current page after 500 ms; onPageSelected handles every later
        // page change.
        CommunityBoard.getMainThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshTitle(viewPager.getCurrentItem());
            }
        }, 500);

        // The adapter is set before setCurrentItem, because ViewPager2 can only move to a page
        // once it has items.
        viewPager.setAdapter(adapter = new ImageViewerAdapter());
        viewPager.setCurrentItem(CommunityImageViewerInstance.getInstance().position);

        // Single mode hides download and both arrows from the start, and refreshTitle then also
        // hides the counter.
        if (CommunityImageViewerInstance.getInstance().singleMode) {
            download.setVisibility(View.GONE);
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
    }

    /**
     * Process-wide holder of the viewer's input, created on first use and kept between viewers.
     * Its setters must be called before open(): init() reads position and singleMode once, while
     * the adapter reads imageUrls on every bind.
     */
    public static class CommunityImageViewerInstance {
        private static CommunityImageViewerInstance instance;
        private List<String> imageUrls = new ArrayList<>();
        private int position;
        private boolean singleMode;

        public static CommunityImageViewerInstance getInstance() {
            if (instance == null) {
                instance = new CommunityImageViewerInstance();
            }
            return instance;
        }

        /**
         * The list is stored as given, not copied, so later changes by the caller show up on the
         * next bind; null makes the pager empty.
         */
        public void setImageUrls(List<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setSingleMode(boolean singleMode) {
            this.singleMode = singleMode;
        }
    }
}
