/*
 * Converts the readable bytes of a ByteBuffer into a String in a named charset and returns null
 * instead of throwing. Any failure, including a null buffer, an unknown charset name or a read
 * error, is caught as a Throwable, logged through CLog and turned into a null result.
 */
package com.sybenex.sdk.community.extensions;

import com.sybenex.sdk.community.utils.CLog;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class ByteBufferExtensionsKt {
    public static final String byteBufferToString(ByteBuffer byteBuffer, String charSetName) {
        Intrinsics.checkParameterIsNotNull(charSetName, "charSetName");
        Object result;
        try {
            if (byteBuffer == null) {
                throw new NullPointerException("ByteBuffer is null");
            }
            byte[] bytes;
            // An array-backed buffer yields the bytes between its position and limit, and its
            // position is left unchanged.
            if (byteBuffer.hasArray()) {
                byte[] array = byteBuffer.array();
                Intrinsics.checkExpressionValueIsNotNull(array, "this.array()");
                bytes = Arrays.copyOfRange(array, byteBuffer.arrayOffset() + byteBuffer.position(),
                        byteBuffer.arrayOffset() + byteBuffer.limit());
            } else {
                // A buffer with no accessible array is read with a relative get, which moves its
                // position to its limit, so a second call on the same buffer finds zero bytes
                // remaining.
                bytes = new byte[byteBuffer.remaining()];
                byteBuffer.get(bytes);
            }
            Charset charset = Charset.forName(charSetName);
            Intrinsics.checkExpressionValueIsNotNull(charset, "Charset.forName(charSetName)");
            result = new String(bytes, charset);
        } catch (Throwable th) {
            result = th;
        }
        // The try block stores either the decoded String or the caught Throwable in one variable,
        // and this type test tells the two outcomes apart.
        Throwable error = result instanceof Throwable ? (Throwable) result : null;
        if (error != null) {
            CLog.e("StringExtension", "Exception : ", error);
        }
        return (String) (result instanceof Throwable ? null : result);
    }
}
