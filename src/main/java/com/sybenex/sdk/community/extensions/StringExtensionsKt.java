/*
 * Null-tolerant string helpers: formatting that does not throw, reporting a null pattern or a
 * formatting failure as a descriptive message, and a null-to-empty replacement.
 */
package com.sybenex.sdk.community.extensions;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class StringExtensionsKt 
{
    public static final String formatOrNullString(String format, Object... args) 
    {
	Intrinsics.checkParameterIsNotNull(args, "args");
	try 
	{
	    if (format != null) 
	    {
		Object[] copyOf = Arrays.copyOf(args, args.length);
		// An exception from formatting, such as a %s with no matching argument, is caught below
		// and returned as text listing the pattern, the arguments joined by ", " and the cause.
		String formatted = String.format(format, Arrays.copyOf(copyOf, copyOf.length));
		Intrinsics.checkExpressionValueIsNotNull(formatted, "java.lang.String.format(this, *args)");
		return formatted;
	    }
		// With a null pattern the arguments are still listed: for example, args (1, "a") give
		// "format is null. (1, a)".
		StringBuilder sb = new StringBuilder();
	    sb.append("format is null. (");
	    sb.append(ArraysKt.joinToString(args, ", ", "", "", -1, "...", null));
	    sb.append(')');
	    return sb.toString();
	} 
	catch (Exception e) 
	{
	    StringBuilder sb2 = new StringBuilder();
	    sb2.append("Error. (format=");
	    sb2.append(format);
	    sb2.append(", args=");
	    sb2.append(ArraysKt.joinToString(args, ", ", "", "", -1, "...", null));
	    sb2.append(", cause=");
	    sb2.append(e);
	    sb2.append(')');
	    return sb2.toString();
	}
    }

    public static final String returnNonNull(String str) 
    {
	return str == null ? "" : str;
    }

    private static final <T> String toStringOrNullString(T value) 
    {
	StringBuilder sb;
	if (value != null) 
	{
	    String string = value.toString();
	    if (string != null) 
	    {
		return string;
	    }
	} 
	sb = new StringBuilder();
	sb.append("Null. (type=");
	Intrinsics.reifiedOperationMarker(4, "T");
	throw null;
    }
}
