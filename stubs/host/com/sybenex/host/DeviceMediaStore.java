/*
 * Stand-in for the phone's media store (the "media" content provider, which Robolectric does not
 * have): the images of the external storage's DCIM and Pictures folders, as a media scanner lists
 * them. Each query reads the folders again, so an image saved there is listed at once. Columns:
 * _id, bucket_id (its folder), bucket_display_name, _data (its path), orientation, date_modified
 * (seconds), mime_type, media_type; "bucket_id = ?" filters and "date_modified DESC" orders.
 */
package com.sybenex.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class DeviceMediaStore extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "bucket_id", "bucket_display_name", "_data", "orientation", "date_modified", "mime_type", "media_type"};

    static void install() {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Where the camera saves its pictures. */
    public static File camera() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        folder.mkdirs();
        return folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
        Comparator<File> byModified = Comparator.comparingLong(File::lastModified);
        images.sort(sortOrder != null && sortOrder.toUpperCase(Locale.US).contains("DESC") ? byModified.reversed() : byModified);

        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File image : images) {
            long bucketId = image.getParentFile().getAbsolutePath().hashCode();
            if (selection != null && selection.replace(" ", "").startsWith("bucket_id=?") && !String.valueOf(bucketId).equals(selectionArgs[0])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], image, bucketId);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, File image, long bucketId) {
        switch (column) {
            case "_id":
                return (long) image.getAbsolutePath().hashCode() & 0xFFFFFFFFL;
            case "bucket_id":
                return bucketId;
            case "bucket_display_name":
                return image.getParentFile().getName();
            case "_data":
                return image.getAbsolutePath();
            case "date_modified":
                return image.lastModified() / 1000;
            case "mime_type":
                return image.getName().toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
            case "media_type":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            default:
                return 0;
        }
    }

    private static void collect(File folder, List<File> images) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            if (file.isDirectory()) {
                collect(file, images);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                images.add(file);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the media store stand-in lists the files saved in its folders");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
