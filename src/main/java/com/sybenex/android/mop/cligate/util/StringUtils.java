/*
 * Appends small XML fragments to a caller's StringBuilder, and tests strings for emptiness. Tag
 * names and values are appended verbatim with no escaping; only the CDATA option of hugToTag wraps
 * a value.
 */
package com.sybenex.android.mop.cligate.util;

/**
 * String용 Utility 클래스.
 */

public class StringUtils {
    /**
     * A null payload gives a self-closing "<tag />"; any other payload gives "<tag
     * type=\"array\">payload</tag>".
     */
    public static void hugToArrayTag(
            StringBuilder builder, String aTag, String s)
    {
        builder.append("<");
        builder.append(aTag);
        if (s == null) {
            builder.append(" />");
        } else {
            builder.append(" type=\"array\">");
            builder.append(s);
            builder.append("</");
            builder.append(aTag);
            builder.append(">");
        }
    }

    public static void hugToCloseTag(StringBuilder builder, String aTag) {
        builder.append("</");
        builder.append(aTag);
        builder.append('>');
    }

    public static void hugToOpenTag(StringBuilder builder, String aTag) {
        builder.append('<');
        builder.append(aTag);
        builder.append('>');
    }

    /**
     * Numbers go through String.valueOf, so they never reach the null branch and always produce an
     * open and close pair.
     */
    public static void hugToTag(StringBuilder builder, String aTag, int aValue) {
        hugToTag(builder, aTag, String.valueOf(aValue));
    }

    public static void hugToTag(StringBuilder builder, String aTag, long aValue) {
        hugToTag(builder, aTag, String.valueOf(aValue));
    }

    public static void hugToTag(StringBuilder builder, String aTag, String aValue) {
        hugToTag(builder, aTag, aValue, false);
    }

    /**
     * A null value yields "<tag />". With aEncoding set, the value goes inside a CDATA section, so
     * hugToTag(b, "Name", "a<b", true) appends <Name><![CDATA[a<b]]></Name>.
     */
    public static void hugToTag(StringBuilder builder, String aTag, String value, boolean aEncoding) {
        builder.append("<");
        builder.append(aTag);
        if (value == null) {
            builder.append(" />");
        } else {
            builder.append(">");

            if (aEncoding) {
                builder.append("<![CDATA[");
                builder.append(value);
                builder.append("]]>");
            } else {
                builder.append(value);
            }

            builder.append("</");
            builder.append(aTag);
            builder.append(">");
        }
    }

    /**
     * True for null or zero length; a string of spaces counts as not empty.
     */
    public static boolean isEmpty(String aValue) {
        return aValue == null || aValue.length() == 0;
    }

    public static String byteArrayToHex(byte[] args) {
        return "";
    }

}
