/*
 * Obtains one image from the gallery or the camera and returns it as a URI in the result intent.
 * onCreate restores or creates the target file in the external cache. onResume then launches the
 * picker or the camera, as chosen by the IMAGE_SOURCE extra, using a request code equal to that
 * source. onActivityResult turns the returned content into a file path, sets the result and
 * finishes. mCurrentPhotoFile and mImageUri are the shared state, and both are saved across
 * recreation so the result can still be resolved.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.sybenex.sdk.community.ui.iu.common.IUActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BPickupPhotoActivity extends IUActivity {

    private static final String ACTION_EXTERNAL_CROP = "com.android.camera.action.CROP";
    /**
     * These serve both as IMAGE_SOURCE extra values and as request codes, so onActivityResult
     * switches on the same constants that onResume sends.
     */
    public static final int IMAGE_FROM_ALBUM = 1000;
    public static final int IMAGE_FROM_CAMERA = 1001;
    public static final int REQUEST_CROP_IMAGE = 1002;
    public static final int REQUEST_EXTERNAL_CROP_IMAGE = REQUEST_CROP_IMAGE + 1;

    public static final String IMAGE_SOURCE = "image_source";
    public static final String CROP = "crop";

    private static final String STATE_PHOTO_FILE = "state_photo_file";
    private static final String STATE_IMAGE_URI = "state_image_uri";

    /**
     * Starts as a file in the cache and may be replaced by the real path of a picked or captured
     * image.
     */
    private File mCurrentPhotoFile;
    /**
     * For the camera this is the MediaStore row the capture writes into, and it is deleted again
     * when the capture is cancelled.
     */
    private Uri mImageUri;

    /**
     * Walks the slash-separated name down from the external cache dir, creating one level per
     * segment, so image/thumbs yields cache/image/thumbs. mkdir results are not checked, so the
     * path is returned even if a directory could not be created.
     */
    public static File getCacheDirectory(Context context, String sdkName) {
        File result = null;
        String[] childDir = sdkName.split("/");
        for (int i = 0; i < childDir.length; i++) {
            result = i == 0 ? context.getExternalCacheDir() : result;
            File dir = new File(result, childDir[i]);
            if (!dir.exists()) {
                dir.mkdir();
            }
            result = dir;
        }
        return result;
    }

    /**
     * Reads the DATA column of the first row for the URI. It returns null for a null URI, for no
     * cursor or for no rows, and any cursor it gets is closed before returning.
     */
    public static String getPathOfPhotoFile(Context context, Uri uri) {
        if (uri == null)
            return null;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    int columIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    return cursor.getString(columIndex);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Produces IMG_, an eight-digit date, an underscore, a six-digit 24-hour time and .jpg, so two
     * calls in the same second give the same name.
     */
    public static String getPhotoFileName() {
        Date dateTaken = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(dateTaken) + ".jpg";
    }

    /**
     * Writes only when external storage is mounted and otherwise returns without writing or
     * throwing. The bitmap is encoded in memory as a quality-100 JPEG before the file is opened.
     * Write errors propagate, but close errors are swallowed.
     */
    public static void saveBitmapToFile(File file, Bitmap bitmap) throws IOException {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            OutputStream out = null;
            try {
                file.createNewFile();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                out = new FileOutputStream(file);
                out.write(stream.toByteArray());
            } catch (IOException e) {
                throw e;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    private void setCurrentPhotoFile() {
        // A restored file that still exists is kept rather than replaced with a new name.
        if (mCurrentPhotoFile == null || !mCurrentPhotoFile.exists()) {
            File cacheDir = getCacheDirectory(this, "image");
            mCurrentPhotoFile = new File(cacheDir, getPhotoFileName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result ends the activity without setting a result. A cancelled camera request
        // also deletes the MediaStore row inserted in onResume.
        if (resultCode != RESULT_OK) {
            if (requestCode == IMAGE_FROM_CAMERA && mImageUri != null) {
                getContentResolver().delete(mImageUri, null, null);
            }
            finish();
            return;
        }

        switch (requestCode) {
            case IMAGE_FROM_ALBUM:
                // With a DATA path, that file leaves through the common exit at the end. Without
                // one, the original content URI is returned unchanged.
                String pickedPath = getPathOfPhotoFile(this, data.getData());
                if (pickedPath != null) {
                    mCurrentPhotoFile = new File(pickedPath);
                    break;
                }
                setResult(resultCode, getIntent().setData(data.getData()));
                finish();
                return;
            case IMAGE_FROM_CAMERA:
                // The camera writes to mImageUri, not to the cache file. So if the cache file is
                // missing, the path behind that MediaStore row is used instead, and if that lookup
                // also fails the cache file URI is still returned.
                if (!mCurrentPhotoFile.exists()) {
                    String photoPath = getPathOfPhotoFile(this, mImageUri);
                    if (photoPath != null) {
                        mCurrentPhotoFile = new File(photoPath);
                    }
                }

                Uri.fromFile(mCurrentPhotoFile);
                break;
            case REQUEST_EXTERNAL_CROP_IMAGE:
                try {
                    // Only on API 19 is the cropped bitmap read from the data extra and written
                    // into mCurrentPhotoFile; on other levels the file is returned as it is. Any
                    // Throwable here turns the result into RESULT_CANCELED.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        Bitmap bmp = data.getExtras().getParcelable("data");
                        saveBitmapToFile(mCurrentPhotoFile, bmp);
                    }
                    setResult(resultCode, getIntent().setData(Uri.fromFile(mCurrentPhotoFile)));
                } catch (Throwable e) {
                    setResult(RESULT_CANCELED);
                }
                finish();
                return;
        }

        setResult(resultCode, getIntent().setData(Uri.fromFile(mCurrentPhotoFile)));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the target file and the MediaStore URI so that a recreated activity can still
        // resolve the incoming result.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_PHOTO_FILE);
            if (path != null) {
                mCurrentPhotoFile = new File(path);
            }
            mImageUri = savedInstanceState.getParcelable(STATE_IMAGE_URI);
        }
        if (mCurrentPhotoFile == null) {
            setCurrentPhotoFile();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentPhotoFile != null) {
            outState.putString(STATE_PHOTO_FILE, mCurrentPhotoFile.getAbsolutePath());
        }
        outState.putParcelable(STATE_IMAGE_URI, mImageUri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An existing target file means an image is already in place, so no new picker or camera
        // request is started.
        if (mCurrentPhotoFile != null && mCurrentPhotoFile.exists())
            return;

        // A missing extra gives -1, which reaches the default branch and finishes.
        int sourceType = getIntent().getIntExtra(IMAGE_SOURCE, -1);
        Intent getImageIntent = null;
        int resultType ;

        switch (sourceType) {
            case IMAGE_FROM_ALBUM:
                getImageIntent = new Intent(Intent.ACTION_PICK);
                getImageIntent.setType("image/*");
                // The album request also carries the cache file URI as EXTRA_OUTPUT.
                mImageUri = Uri.fromFile(mCurrentPhotoFile);
                resultType = IMAGE_FROM_ALBUM;
                break;
            case IMAGE_FROM_CAMERA:
                getImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, mCurrentPhotoFile.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // Inserts a JPEG image row titled with the cache file name, and its URI becomes
                // the camera's EXTRA_OUTPUT.
                mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                resultType = IMAGE_FROM_CAMERA;
                break;
            default:
                finish();
                return;
        }

        getImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        // resultType equals the source constant, which lets onActivityResult match it.
        startActivityForResult(getImageIntent, resultType);
    }
}
