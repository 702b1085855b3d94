/*
 * Copies a file's bytes, or one stream into another, and returns the number of bytes copied. The
 * file version picks the streams: on Android 10 (API 29) and later it first asks IUUtil for a
 * stream for each absolute path and falls back to a plain buffered file stream for whichever side
 * comes back null. Both routes end in the stream copy, which closes both streams.
 */
package com.sybenex.sdk.community.ui.iu.utils;

import android.content.Context;
import android.os.Build;

import com.sybenex.sdk.community.utils.CLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 파일 관련
 */
public class IUIOUtil {
    /**
     * log tag
     */
    private static final String TAG = IUIOUtil.class.getSimpleName();

    /**
     * source file => target file
     */
    public static int copy(final Context context, File source, File target) throws IOException {
        CLog.i(TAG, source + " to " + target.getPath());

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            InputStream inputStream = IUUtil.pathToInputStream(context, source.getAbsolutePath());
            OutputStream outputStream = IUUtil.pathToOutputStream(context, target.getAbsolutePath());

            // Each side falls back on its own, so an IUUtil input can be paired with a plain file
            // output and the other way round.
            if(inputStream == null) {
                inputStream = new BufferedInputStream(new FileInputStream(source), 4096);
            }

            if(outputStream == null) {
                outputStream = openTarget(target, inputStream);
            }

            return IUIOUtil.copy(inputStream, outputStream);
        }

        InputStream inputStream = new BufferedInputStream(new FileInputStream(source), 4096);
        return IUIOUtil.copy(inputStream, openTarget(target, inputStream));
    }

    /**
     * opens a buffered stream on target; closes the already opened source if that fails
     */
    private static OutputStream openTarget(File target, InputStream source) throws IOException {
        try {
            return new BufferedOutputStream(new FileOutputStream(target), 4096);
        } catch (IOException e) {
            try {
                source.close();
            } catch (IOException ce) {
                CLog.e(TAG, ce);
            }
            throw e;
        }
    }

    /**
     * source stream => target stream
     */
    public static int copy(InputStream source, OutputStream target) throws IOException {
        // The count is an int, so a copy beyond Integer.MAX_VALUE bytes wraps around.
        int byteSize = 0;
        byte[] bytes = new byte[4096];
        try {
            int bytesRead;
            // read returns -1 only at end of stream, and each chunk writes exactly bytesRead
            // bytes, so a short last read of, say, 100 of 4096 writes just those 100.
            while (-1 != (bytesRead = source.read(bytes))) {
                target.write(bytes, 0, bytesRead);
                byteSize += bytesRead;
            }
            target.flush();
        } finally {
            try {
                source.close();
            } catch (IOException e) {
                CLog.e(TAG, e);
            }

            try {
                target.close();
            } catch (IOException e) {
                CLog.e(TAG, e);
            }
        }

        return byteSize;
    }
}
