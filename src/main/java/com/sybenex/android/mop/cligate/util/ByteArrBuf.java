package com.sybenex.android.mop.cligate.util;

public class ByteArrBuf {

    protected byte[] mBuffer;
    private int mCount;

    /**
     * 버퍼 생성자
     */
    public ByteArrBuf() {
        this(32);
    }

    /**
     * 버퍼 생성자
     *
     * @param size
     */
    public ByteArrBuf(int size) {
        if (size <= 0) {
            throw new IllegalArgumentException();
        }
        this.mBuffer = new byte[size];
    }

    /**
     * 버퍼 생성자
     *
     * @param buffer
     */
    public ByteArrBuf(byte[] buffer) {
        this(buffer, buffer.length);
    }

    /**
     * 버퍼 생성자
     *
     * @param buffer
     * @param init
     */
    public ByteArrBuf(byte[] buffer, int init) {
        this.mBuffer = buffer;
        this.mCount = init;
    }

    private void capacity(int required) {
        if (required > this.mBuffer.length) {
            int twice = this.mBuffer.length << 1;
            byte[] newbuffer = new byte[Math.max(twice, required)];
            System.arraycopy(this.mBuffer, 0, newbuffer, 0, this.mCount);
            this.mBuffer = newbuffer;
        }
    }

    /**
     * 버퍼 안의 데이타를 가져오는 함수.
     *
     * @return
     */
    public final byte[] getRawData() {
        byte[] newbuffer = new byte[this.mCount];
        System.arraycopy(this.mBuffer, 0, newbuffer, 0, this.mCount);
        return newbuffer;
    }

    /**
     * 버퍼 안의 데이타를 가져오는 함수.
     *
     * @return
     */
    public final byte[] getRawData(int pos, int len) {
        byte[] newbuffer = new byte[len];
        System.arraycopy(this.mBuffer, pos, newbuffer, 0, len);
        return newbuffer;
    }

    /**
     * 버퍼 안의 데이타를 초기화 하는 함수.
     */
    public final void reset() {
        this.mCount = 0;
    }

    /**
     * 버퍼 사이즈를 반환하는 함수.
     *
     * @return
     */
    public final int size() {
        return this.mCount;
    }

    @Override
    public String toString() {
        return new String(this.mBuffer, 0, mCount);
    }

    /**
     * 버퍼 안에 데이타를 쓰는 함수
     *
     * @param src
     * @param offset
     * @param len
     */
    public final void write(byte[] src, int offset, int len) {
        int newcount = this.mCount + len;
        capacity(newcount);
        System.arraycopy(src, offset, this.mBuffer, this.mCount, len);
        this.mCount = newcount;
    }
}
