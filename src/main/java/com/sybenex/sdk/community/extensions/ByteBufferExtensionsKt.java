package com.sybenex.sdk.community.extensions;

import com.sybenex.sdk.community.utils.CLog;

import d.f;
import d.g;
import d.o.d.i;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class ByteBufferExtensionsKt {
    /**
     * Decodes the buffer with the named charset. A null buffer or an unknown charset name is
     * caught below and logged instead of propagating.
     */
    public static final String byteBufferToString(ByteBuffer byteBuffer, String charSetName) {
        i.d(charSetName, "charSetName");
        Object result;
        try {
            f.a_2 companion = f.b;
            if (byteBuffer == null) {
                throw new NullPointerException("ByteBuffer is null");
            }
            byte[] bytes;
            // An array-backed buffer is decoded whole, regardless of position and limit, and its
            // position is left unchanged.
            if (byteBuffer.hasArray()) {
                byte[] array = byteBuffer.array();
                i.a((Object) array, "this.array()");
                bytes = array;
            } else {
                // A direct buffer yields only its remaining bytes, and its position advances to
                // the limit.
                bytes = new byte[byteBuffer.remaining()];
                byteBuffer.get(bytes);
            }
            Charset charset = Charset.forName(charSetName);
            i.a((Object) charset, "Charset.forName(charSetName)");
            result = new String(bytes, charset);
            f.a(result);
        } catch (Throwable th) {
            f.a_2 companion = f.b;
            result = g.a(th);
            f.a(result);
        }
        Throwable error = f.b(result);
        if (error != null) {
            CLog.e("StringExtension", "Exception : ", error);
        }
        return (String) (f.c(result) ? null : result);
    }
}
