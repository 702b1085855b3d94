/*
 * Static helpers that read and write strings and ints in one private SharedPreferences file named
 * nc2sdk, with the KEY_ constants as the shared key names. Each call fetches the preferences from
 * the given context, and each setter opens an editor, puts one value and commits it.
 */
package com.sybenex.sdk.community.ui.iu.common;

import android.content.Context;
import android.content.SharedPreferences;

public class IUPreference {
    public static final String KEY_RECENT_KEYWORD = "KEY_RECENT_KEYWORD";
    public static final String KEY_SAVED_THEME = "KEY_SAVED_THEME";
    public static final String KEY_LINEAGEM_SIEGE_TOOLTIP = "KEY_LINEAGEM_SIEGE_TOOLTIP";
    public static final String KEY_HOME_BADGE_CODE = "KEY_HOME_BADGE_CODE";
    public static final String KEY_RANDOM_UUID = "KEY_RANDOM_UUID";
    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences("nc2sdk", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor edit(Context context) {
        return pref(context).edit();
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences.Editor pref = edit(context);
        pref.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the write finishes; its
        // boolean result is not checked.
        pref.commit();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key is absent.
        return pref(context).getString(key, null);
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences.Editor pref = edit(context);
        pref.putInt(key, value);
        pref.commit();
    }

    public static int getInt(Context context, String key) {
        // Returns 0 when the key is absent, so a stored 0 and a missing key look the same.
        return pref(context).getInt(key, 0);
    }
}
