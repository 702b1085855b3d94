package com.sybenex.sdk.community.utils;

import android.content.Context;

/**
 * Finds the app's resources by name at run time, for names that are made up in code.
 */
public class RFinder {

    /** The id of the string named so, or 0 when the app has none. */
    public static int string(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /** The id of the drawable named so, or 0 when the app has none. */
    public static int drawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
