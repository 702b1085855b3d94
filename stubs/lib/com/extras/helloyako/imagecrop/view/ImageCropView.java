/*
 * Stand-in for the HelloYako image-crop library's ImageCropView (com.extras.helloyako.imagecrop,
 * not served): an ImageView that shows an image file whole (fit-centre) under a square crop frame
 * centred on the image, and hands back the part of the bitmap inside that frame.
 */
package com.extras.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private Bitmap bitmap;

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImageFilePath(String path) {
        bitmap = BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap);
    }

    /**
     * The bitmap under the frame: the largest square of the image, centred, as the frame sits over
     * the fit-centred image before the user moves it.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
