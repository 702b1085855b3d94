/*
 * Maps a caller's language code onto one of thirteen supported codes such as "ja_JP", or onto a
 * matching Locale. Any code outside the list, including null, falls back to English.
 */
package com.sybenex.android.mop.utils;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LanguageUtils {
    private static List<String> supportedLanguageList = Arrays.asList("en_US", "ja_JP", "ko_KR", "zh_CN", "zh_TW",
            "ru_RU", "id_ID", "th_TH", "tr_TR", "it_IT", "de_DE", "es_ES", "pt_PT");

    public static Locale getLocaleFromSupportedLanguage(String language) {
        Locale locale = Locale.ENGLISH;

        if(supportedLanguageList.contains(language)) {
           if(TextUtils.equals(language, "zh_CN")) {
               locale = Locale.SIMPLIFIED_CHINESE;
           } else if(TextUtils.equals(language, "zh_TW")) {
               locale = Locale.TRADITIONAL_CHINESE;
           } else {
               // Keeps only the first two letters and drops the region, so "pt_PT" becomes
               // Locale("pt", ""). The two Chinese codes are handled above so that CN and TW stay
               // distinct.
               locale = new Locale(language.substring(0, 2), "");
           }
        }

        return locale;
    }

    public static String getSupportedLanguage(String language) {
        if (!supportedLanguageList.contains(language)) {
            // 지원하지 않는 언어가 파라미터로 들어오면 영어로 설정
            return "en_US";
        }
        return language;
    }
}
