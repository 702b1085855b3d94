/*
 * Shows the device's images from MediaStore in a grid, lets the user pick some, and uploads them
 * in a way set by the picker type. One live instance is kept in a static field, and the static
 * entry points open, setData, onCategoryResult and onCropResult reach it through that field. init
 * sets defaults and wires the action bar, then setupGrid builds the grid and asks for storage
 * permission; on grant restartLoader queries MediaStore, and onLoadFinished builds a BucketModel
 * on a worker thread and hands it to the adapter. The selected image ids are shared through the
 * FileUploadHelper singleton. Article, calendar, comment and CS images are recompressed into a
 * private cache folder and uploaded on a worker thread; a profile image goes through the crop
 * screen first and is uploaded once onCropResult reports success.
 */
package com.sybenex.sdk.community.ui.board.ui.image;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2FileServer;
import com.sybenex.sdk.community.board.api.Nc2ProfileImage;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.board.utils.DeviceUtils;
import com.sybenex.sdk.community.board.utils.Nc2BroadCastSender;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.BoardConstants;
import com.sybenex.sdk.community.ui.board.ui.BChangeSizeView;
import com.sybenex.sdk.community.ui.board.ui.UIEvent;
import com.sybenex.sdk.community.ui.board.ui.adapter.BaseRecyclerViewAdapter;
import com.sybenex.sdk.community.ui.board.ui.adapter.GalleryImageAdapter;
import com.sybenex.sdk.community.ui.board.ui.helpler.BucketModel;
import com.sybenex.sdk.community.ui.board.ui.helpler.BucketRecyclerViewDecoration;
import com.sybenex.sdk.community.ui.board.ui.helpler.CustomGridLayoutManager;
import com.sybenex.sdk.community.ui.board.ui.helpler.FileUploadHelper;
import com.sybenex.sdk.community.ui.board.ui.helpler.ImageModel;
import com.sybenex.sdk.community.ui.board.ui.uiutils.CutOutNavigationInfo;
import com.sybenex.sdk.community.ui.iu.IUView;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.common.IUProgressSpinnerDialog;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.utils.IUIOUtil;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.permission.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BImagePickerView extends BChangeSizeView implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = BImagePickerView.class.getSimpleName();

    public static final String BUCKET_ID = "bucket_id";

    /**
     * Id for the one MediaStore image query; it is passed to restartLoader, checked in
     * onCreateLoader and destroyed after each load.
     */
    private static final int LOADER_IMAGE = 0;

    /**
     * Portrait column count, and the fixed factor used when sizing the recycled view pool in
     * setupGrid.
     */
    private static final int IMAGE_GRID_COLUMN_NUM = 3;

    /**
     * Cap on images already attached elsewhere plus images selected here. With 7 already attached,
     * at most 3 more can be picked.
     */
    public static final int MAX_COUNT_ATTACH_IMAGE = 10;

    private RecyclerView gridView;
    private GalleryImageAdapter mAdapter;

    /**
     * -1 means no folder filter: onCreateLoader then queries every image instead of one bucket_id.
     */
    private long mBucketId;
    /**
     * Written on the loader's worker thread in onLoadFinished; the click handler maps a grid
     * position to an ImageModel through it.
     */
    private BucketModel buckets;
    private String mBucketName;

    private TextView register;
    private TextView count;
    private CustomGridLayoutManager mGridLayoutManager;

    /**
     * Chooses what a tap on a cell and the register button do. whatIs matches the exact constant
     * name, so "CS_IMAGE" maps but "cs_image" returns null, as does any unknown text.
     */
    public enum ImagePickerType {
        ARTICLE_IMAGE,
        COMMENT_IMAGE,
        PROFILE_IMAGE,
        CS_IMAGE,
        CALENDAR,


        ;
        public static ImagePickerType whatIs(String typeString) {
            for (ImagePickerType imagePickerType : values()) {
                if (imagePickerType.toString().equals(typeString)) {
                    return imagePickerType;
                }
            }

            return null;
        }
    }

    /**
     * Set to ARTICLE_IMAGE by init and overwritten by open.
     */
    private ImagePickerType type;

    /**
     * Upload address given through setData; it stays null until setData is called on the live
     * instance.
     */
    private String uploadUrl;

    private View.OnClickListener onClickListener;

    /**
     * Grid positions of the images picked in this grid. When one is unpicked, every position left
     * in here is redrawn.
     */
    private Set<Integer> selectedSet = new HashSet<>();

    /**
     * Number of images already attached before this picker opened, as given by setData; it counts
     * toward MAX_COUNT_ATTACH_IMAGE.
     */
    private int currentAttachedImageCount = 0;

    public BImagePickerView(Context context) {
        super(context);
    }

    public BImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BImagePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The single open picker. close sets it to null, and every static entry point returns without
     * effect while it is null, so late results for a closed picker are dropped.
     */
    static BImagePickerView bImagePickerView;

    /**
     * Clears the shared selection before closing, so the next picker starts empty; dropping the
     * static reference makes later crop, category and setData calls no-ops.
     */
    private void close() {
        FileUploadHelper.getInstance().getSelectedImages().clear();

        IUWindowPanel.closePopup(this);
        bImagePickerView = null;
    }

    /**
     * The copy of the chosen profile image in the external cache. cropImageForProfileImage sets
     * it, uploadProfileImage sends it, and clearTempFile deletes it.
     */
    File temporaryFile;
    /**
     * Result of one copy pass. map is keyed by target file name and holds the {width, height} of
     * the resized bitmap, so two targets with the same name share one entry.
     */
    class ImageCopyResult {
        List<File> copiedFiles = new ArrayList<>();
        List<File> failedFiles = new ArrayList<>();
        Map<String, Integer[]> map = new HashMap();
    }
    /**
     * Runs on a worker thread. For each selected id in the helper's current order, it copies the
     * source into image_cache/<id>/<name>, then overwrites that copy with a resized bitmap at
     * quality 70 in a format chosen by extension. A failure moves only that one file to
     * failedFiles, and the loop goes on.
     */
    private ImageCopyResult copyFilesForArticleImage() {
        ImageCopyResult copyResult = new ImageCopyResult();

        // Context.getDir returns a private app folder, creating it when absent, so targets are not
        // visible to other apps or to the MediaStore query.
        File internalCacheDir = getActivity().getDir("image_cache", Context.MODE_PRIVATE);

        for (Long key : FileUploadHelper.getInstance().getSelectedImages()) {
            ImageModel imageModel = FileUploadHelper.getInstance().getCache(key);
            File file = new File(imageModel.path);
            String sourcePath = file.getName();

            // Kept when the name has no usable extension, which sends the file through the JPEG
            // branch.
            String extension = "jpg";

            try {
                // The extension is the text after the last dot, matched case-insensitively.
                // "a.b.png" and "x.PNG" both give "png". A name with no dot throws; the throw is
                // caught and the extension stays "jpg".
                String[] paths = sourcePath.split("\\.");
                extension = paths[Math.max(1, paths.length - 1)].toLowerCase(Locale.US);
            } catch (Exception e) {
                CLog.e(TAG, "Fail Split  path = %s", sourcePath);
            }

            //아티클 이미지 파일
            //저장 가능한 포맷으로 만들어서 save한다.
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

            // Only webp and png keep their own format. jpg, jpeg and any other extension fall
            // through with the JPEG default and keep their file name.
            switch (extension) {
                case "webp":
                    compressFormat = Bitmap.CompressFormat.WEBP;
                    break;
                case "png":
                    compressFormat = Bitmap.CompressFormat.PNG;
                    break;
                // HEIC and HEIF are written as JPEG under a .jpg name. "IMG_1.HEIC" is lower-cased
                // to "heic" and saved as "IMG_1.jpg".
                case "heic":
                case "heif":
                    // 디바이스에 따라 heif 이미지 일 수 있다.
                    sourcePath = sourcePath.substring(0, sourcePath.lastIndexOf('.')) + ".jpg";
                    compressFormat = Bitmap.CompressFormat.JPEG;
                    break;
            }

            // Each image gets its own sub-folder named after its id, so two selected images with
            // the same name from different folders map to different target files.
            File targetDir = new File(internalCacheDir, String.valueOf(key));
            // The result is ignored; if the folder already exists from an earlier pass, the same
            // target path is reused and overwritten.
            targetDir.mkdirs();
            File targetFile = new File(targetDir, sourcePath);

            FileOutputStream fileOutputStream = null;
            try {
                // The stream opened below truncates this copy, and the recompressed bitmap
                // replaces its content.
                IUIOUtil.copy(getActivity(), file, targetFile);

                // Decoding reads the original path, not the copy, so the resize works from the
                // source pixels.
                Bitmap bitmap = IUUtil.getResizedBitmapFromFile(getActivity(), new File(imageModel.path));
                Integer[] intWH = {bitmap.getWidth(), bitmap.getHeight()};

                copyResult.map.put(sourcePath, intWH);

                fileOutputStream = new FileOutputStream(targetFile);
                // The quality value 70 applies to JPEG and WEBP; PNG is lossless and ignores it.
                bitmap.compress(compressFormat, 70, fileOutputStream);
                // The pixel memory is freed before the next selected image is decoded, which keeps
                // a pass over many large images from holding every bitmap at once.
                bitmap.recycle();
                System.gc();

                // result add
                copyResult.copiedFiles.add(targetFile);

            } catch (Exception e) {
                // Any exception during copy, decode or compress lands here. The target may be left
                // half-written, but it is listed only in failedFiles, so uploads never see it.
                CLog.e(TAG, e);
                copyResult.failedFiles.add(targetFile);
            } finally {
                // The stream is null when the failure came before it was opened, so it is closed
                // only when it exists.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException ex) {
                        CLog.e(TAG, ex);
                    }
                }
            }
        }

        return copyResult;
    }

    /**
     * Prepares the crop input and opens BImageCropView on it; the crop outcome comes back later
     * through the static onCropResult, which uploads temporaryFile.
     */
    private void cropImageForProfileImage(final ImageModel imageModel) {
        File externalCacheDir = getActivity().getExternalCacheDir();

        File file = new File(imageModel.path);
        final String sourcePath = file.getName();

        // Text after the last dot, lower-cased, or "" when there is no dot. "photo.HEIF" gives
        // "heif" and "photo" gives "".
        String extension = sourcePath.lastIndexOf('.') < 0 ? "" : sourcePath.substring(sourcePath.lastIndexOf('.') + 1).toLowerCase(Locale.US);

        if (extension.equals("heic") || extension.equals("heif")) {
            final String newFileName = sourcePath.substring(0, sourcePath.lastIndexOf('.')) + ".jpg";
            // HEIC and HEIF sources get a .jpg temp name in the external cache, so "IMG_2.heic"
            // becomes "<externalCache>/IMG_2.jpg".
            temporaryFile = new File(externalCacheDir.getAbsolutePath() + "/" + newFileName);

            // heic, heif 이미지는 JPEG 임시 파일로 만든 뒤 크롭 화면을 연다.
            Glide.with(getContext()).asBitmap().listener(new RequestListener<Bitmap>() {
                // Returning false lets Glide carry on as usual; no crop screen opens when the load
                // fails.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // The raw bytes are copied first, and the JPEG written next replaces them. If
                    // the copy throws, the method returns and no crop screen opens.
                    try {
                        IUIOUtil.copy(getActivity(), file, temporaryFile);
                    } catch (IOException e) {
                        CLog.e(TAG, "IOException  cropImageForProfileImage - %s", temporaryFile);
                        return false;
                    }

                    FileOutputStream out = null;
                    try {
                        // Does nothing when the copy above already made the file; the stream then
                        // overwrites it with the decoded bitmap at quality 100.
                        temporaryFile.createNewFile();
                        out = new FileOutputStream(temporaryFile);
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The crop screen is opened only after the JPEG is written, so it reads a
                    // format it can decode.
                    BImageCropView.open(getContext(), temporaryFile.getAbsolutePath());
                    return false;
                }
            }).load(file).submit();

        } else {
            // Other formats are copied unchanged under their own name into the external cache.
            temporaryFile = new File(externalCacheDir.getAbsolutePath() + "/" + sourcePath);

            try {
                IUIOUtil.copy(getActivity(), file, temporaryFile);
            } catch (IOException e) {
                CLog.e(TAG, "IOException  cropImageForProfileImage - %s", temporaryFile);
            }

            BImageCropView.open(getContext(), temporaryFile.getAbsolutePath());
        }
    }

    /**
     * Called with the crop outcome. A failed or cancelled crop deletes the temp file; success
     * starts uploadProfileImage on the live picker.
     */
    public static void onCropResult(boolean isSuccess) {
        if (bImagePickerView == null) {
            return;
        }

        if (!isSuccess) {
            bImagePickerView.clearTempFile();
            return;
        }

        bImagePickerView.uploadProfileImage();
    }

    private void clearTempFile() {
        if (temporaryFile != null && temporaryFile.exists()) {
            temporaryFile.delete();
        }
    }

    /**
     * Landscape rotations (90, 270) give 6 columns and portrait rotations (0, 180) give 3. Any
     * other value keeps the default of 3.
     */
    private int getNumColumnsByDisplayRotation() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        int orient = wm.getDefaultDisplay().getRotation();

        int numColumns = IMAGE_GRID_COLUMN_NUM;

        switch (orient) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                numColumns = 6;
                break;
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                numColumns = 3;
                break;
        }

        return numColumns;
    }

    /**
     * The column count, cell width and pool size are all derived here once, from the rotation and
     * screen size at setup time.
     */
    private void setupGrid() {
        gridView = findViewById(R.id.gridRecyclerView);

        int numColumns = getNumColumnsByDisplayRotation();

        mGridLayoutManager = new CustomGridLayoutManager(getContext(), numColumns);


        mGridLayoutManager.setSmoothScrollbarEnabled(false);

        mGridLayoutManager.setExtraLayoutSpace(DeviceUtils.getScreenHeight(getContext()));

        gridView.setLayoutManager(mGridLayoutManager);

        int spacing = getResources().getDimensionPixelSize(R.dimen.pick_multi_images_thumb_spacing);

        // Spacing decoration sized to the same column count the layout manager uses.
        BucketRecyclerViewDecoration spacingGridDecoration = new BucketRecyclerViewDecoration(spacing, numColumns);

        gridView.addItemDecoration(spacingGridDecoration);

        // Grid size does not change with adapter contents, so item changes skip a full relayout of
        // the RecyclerView.
        gridView.setHasFixedSize(true);

        // On Android Q and above with cut-out info, the cell width leaves room on both sides.
        // Example: width 1080, nav size 60 on the right, 3 columns gives (1080 - 120) / 3 = 320. A
        // zero result falls back to screen width / columns below.
        int imageWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && CutOutNavigationInfo.getInstance() != null) {
            CutOutNavigationInfo cutOutNavigationInfo = CutOutNavigationInfo.getInstance();
            if (cutOutNavigationInfo.getNavigationDirection() == CutOutNavigationInfo.Direction.RIGHT) {
                int viewWidth = IUWindowPanel.get().getRootView().getWidth();
                int naviSize = cutOutNavigationInfo.getNaviSize();
                imageWidth = (viewWidth - (naviSize * 2)) / numColumns;
            } else if (cutOutNavigationInfo.getNavigationDirection() == CutOutNavigationInfo.Direction.BOTTOM) {
                int viewWidth = IUWindowPanel.get().getRootView().getWidth();
                int cutOutSize = cutOutNavigationInfo.getCutOutSize();
                imageWidth = (viewWidth - (cutOutSize * 2)) / numColumns;
            }
        }

        if (imageWidth == 0) {
            imageWidth = DeviceUtils.getScreenWidth(getContext()) / numColumns;
        }

        // Visible rows derived from the cell width. Height 2340 with width 360 gives 6 rows, so
        // the pool below keeps 6 * 3 * 2 = 36 holders of view type 0, always using 3 columns in
        // the product.
        int row = getResources().getDisplayMetrics().heightPixels / imageWidth;

        // 화면에 보이는 행 수 기준으로 ViewHolder 풀 크기를 지정한다.
        gridView.getRecycledViewPool().setMaxRecycledViews(0, row * IMAGE_GRID_COLUMN_NUM * 2);


        // Clearing the Glide request cancels any pending load for a recycled cell and releases its
        // bitmap, so a late load cannot draw into a cell that is reused for another image.
        gridView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder instanceof GalleryImageAdapter.Holder) {
                    GalleryImageAdapter.Holder oldHolder = (GalleryImageAdapter.Holder) holder;

                    // RecyclerView에서 빠질때 해제해준다.
                    Glide.with(getActivity()).clear(oldHolder.thumbView);
                }
            }

        });

        // Every animate call returns false and nothing is queued, so notifyItemChanged redraws a
        // cell at once with no change animation.
        gridView.setItemAnimator(new RecyclerView.ItemAnimator() {
            @Override
            public boolean animateDisappearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
                return false;
            }

            @Override
            public boolean animateAppearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
                return false;
            }

            @Override
            public boolean animatePersistence(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
                return false;
            }

            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
                return false;
            }

            @Override
            public void runPendingAnimations() {

            }

            @Override
            public void endAnimation(RecyclerView.ViewHolder item) {

            }

            @Override
            public void endAnimations() {

            }

            @Override
            public boolean isRunning() {
                return false;
            }
        });

        // The adapter gets the cell width computed above; stable ids let RecyclerView keep holders
        // matched to images across notify calls.
        mAdapter = new GalleryImageAdapter(getContext(), imageWidth);
        mAdapter.setHasStableIds(true);

        // A tap on a profile picker opens the crop flow, a tap on a selected image unpicks it, and
        // any other tap tries to pick it; the counter is refreshed after each tap.
        mAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long itemId) {

                // Returns if the position has no model.
                ImageModel imageModel = buckets.get(position);

                if (imageModel == null) {
                    return;
                }

                long imageIdKey = imageModel._id;

                if (type == ImagePickerType.PROFILE_IMAGE) {
                    cropImageForProfileImage(imageModel);

                } else if (FileUploadHelper.getInstance().getSelectedImages().contains(imageIdKey)) {
                    // 선택한 이미지 해제
                    FileUploadHelper.getInstance().unCheckedImage(imageIdKey);
                    // After the shared helper drops the id, the local position set must drop it
                    // too, or it would be redrawn as selected later.
                    selectedSet.remove(position);
                    mAdapter.notifyItemChanged(position);

                    // Every still-selected cell is rebound as well, so all of them reflect the
                    // changed selection and not just the tapped one.
                    for (Integer index : selectedSet ) {
                        mAdapter.notifyItemChanged(index);
                    }

                } else {
                    onClickForImageRegister(imageIdKey, imageModel, position);
                }

                onChangedImages();
            }
        });

        gridView.setAdapter(mAdapter);

        // With spanCount 1, spacing 1, includeEdge false and headerNum 0, spanIndex is always 0,
        // so left = 0 and right = 1 - 1 * 1 / 1 = 0. Every item from position 1 on gets a 1 px top
        // gap, and the first item gets none.
        gridView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int spanCount = 1;
            private int spacing = 1;
            private boolean includeEdge = false;
            private int headerNum = 0;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int factSpanPosition = 0;
                int spanIndex = 0;
                // A position below headerNum counts as a header and goes to the else branch with
                // zero offsets.
                factSpanPosition = parent.getChildAdapterPosition(view) - headerNum;
                if (factSpanPosition >= 0) {
                    spanIndex = factSpanPosition % spanCount;
                    if (!includeEdge) {
                        outRect.left = spacing * spanIndex / spanCount;
                        outRect.right = spacing - (spanIndex + 1) * spacing / spanCount;
                        if (factSpanPosition >= spanCount) {
                            outRect.top = spacing; // item top
                        }
                    } else {
                        outRect.left = spacing - spanIndex * spacing / spanCount;
                        outRect.right = (spanIndex + 1) * spacing / spanCount;
                        if (factSpanPosition < spanCount) {
                            outRect.top = spacing;
                        }
                        outRect.bottom = spacing;
                    }
                } else {
                    outRect.left = 0;
                    outRect.right = 0;
                    outRect.top = 0;
                    outRect.bottom = 0;
                }
            }

        });

        // Images load only once both storage permissions are granted; a denial shows a toast and
        // closes the picker.
        PermissionUtils.checkRuntimePermissions(getActivity(),
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                new PermissionUtils.OnRequestRuntimePermissionListener() {
            @Override
            public void onRequestRuntimePermissionResult(boolean isGranted) {
                if (isGranted) {
                    restartLoader();

                } else {
                    Toast.makeText(getContext(), R.string.nc2_fail_to_get_permission, Toast.LENGTH_LONG).show();
                    close();
                }
            }
        });
    }

    @Override
    protected void init() {
        super.init();

        type = ImagePickerType.ARTICLE_IMAGE;
        mBucketId = -1;
        mBucketName = getActivity().getString(R.string.nc2_bucket_list_total);

        View closeView = findViewById(R.id.action_bar_left_btn);
        // The action bar's left button clears the shared selection and closes the picker without
        // uploading.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean useSoftNavigation = true;

                int resourceSymbol = getContext().getResources().getIdentifier("config_showNavigationBar", "bool", "android");
                if (resourceSymbol > 0) {
                    useSoftNavigation = getContext().getResources().getBoolean(resourceSymbol);
                } else {
                    boolean hasHardBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
                    boolean hasHardHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
                    useSoftNavigation = !hasHardBackKey || !hasHardHomeKey;
                }

                CLog.d(TAG, "useSoftNavigation: " + useSoftNavigation);

                FileUploadHelper.getInstance().getSelectedImages().clear();

                close();
            }
        });


        //메뉴바 선택 텍스트뷰 클릭시 카테고리 팝업 호출
        TextView categoryTitle = findViewById(R.id.nc2_title);
        // The folder picker's choice comes back through the static onCategoryResult, which reloads
        // the grid.
        categoryTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BImageCategoryPickerView.open(getContext());
            }
        });

        register = findViewById(R.id.action_bar_confirm);
        // One listener serves both the register button and the counter. Only article and calendar
        // types upload from here; comment and CS images are uploaded as soon as one is picked.
        onClickListener = new IUView.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (type == ImagePickerType.ARTICLE_IMAGE || type == ImagePickerType.CALENDAR) {
                    uploadArticleImages(uploadUrl);
                } else {
                    IUThemeDialog.alert(getActivity(), R.string.nc2_missing_image,
                            R.string.nc2_confirm,
                            null);
                }
            }
        };

        register.setOnClickListener(onClickListener);

        count = findViewById(R.id.action_bar_count);
        count.setOnClickListener(onClickListener);

        // The grid must exist before onChangedImages runs, since a tap reaches it through the
        // adapter.
        setupGrid();

        onChangedImages();
    }

    /**
     * Rejects the pick when already-attached plus selected images reach the cap. With 8 attached
     * and 2 selected, 8 + 2 = 10 >= 10, so an alert shows and nothing is added.
     */
    private void onClickForImageRegister(long imageIdKey, ImageModel imageModel, int position) {
        // 이미지 등록
        int totalCount = currentAttachedImageCount + FileUploadHelper.getInstance().getSelectedImages().size();
        if (totalCount >= MAX_COUNT_ATTACH_IMAGE) {
            // 최대 이미지 개수를 초과 했다.
            IUThemeDialog.alert(getActivity(), R.string.nc2_image_over_count);

        } else {
            // The image is recorded in the shared helper first, because the CS and comment uploads
            // started just below read their files from that shared selection.
            FileUploadHelper.getInstance().checkImage(imageIdKey, imageModel);
            selectedSet.add(position);

            // CS and comment pickers upload right after a single pick; other types only redraw the
            // cell and wait for the register button.
            if (type == ImagePickerType.CS_IMAGE) {
                uploadCsImage(imageModel, uploadUrl);
            } else if (type == ImagePickerType.COMMENT_IMAGE) {
                uploadArticleImages(uploadUrl);
            } else {
                mAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Shows or hides the register button and the counter from the shared selection size. Profile
     * pickers return at once, so both stay as the layout left them.
     */
    private void onChangedImages() {
        if (type == ImagePickerType.PROFILE_IMAGE) {
            return;
        }

        int size = FileUploadHelper.getInstance().selectedImageSize();

        if (size == 0) {
            register.setVisibility(INVISIBLE);
            count.setVisibility(INVISIBLE);

        } else {
            // Both views are shown together the first time the count goes above zero, and hidden
            // together when it drops back to zero.
            if (count.getVisibility() != VISIBLE) {
                count.setVisibility(VISIBLE);
                register.setVisibility(VISIBLE);
            }

            count.setText(String.valueOf(FileUploadHelper.getInstance().selectedImageSize()));
        }
    }

    /**
     * Shows a spinner, then copies and uploads every selected image on a new thread. Each result
     * goes back to the UI thread through runOnUiThread, because dialogs, toasts and close must run
     * there.
     */
    private void uploadArticleImages(final String uploadUrl) {
        final Dialog progressDialog = progressDialog();
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The helper reorders its selection before the copy pass, so copied files and
                // upload paths follow that order.
                FileUploadHelper.getInstance().resort();
                ImageCopyResult copyResult = copyFilesForArticleImage();
                // When every file failed to copy or decode, nothing is uploaded and the user gets
                // the unsupported image toast.
                if (copyResult.copiedFiles.size() == 0) {
                    // 모든 이미지 파일 복사에 실패했다.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            unSupportedFile(progressDialog);
                        }
                    });
                    return;
                }

                String[] localFilePaths = new String[copyResult.copiedFiles.size()];
                for (int i = 0; i < copyResult.copiedFiles.size(); i++) {
                    File file = copyResult.copiedFiles.get(i);
                    localFilePaths[i] = file.getAbsolutePath();
                }

                // A blocking network call, which is why this whole block runs off the UI thread.
                final Nc2FileServer.FileUploadResult uploadResults = Nc2FileServer.uploadImageFile(uploadUrl, localFilePaths);

                // A null result or an empty upload result string both count as a failed upload.
                if (uploadResults == null || TextUtils.isEmpty(uploadResults.uploadResult)) {
                    // 이미지 업로드 실패
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onUploadFail(progressDialog);
                        }
                    });

                } else {
                    // 이미지 업로드 성공
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            FileUploadHelper.getInstance().dump();

                            // Builds one entry per uploaded file from the server's size map, such
                            // as {"name":"a.jpg","width":1080,"height":720}; an entry that fails
                            // to build is logged and left out.
                            JSONArray jsonArray = new JSONArray();
                            for (String key : uploadResults.sizeMap.keySet()) {
                                BitmapFactory.Options options = uploadResults.sizeMap.get(key);
                                try {
                                    JSONObject jsonObject = new JSONObject().put("name", key).put("width", options.outWidth).put("height", options.outHeight);

                                    jsonArray.put(jsonObject);

                                } catch (JSONException e) {
                                    CLog.e(TAG, "JSONException filename : %s", key);
                                }
                            }

                            // Listeners receive the raw upload result and the size array under the
                            // UPLOAD_RESULT and UPLOAD_IMAGE_SIZE keys.
                            SimpleEvent.get().sendEvent(Event.EventBuilder.with("com.sybenex.sdk.community.board.event.EVENT_ATTACHED_IMAGES")
                                    .addParam(UPLOAD_RESULT, uploadResults.uploadResult)
                                    .addParam(UPLOAD_IMAGE_SIZE, jsonArray.toString())
                                    .build());

                            // Runs after the event is sent, and also clears the shared selection.
                            close();
                        }
                    });
                }
            }
        }).start();
    }

    private void onUploadFail(final Dialog dialog) {
        IUUtil.showToast(getContext(), R.string.nc2_fail);
        fail(dialog);
    }

    private void unSupportedFile(final Dialog dialog) {
        IUUtil.showToast(getContext(), R.string.nc2_unsupported_image);
        fail(dialog);
    }

    /**
     * The picker stays open after a failure. Only comment pickers mark the upload as completed in
     * the helper.
     */
    private void fail(Dialog dialog) {
        dialog.dismiss();

        if (type == ImagePickerType.COMMENT_IMAGE) {
            FileUploadHelper.getInstance().completedUpload();
        }
    }

    /**
     * Same copy pass as article uploads, but calls uploadImageFile with an extra true argument and
     * broadcasts the result instead of sending a SimpleEvent.
     */
    private void uploadCsImage(final ImageModel imageModel, final String url) {
        final Dialog progressDialog = progressDialog();

        try {

            progressDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stays null when anything in the try block throws, and the null is then
                    // reported as a failed upload.
                    Nc2FileServer.FileUploadResult uploadResult = null;

                    try {
                        FileUploadHelper.getInstance().resort();
                        ImageCopyResult copyResult = copyFilesForArticleImage();
                        if (copyResult.copiedFiles.size() == 0) {
                            // 모든 이미지 파일 복사에 실패했다.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    unSupportedFile(progressDialog);
                                }
                            });
                            return;
                        }

                        String[] localFilePaths = new String[copyResult.copiedFiles.size()];
                        for (int i = 0; i < copyResult.copiedFiles.size(); i++) {
                            File file = copyResult.copiedFiles.get(i);
                            localFilePaths[i] = file.getAbsolutePath();
                        }

                        // Blocking upload on the worker thread; any exception is caught below so
                        // the failure branch can dismiss the spinner.
                        uploadResult = Nc2FileServer.uploadImageFile(url, true, localFilePaths);

                    } catch (Exception e) {
                        CLog.e(TAG, e);
                    }

                    if (uploadResult == null || TextUtils.isEmpty(uploadResult.uploadResult)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IUUtil.showToast(getContext(), R.string.nc2_fail);
                                progressDialog.dismiss();
                            }
                        });

                    } else {
                        // Sent from the worker thread, before the UI thread closes the picker.
                        Nc2BroadCastSender.sendDelayed(getContext(), new Intent("com.sybenex.sdk.community.board.event.EVENT_POST_UPLOAD_CS_IMAGE")
                                .putExtra(BoardConstants.RESULT, uploadResult.uploadResult));

                        // Close runs before completedUpload, so the selection is cleared before
                        // the helper is told the upload finished.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                close();
                                FileUploadHelper.getInstance().completedUpload();
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            CLog.e(TAG, e);
            IUUtil.showToast(getContext(), R.string.nc2_fail);

            // Reached when showing the dialog or starting the thread throws; the spinner is
            // dismissed only if it got shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Spinner with the uploading message.
     */
    private Dialog progressDialog() {
        return progressDialog(R.string.nc2_image_uploading);
    }

    private Dialog progressDialog(int messageResourceId) {
        IUProgressSpinnerDialog dialog = new IUProgressSpinnerDialog(getContext());
        dialog.setText(getContext().getString(messageResourceId));
        // Cannot be cancelled, so the user cannot dismiss it while the worker thread is still
        // running; each path dismisses it itself.
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Gets an upload token, uploads temporaryFile to the token's address, and registers the first
     * uploaded file as the profile image. The token request and the upload both block, so they run
     * on a new thread.
     */
    private void uploadProfileImage() {

        final Dialog progressDialog = progressDialog();

        try {
            progressDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Must succeed before anything is sent; a failed token request shows the
                    // generic failure toast.
                    Nc2ApiResponse token = Nc2FileServer.Token.ProfileImage.get();
                    if (token.isSuccess()) {
                        Nc2FileServer.FileUploadResult uploadResult = Nc2FileServer.uploadImageFile(((Nc2FileServer.Token) token.result).uploadUrl,
                                new String[]{temporaryFile.getAbsolutePath()});

                        if (uploadResult == null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IUUtil.showToast(getContext(), R.string.nc2_fail);
                                    progressDialog.dismiss();
                                }
                            });

                            return;
                        }

                        // An empty detail list means there is no uploaded file to register, so
                        // this counts as a failure.
                        List<Nc2FileServer.FileUploadResultDetail> uploadResultDetailList = uploadResult.getDetails();
                        if (uploadResultDetailList == null || uploadResultDetailList.size() == 0 ) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IUUtil.showToast(getContext(), R.string.nc2_fail);
                                    progressDialog.dismiss();
                                }
                            });

                            return;
                        }

                        if (uploadResultDetailList != null && uploadResultDetailList.size() > 0 ) {
                            // The temp file is deleted in this callback, whatever the registration
                            // result.
                            Nc2ProfileImage.register(uploadResultDetailList.get(0), new Nc2ApiCallback<Nc2ProfileImage>() {
                                @Override
                                public void onResult(Nc2ApiResponse<Nc2ProfileImage> r) {
                                    clearTempFile();
                                    progressDialog.dismiss();

                                    // Success shows a toast and sends ProfileRefresh so other
                                    // screens reload the profile.
                                    if (r.isSuccess()) {
                                        Toast.makeText(getContext(), R.string.nc2_profile_upload_done, Toast.LENGTH_SHORT).show();
                                        SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.ProfileRefresh).build());

                                    } else if (r.result != null && r.result.error == 12600) {
                                        // For error 12600 both the confirm button and a cancel
                                        // finish the upload and close the picker, so the picker
                                        // stays open until the alert is answered.
                                        new AlertDialog.Builder(getContext())
                                                .setMessage(R.string.nc2_fail_to_change_profile_image_cause_restriction)
                                                .setNeutralButton(R.string.nc2_confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        FileUploadHelper.getInstance().completedUpload();
                                                        close();
                                                    }
                                                })
                                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        FileUploadHelper.getInstance().completedUpload();
                                                        close();
                                                    }
                                                })
                                                .show();
                                        // Skips the shared finish below, so the picker does not
                                        // close under the alert.
                                        return;

                                    } else {
                                        IUUtil.showToast(getContext(), R.string.nc2_fail_to_change_profile_image);
                                    }

                                    // Success and other errors both finish the upload and close
                                    // the picker here.
                                    FileUploadHelper.getInstance().completedUpload();
                                    close();
                                }
                            });

                        } else {
                            clearTempFile();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    IUUtil.showToast(getContext(), R.string.nc2_fail);
                                    progressDialog.dismiss();
                                }
                            });

                        }


                    } else {
                        // Token request failed; the picker stays open.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                IUUtil.showToast(getContext(), R.string.nc2_fail);
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            }).start();

        } catch (Exception e) {
            CLog.e(TAG, e);
            IUUtil.showToast(getContext(), R.string.nc2_fail);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

        }
    }

    /**
     * Result of the folder picker. An invalid result is ignored; otherwise the new bucket id and
     * name are stored and the grid reloads, with -1 meaning all images.
     */
    public static void onCategoryResult(boolean isValid, long bucketId, String bucketName) {
        if (bImagePickerView == null) {
            return;
        }

        if (!isValid) {
            return;
        }

        bImagePickerView.mBucketId = bucketId;
        bImagePickerView.mBucketName = bucketName;
        bImagePickerView.restartLoader();
    }

    /**
     * Updates the title first, then restarts the loader; restarting with the same id drops any
     * earlier query and calls onCreateLoader again.
     */
    private void restartLoader() {
        TextView titleView = findViewById(R.id.nc2_title);
        titleView.setText(mBucketName);

        getActivity().getLoaderManager().restartLoader(LOADER_IMAGE, null, this);
    }

    /**
     * At most one picker exists. An open one is closed first, which clears the selection, and the
     * type is assigned after the popup opens.
     */
    public static void open(Context context, ImagePickerType imagePickerType) {
        if (bImagePickerView != null) {
            bImagePickerView.close();
        }

        bImagePickerView = new BImagePickerView(context);
        bImagePickerView.openImagePickerView();
        bImagePickerView.type = imagePickerType;
    }

    private void openImagePickerView() {
        IUWindowPanel.openPopup(this);
    }

    /**
     * Layout resource that the views found by id in this class come from.
     */
    @Override
    public int layout() {
        return R.layout.nc2_activity_image_picker;
    }

    /**
     * Landscape sets 5 spans and any other orientation sets 3.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mGridLayoutManager.setSpanCount(5);
        } else {
            mGridLayoutManager.setSpanCount(3);
        }
    }

    /**
     * Newest images come first by date_modified. A bucket filter is added only when a folder is
     * chosen (mBucketId != -1); any other loader id gets the unfiltered query.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_IMAGE) {
            String selection = null;
            String[] selectionArgs = null;

            if (mBucketId != -1) {
                selection = "bucket_id = ?";
                selectionArgs = new String[]{Long.toString(mBucketId)};
            }
            return new CursorLoader(getContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    BucketModel.IMAGE_PROJECTION_LESS_THAN_HONEYCOMB, selection, selectionArgs, "date_modified DESC");
        } else {
            return new CursorLoader(getContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    BucketModel.IMAGE_PROJECTION_LESS_THAN_HONEYCOMB, null, null, "date_modified DESC");
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // A result arriving while the activity finishes is ignored.
        if (getActivity().isFinishing()) {
            return;
        }

        // A null cursor shows no spinner and leaves the grid as it was.
        if (data != null) {
            final Dialog progressDialog = progressDialog(R.string.nc2_wait_a_moment);
            progressDialog.show();

            // The cursor is read on a worker thread, so a large gallery does not block the UI
            // thread while the spinner is showing.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // buckets is assigned here before the post below, so by the time the main
                    // thread runs, clicks resolve positions against the new list.
                    buckets = makeBucket(data);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setBucket(buckets);
                            gridView.setAdapter(mAdapter);
                            // Destroyed only after makeBucket has read every row, because
                            // destroying a CursorLoader closes its cursor. Destroying it also
                            // keeps a later restartLoader from reusing stale data.
                            getActivity().getLoaderManager().destroyLoader(LOADER_IMAGE);

                            // An empty list swaps the grid for the empty-state view, and a
                            // non-empty list swaps back.
                            if (buckets.getItemList().size() == 0) {
                                gridView.setVisibility(GONE);
                                findViewById(R.id.nc2_image_empty).setVisibility(VISIBLE);
                            } else {
                                gridView.setVisibility(VISIBLE);
                                findViewById(R.id.nc2_image_empty).setVisibility(GONE);
                            }

                            progressDialog.dismiss();

                        }
                    });

                }
            }).start();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Reads the first row for the bucket's id, thumbnail id and folder name, then adds one
     * ImageModel per row in cursor order. An empty or null cursor gives an empty BucketModel.
     */
    private BucketModel makeBucket(final Cursor cursor) {
        BucketModel bucket = new BucketModel();

        if (cursor != null && cursor.moveToFirst()) {

            int bucketCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int thumbNailCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            int displayNameCol = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);

            bucket.bucketId = cursor.getLong(bucketCol);
            bucket.thumbNailId = cursor.getLong(thumbNailCol);
            bucket.bucketName = cursor.getString(displayNameCol);

            // Rows under the external cache are skipped, so temp files such as the crop copy from
            // cropImageForProfileImage never show up in the grid.
            File externalCacheDir = getActivity().getExternalCacheDir();

            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // 경로가 없거나 앱 캐시 폴더에 있는 이미지는 제외한다.
                if (TextUtils.isEmpty(path) == false && path.contains(externalCacheDir.getAbsolutePath()) == false) {

                    // Only rows with a non-empty path outside the app cache reach this point.
                    bucket.add(new ImageModel(cursor, ImageModel.getImageTypeInMediaStore()));
                }
                // The loop ends when this moves past the last row.
                cursor.moveToNext();
            }
        }

        return bucket;
    }


    /**
     * Param keys of the attached-images event sent by uploadArticleImages.
     */
    public static final String UPLOAD_RESULT ="UPLOAD_RESULT";
    public static final String UPLOAD_IMAGE_SIZE ="UPLOAD_IMAGE_SIZE";

    /**
     * Does nothing when no picker is open, so it must be called after open for the upload address
     * and the attached count to take effect.
     */
    public static void setData(String uploadUrl, int currentAttachedImageCount) {
        if (bImagePickerView == null) {
            return;
        }

        bImagePickerView.uploadUrl = uploadUrl;
        bImagePickerView.currentAttachedImageCount = currentAttachedImageCount;
    }
}
