/*
 * Looks up the host app's resources by name at runtime instead of through compiled R identifiers,
 * resolving names in the app's own package. Every lookup goes through getIdentifier, which yields
 * 0 for unknown names. Methods that fetch a value rather than an id, such as getColor, getInteger
 * and getString, then pass that id to the framework. The file also reads the push sender id from
 * manifest meta-data.
 */
package com.sybenex.android.mop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.sybenex.android.mop.Utils;

/**
 * 플랫폼 SDK 에서 사용하는 각종 리소스를 동적으로 참조합니다.
 */
public class ResourceUtils {
    public static int getArrayResId(Context context, String resName) {
        return getIdentifier(context, resName, "array");
    }

    @SuppressWarnings("deprecation")
    public static Bitmap getBitmapFromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap getBitmapFromResource(Context context, String resName) {
        return ResourceUtils.getBitmapFromResource(context, ResourceUtils.getDrawableResId(context, resName));
    }

    public static int getColor(Context context, String resName) {
        // An unknown name gives id 0, which ContextCompat.getColor rejects with
        // Resources.NotFoundException.
        return ContextCompat.getColor(context, ResourceUtils.getColorResId(context, resName));
    }

    public static int getColorResId(Context context, String resName) {
        return getIdentifier(context, resName, "color");
    }

    public static int getDimenResId(Context context, String resName) {
        return getIdentifier(context, resName, "dimen");
    }

    public static int getDrawableResId(Context context, String resName) {
        return getIdentifier(context, resName, "drawable");
    }

    public static String getFcmSenderId(Context context) {
        // The FCM key is preferred. The GCM key is read only when the FCM value is null or empty,
        // and its result is returned as is.
        String value = Utils.getMetaDataFromManifest(context, "com.sybenex.android.mop.FcmSenderId");

        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = Utils.getMetaDataFromManifest(context, "com.sybenex.android.mop.GcmSenderId");
        return value;
    }

    public static int getIdResId(Context context, String resName) {
        return getIdentifier(context, resName, "id");
    }

    /**
     * Resolves names in context.getPackageName(), so a resource must be visible under the app's
     * package. A missing name, or any exception during lookup, results in 0.
     */
    private static int getIdentifier(Context context, String resName, String defType) {
        int result = 0;
        try {
            result = context.getResources().getIdentifier(resName, defType, context.getPackageName());
        } catch (Exception e) {
            // nothing to do
        }
        return result;
    }

    public static int getInteger(Context context, String resName) {
        int value = getIdentifier(context, resName, "integer");
        // A name that resolves to 0 makes getInteger throw Resources.NotFoundException.
        return context.getResources().getInteger(value);
    }

    public static int getLayoutResId(Context context, String resName) {
        return getIdentifier(context, resName, "layout");
    }

    public static int getMipmapResId(Context context, String resName) {
        return getIdentifier(context, resName, "mipmap");
    }

    public static String getString(Context context, String resName, Object... args) {
        // args fill format placeholders in the string resource. An unknown name gives id 0, and
        // the lookup throws.
        return context.getString(ResourceUtils.getStringResId(context, resName), args);
    }

    public static int getStringResId(Context context, String resName) {
        return getIdentifier(context, resName, "string");
    }

    public static int getStyleResId(Context context, String resName) {
        return getIdentifier(context, resName, "style");
    }
}
