package com.sybenex.sdk.community.ui.iu.utils;

import java.util.Comparator;

/**
 * Text helpers of the UI.
 */
public class CharUtil {

    /**
     * Orders names Korean first, then English, then digits, then anything else; within one kind
     * by character (English ignoring case), character by character, a shorter prefix first.
     */
    public static final Comparator<String> OrderingByKoreanEnglishNumbuerSpecial = new Comparator<String>() {
        @Override
        public int compare(String left, String right) {
            if (left == null || right == null) {
                return left == null ? (right == null ? 0 : 1) : -1;
            }
            int length = Math.min(left.length(), right.length());
            for (int i = 0; i < length; i++) {
                char l = left.charAt(i);
                char r = right.charAt(i);
                int kind = Integer.compare(kind(l), kind(r));
                if (kind != 0) {
                    return kind;
                }
                int order = Character.compare(Character.toLowerCase(l), Character.toLowerCase(r));
                if (order != 0) {
                    return order;
                }
            }
            return Integer.compare(left.length(), right.length());
        }
    };

    private static int kind(char c) {
        if ((c >= '\uAC00' && c <= '\uD7A3') || (c >= '\u3131' && c <= '\u318E')) {
            return 0;
        }
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return 1;
        }
        if (c >= '0' && c <= '9') {
            return 2;
        }
        return 3;
    }
}
