package com.sybenex.sdk.community.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Turns the SDK's locale strings ("ko_KR", also "ko-KR") into Locale objects and language tags.
 */
public class LocaleUtils {

    /** The Locale the string names; the device's default for a null or empty string. */
    public static Locale getSupportedLocaleObject(String locale) {
        if (TextUtils.isEmpty(locale)) {
            return Locale.getDefault();
        }
        String[] parts = locale.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** The IETF language tag ("ko-KR") of a locale string. */
    public static String getIETFLanguageTag(String locale) {
        return getSupportedLocaleObject(locale).toLanguageTag();
    }
}
