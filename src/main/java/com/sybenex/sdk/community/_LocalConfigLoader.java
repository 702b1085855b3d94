package com.sybenex.sdk.community;

import android.content.Context;

import com.google.gson.Gson;
import com.sybenex.sdk.community.utils.CLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the game's local config: a JSON file in the app's assets, named by the game. An engine
 * bridge may hand the config itself (JSON text) in place of a file name.
 */
public class _LocalConfigLoader {
    private static final String TAG = _LocalConfigLoader.class.getSimpleName();

    /** The config text, or null when there is none. */
    public static String load(Context context, String config) {
        if (config == null || config.trim().isEmpty()) {
            return null;
        }
        if (config.trim().startsWith("{")) {
            return config;
        }
        try (InputStream in = context.getAssets().open(config)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            CLog.e(TAG, "Can't read the local config %s: ", config, e);
            return null;
        }
    }

    /** The config read into the given type (its fields named as the JSON keys), or null. */
    public static <T> T fromJson(Class<T> classOfT, String config) {
        if (config == null) {
            return null;
        }
        try {
            return new Gson().fromJson(config, classOfT);
        } catch (Exception e) {
            CLog.e(TAG, e);
            return null;
        }
    }
}
