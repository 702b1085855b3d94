package com.sybenex.android.volley.toolbox;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A variation of {@link java.io.ByteArrayOutputStream} that uses a pool of byte[] buffers instead
 * of always allocating them fresh, saving on heap churn.
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {
    /**
     * If the {@link #PoolingByteArrayOutputStream(ByteArrayPool)} constructor is called, this
     * is the default size to which the underlying byte array is initialized.
     */
    private static final int DEFAULT_SIZE = 256;

    /**
     * The ByteArrayPool
     */
    private final ByteArrayPool mPool;

    /**
     * Starts from DEFAULT_SIZE, 256 bytes.
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool) {
        this(pool, DEFAULT_SIZE);
    }

    /**
     * @param pool   A ByteArrayPool from which the PoolingByteArrayOutputStream draws its
     *               underlying byte buffer.
     * @param size   The initial size of the underlying buffer.
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        mPool = pool;
        // Requests never go below DEFAULT_SIZE: size 100 asks the pool for 256 bytes, size 1000
        // asks for 1000.
        buf = mPool.getBuf(Math.max(size, DEFAULT_SIZE));
    }

    /**
     *  Increases the capacity, as necessary, to ensure that it can hold at least
     *  the given number of additional bytes.
     *
     *  @param i the number of bytes about to be written
     */
    private void expand(int i) {
        /* Can the buffer handle @i more bytes, if not expand it */
        if (count + i <= buf.length) {
            return;
        }
        // Requests double the needed length: count 200 plus 100 incoming on a 256-byte buffer asks
        // for 600.
        byte[] newBuf = mPool.getBuf((count + i) * 2);
        // Copy before returning the old buffer, so the pool cannot hand it out while its bytes are
        // still needed.
        System.arraycopy(buf, 0, newBuf, 0, count);
        mPool.returnBuf(buf);
        buf = newBuf;
    }

    @Override
    public void close() throws IOException {
        // Gives the buffer back on close; clearing buf makes later writes fail with
        // NullPointerException in expand().
        mPool.returnBuf(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        // Also hands the buffer back when the stream is collected.
        mPool.returnBuf(buf);
    }

    @Override
    public synchronized void write(int oneByte) {
        // Grow through the pool first, so super.write always finds room and never allocates its
        // own array.
        expand(1);
        super.write(oneByte);
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        expand(len);
        super.write(buffer, offset, len);
    }
}
