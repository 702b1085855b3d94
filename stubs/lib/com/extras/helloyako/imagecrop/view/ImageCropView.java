/*
 * Stand-in for the HelloYako image-crop library's ImageCropView (com.extras.helloyako.imagecrop,
 * not served): an ImageView that shows an image file whole (fit-centre) under a square crop frame
 * centred in the view, and hands back the part of the bitmap inside that frame.
 */
package com.extras.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    private Bitmap bitmap;

    public ImageCropView(Context context) {
        this(context, null);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setImageFilePath(String path) {
        bitmap = BitmapFactory.decodeFile(path);
        setImageBitmap(bitmap);
    }

    /**
     * The bitmap under the frame: the largest square centred in the view, mapped back through the
     * fit-centre scale. Before layout, the view is taken to be the bitmap's own size.
     */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float viewWidth = getWidth() > 0 ? getWidth() : bitmapWidth;
        float viewHeight = getHeight() > 0 ? getHeight() : bitmapHeight;
        float scale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float imageLeft = (viewWidth - bitmapWidth * scale) / 2;
        float imageTop = (viewHeight - bitmapHeight * scale) / 2;
        float side = Math.min(viewWidth, viewHeight);
        int left = clamp(((viewWidth - side) / 2 - imageLeft) / scale, bitmapWidth);
        int top = clamp(((viewHeight - side) / 2 - imageTop) / scale, bitmapHeight);
        int right = clamp(((viewWidth + side) / 2 - imageLeft) / scale, bitmapWidth);
        int bottom = clamp(((viewHeight + side) / 2 - imageTop) / scale, bitmapHeight);
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    private static int clamp(float value, int max) {
        return Math.max(0, Math.min(max, Math.round(value)));
    }
}
