/*
 * Stand-in for the phone's media store (the system's MediaStore provider, authority "media"), for
 * runs under Robolectric: it lists the files of the shared external storage by their path (_data),
 * opens them by their id, and makes a new file where an app inserts one (relative path and display
 * name), as an app from Android 10 on reads and writes shared pictures and movies.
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
import java.util.List;
import java.util.regex.Pattern;

public class DeviceMediaStore extends ContentProvider {
    /** The files known by id: id n is the path at n - 1. */
    private final List<String> paths = new ArrayList<>();

    static void install() {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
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

    private static void list(File folder, List<File> files) {
        File[] children = folder.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                list(child, files);
            } else {
                files.add(child);
            }
        }
    }

    /** The shared storage's files, each with its id and path; a selection "_data LIKE ?" picks by path. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        Pattern like = null;
        if (selection != null && selection.trim().equals(MediaStore.MediaColumns.DATA + " LIKE ?")) {
            like = Pattern.compile(("\\Q" + selectionArgs[0] + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"), Pattern.CASE_INSENSITIVE);
        }
        List<File> files = new ArrayList<>();
        list(Environment.getExternalStorageDirectory(), files);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (File file : files) {
            if (like != null && !like.matcher(file.getAbsolutePath()).matches()) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(MediaStore.MediaColumns._ID) ? (Object) id(file.getAbsolutePath())
                        : columns[i].equals(MediaStore.MediaColumns.DATA) ? file.getAbsolutePath()
                        : columns[i].equals(MediaStore.MediaColumns.DISPLAY_NAME) ? file.getName() : null;
            }
            cursor.addRow(row);
        }
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
