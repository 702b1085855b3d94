/*
 * Stand-in for the phone's media store (the system's MediaStore provider, authority "media", which
 * Robolectric does not have): it lists the files of the shared external storage as a media scanner
 * does (an images query only the pictures), opens them by their id, and makes a new file where an app
 * inserts one (relative path and display name), as an app from Android 10 on reads and writes shared
 * pictures and movies. Each query reads the folders again, so a file saved there is listed at once.
 * Columns: _id, bucket_id (its folder), bucket_display_name, _data (its path), _display_name,
 * orientation, date_modified (seconds), mime_type, media_type; "bucket_id = ?" and "_data LIKE ?"
 * filter, and "date_modified DESC" orders.
 */
package com.sybenex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceMediaStore extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "bucket_id", "bucket_display_name", "_data", "orientation", "date_modified", "mime_type", "media_type"};

    /** The files known by id: id n is the path at n - 1. */
    private final List<String> paths = new ArrayList<>();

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

    private synchronized long id(String path) {
        int index = paths.indexOf(path);
        if (index < 0) {
            paths.add(path);
            index = paths.size() - 1;
        }
        return index + 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean images = uri.getPathSegments().contains("images");
        // The shared storage, and the camera's and pictures' folders where they lie elsewhere.
        List<File> files = new ArrayList<>();
        for (File root : new File[]{Environment.getExternalStorageDirectory(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)}) {
            collect(root, files, images);
        }
        files = new ArrayList<>(new java.util.LinkedHashSet<>(files));
        Comparator<File> byModified = Comparator.comparingLong(File::lastModified);
        files.sort(sortOrder != null && sortOrder.toUpperCase(Locale.US).contains("DESC") ? byModified.reversed() : byModified);

        String where = selection == null ? "" : selection.replace(" ", "");
        Pattern like = null;
        if (where.equals(MediaStore.MediaColumns.DATA + "LIKE?")) {
            like = Pattern.compile(("\\Q" + selectionArgs[0] + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"), Pattern.CASE_INSENSITIVE);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files) {
            long bucketId = file.getParentFile().getAbsolutePath().hashCode();
            if (where.startsWith("bucket_id=?") && !String.valueOf(bucketId).equals(selectionArgs[0])
                    || like != null && !like.matcher(file.getAbsolutePath()).matches()) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], file, bucketId);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private Object value(String column, File file, long bucketId) {
        switch (column) {
            case "_id":
                return id(file.getAbsolutePath());
            case "bucket_id":
                return bucketId;
            case "bucket_display_name":
                return file.getParentFile().getName();
            case "_data":
                return file.getAbsolutePath();
            case "_display_name":
                return file.getName();
            case "date_modified":
                return file.lastModified() / 1000;
            case "mime_type":
                return file.getName().toLowerCase(Locale.US).endsWith(".png") ? "image/png" : "image/jpeg";
            case "media_type":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            default:
                return 0;
        }
    }

    private static void collect(File folder, List<File> files, boolean images) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.US);
            if (child.isDirectory()) {
                collect(child, files, images);
            } else if (!images || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                files.add(child);
            }
        }
    }

    /** A new file at the storage's relative path under its display name. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String relative = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File folder = new File(Environment.getExternalStorageDirectory(), relative == null ? Environment.DIRECTORY_DOWNLOADS : relative);
        folder.mkdirs();
        File file = new File(folder, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try {
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id(file.getAbsolutePath()));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        String path;
        synchronized (this) {
            if (id < 1 || id > paths.size()) {
                throw new FileNotFoundException(uri.toString());
            }
            path = paths.get((int) id - 1);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
