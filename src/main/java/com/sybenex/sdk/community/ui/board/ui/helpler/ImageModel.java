/*
 * Describes one media item read from a MediaStore cursor and offers helpers to test media types
 * and to bake a photo's EXIF rotation into its pixels. rotatePhoto reads the EXIF orientation and
 * converts it with exifOrientationToDegrees. It then uses getBitmap to decode the file, rotate to
 * turn the pixels, and saveBitmap to overwrite the same file as JPEG.
 */
package com.sybenex.sdk.community.ui.board.ui.helpler;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.sybenex.sdk.community.utils.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class ImageModel implements Serializable {
    private static final String TAG = ImageModel.class.getSimpleName();

    public long _id;
    public String path;
    public RectF cropArea;
    public int degrees;
    public int mediaType;
    public int order;
    public long modifiedDate;

    /**
     * The values match the media_type constants in MediaStore.Files.FileColumns.
     */
    public static class AndroidMultiMediaType{
        public static final int MEDIA_TYPE_NONE = 0;
        public static final int MEDIA_TYPE_IMAGE = 1;
        public static final int MEDIA_TYPE_AUDIO = 2;
        public static final int MEDIA_TYPE_VIDEO = 3;
    }
    public ImageModel() {
    }

    /**
     * Expects _ID as the first column plus _data, orientation and media_type, as in
     * BucketModel.PROJECTION; cropArea starts null and modifiedDate stays 0.
     */
    public ImageModel(Cursor cur) {
        _id = cur.getLong(0);
        path = cur.getString(cur.getColumnIndex("_data"));
        degrees = cur.getInt(cur.getColumnIndex("orientation"));
        mediaType = cur.getInt(cur.getColumnIndex("media_type"));
        cropArea = null;
    }

    /**
     * Fits the older image and video projections: orientation is read only for image types because
     * the video projection lacks that column, so degrees stays 0 for video, and date_modified is
     * read for both.
     */
    public ImageModel(Cursor cur, int mediaType) {
        _id = cur.getLong(0);
        path = cur.getString(cur.getColumnIndex("_data"));
        if(ImageModel.isImageType(mediaType))
            degrees = cur.getInt(cur.getColumnIndex("orientation"));
        this.mediaType = mediaType;
        modifiedDate = cur.getLong(cur.getColumnIndex("date_modified"));
        cropArea = null;
    }

    /**
     * Only the three plain rotation tags map to degrees; normal, unknown and flipped orientations
     * all give 0, e.g. ORIENTATION_ROTATE_270 gives 270 and ORIENTATION_FLIP_HORIZONTAL gives 0.
     */
    public static int exifOrientationToDegrees(int exifOrientation)
    {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            return 90;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            return 180;
        }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            return 270;
        }
        return 0;
    }

    public static boolean isImageType(int type) {
        // MediaStore.Files arrived with Honeycomb, so older versions compare against the literal
        // image type value instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return type == 1;
        }
        else {
            return type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
    }

    public static int getImageTypeInMediaStore() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return 1;
        }
        else {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
    }

    public static void rotatePhoto(Uri uri) {
        try {
            // The Uri must carry a local file path, since both ExifInterface and the decode open
            // the file by that path.
            String path = uri.getPath();
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degree = exifOrientationToDegrees(orientation);
            // A result of 0 skips decoding, so photos that need no rotation are never rewritten.
            if(degree != 0) {
                Bitmap photo = getBitmap(path);
                photo = rotate(photo, degree);
                if (photo != null) {
                    saveBitmap(path, photo);
                }
            }
        } catch (IOException e) {
            CLog.e(TAG, e);
        }
    }

    private static Bitmap getBitmap(String uri) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inInputShareable = true;
        bmOptions.inDither = false;
        bmOptions.inTempStorage = new byte[16 * 1024 * 2];
        bmOptions.inPurgeable = true;
        bmOptions.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        File f = new File(uri);
        FileInputStream fdis = null;
        try {
            fdis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            CLog.e(TAG, e);
        }
        try {
            // A missing file leaves fdis null, and the method then returns null without decoding.
            if (fdis != null) {
                bitmap = BitmapFactory.decodeFileDescriptor(fdis.getFD(), null, bmOptions);
            }
        } catch (IOException e) {
            CLog.e(TAG, e);
        } finally {
            try {
                if (fdis != null) {
                    fdis.close();
                }
            } catch (IOException e) {
                CLog.e(TAG, e);
            }
        }
        return bitmap;
    }

    private static Bitmap rotate(Bitmap bitmap, int degree) {
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) bitmap.getWidth(), (float) bitmap
                    .getHeight());
            try {
                Bitmap rotated = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can hand back the same object, so the source is recycled only when
                // a new bitmap exists; on OutOfMemoryError the original comes back unrotated.
                if (bitmap != rotated) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            } catch (OutOfMemoryError ex) {
                CLog.e(TAG, ex);
            }
        }
        return bitmap;
    }

    private static void saveBitmap(String uri, Bitmap bitmap) {
        File f = new File(uri);
        OutputStream fOutputStream = null;

        try {
            fOutputStream = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            CLog.e(TAG, e);
            return;
        }
        // Overwrites the source file as JPEG at quality 100; if the file cannot be opened, the
        // method returns before this and nothing is written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);

        try {
            fOutputStream.close();
        } catch (IOException e) {
            CLog.e(TAG, e);
        }
    }
}
