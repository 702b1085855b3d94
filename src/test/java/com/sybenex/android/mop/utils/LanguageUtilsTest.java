/*
 * Checks that LanguageUtils keeps zh_TW and ko_KR as locales, sends a bare "ko" to English, and
 * answers en_US for null while keeping ja_JP.
 */
package com.sybenex.android.mop.utils;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    @Test
    public void supportedLanguagesKeepTheirLocaleAndOthersFallBackToEnglish() {
        assertEquals(Locale.TRADITIONAL_CHINESE, LanguageUtils.getLocaleFromSupportedLanguage("zh_TW"));
        // ko_KR maps to a Korean locale with an empty country.
        assertEquals(new Locale("ko", ""), LanguageUtils.getLocaleFromSupportedLanguage("ko_KR"));
        assertEquals(Locale.ENGLISH, LanguageUtils.getLocaleFromSupportedLanguage("ko"));
        assertEquals("en_US", LanguageUtils.getSupportedLanguage(null));
        assertEquals("ja_JP", LanguageUtils.getSupportedLanguage("ja_JP"));
    }
}
