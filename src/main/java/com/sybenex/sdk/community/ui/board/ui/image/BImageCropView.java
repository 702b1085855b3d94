/*
 * Shows a popup where the user crops an image file, then writes the crop back over that same file.
 * open() closes any earlier instance, opens the popup and then sets the path. The confirm button
 * compresses the cropped bitmap as JPEG at quality 70 into imageFilePath, reports success through
 * BImagePickerView.onCropResult(true) and closes the popup; the left action bar button closes it
 * with no result.
 */
package com.sybenex.sdk.community.ui.board.ui.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.extras.helloyako.imagecrop.view.ImageCropView;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BChangeSizeView;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.utils.CLog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BImageCropView extends BChangeSizeView {

    private static final String TAG = BImageCropView.class.getSimpleName();

    static BImageCropView bImageCropView;

    ImageCropView imageCropView;
    private String imageFilePath;

    public BImageCropView(Context context) {
        super(context);
    }

    public BImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BImageCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clears the static reference along with the popup so the next open() does not try to close it
     * again.
     */
    private void close() {
        IUWindowPanel.closePopup(this);
        bImageCropView = null;
    }

    public static void open(Context context, String path) {
        if (bImageCropView != null) {
            bImageCropView.close();
        }

        bImageCropView = new BImageCropView(context);
        bImageCropView.openCropView();
        // Runs after openCropView; setPath uses imageCropView, which is only assigned in init().
        bImageCropView.setPath(path);
    }

    private void openCropView() {
        IUWindowPanel.openPopup(this);
    }

    private void setPath(String path) {
        imageFilePath = path;
        imageCropView.setImageFilePath(imageFilePath);
    }

    @Override
    protected void init() {
        super.init();

        imageCropView = (ImageCropView) findViewById(R.id.nc2_image_crop);
        findViewById(R.id.crop_action_bar_confirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Opening the stream truncates the file at this path, so the crop replaces the
                    // original image in place.
                    FileOutputStream out = new FileOutputStream(imageFilePath);
                    try {
                        imageCropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 70, out);
                    } finally {
                        // Closed in finally so the file handle is released even when compress
                        // throws.
                        out.close();
                    }
                    BImagePickerView.onCropResult(true);
                    close();
                } catch (FileNotFoundException e) {
                    CLog.e(TAG, "FileNotFoundException - %s", imageFilePath);
                } catch (IOException e) {
                    CLog.e(TAG, "IOException - %s", imageFilePath);
                }
            }
        });
        findViewById(R.id.action_bar_left_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public int layout() {
        return R.layout.nc2_activity_image_crop;
    }

}
