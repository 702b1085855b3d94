/*
 * Static helpers that read display metrics and system dimensions from a Context's resources, hide
 * the soft keyboard for a view's window, and read a stream into UTF-8 text; no state is kept
 * between calls.
 */
package com.sybenex.sdk.community.board.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Screen and keyboard helpers of the board's views.
 */
public class DeviceUtils {

    public static void hideSoftKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token picks the window whose keyboard is hidden; flag 0 asks for no
        // special hiding behaviour.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The system's navigation bar height in pixels, 0 when it has none. */
    public static int getNavigationBarHeight(Context context) {
        // getIdentifier returns 0 when the platform defines no such dimension, and the check keeps
        // getDimensionPixelSize from being called with an invalid id.
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
    }

    /** Reads the stream to its end as UTF-8 text, and closes it. */
    public static String readIs(InputStream in) throws IOException {
        // Try-with-resources closes the stream on success and on an IOException alike.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded only once all reads are done, so a multi-byte character split
            // across two 4096-byte reads still decodes whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
