package com.sybenex.sdk.community.record;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.sybenex.sdk.community.board.Nc2SdkError;
import com.sybenex.sdk.community.utils.CLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 하위 클래스가 제공하는 미디어 포맷으로 인코딩한다.
 * 모든 코덱을 수행하는 코드를 가지고 있으며 비디오 또는 오디오에 관련된 코덱은 구현된 클래스를 통해서 처리한다.
 *
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
abstract class BaseEncoder extends Thread {

    /**
     * Output loop shared by both encoders. Subclasses only supply the format, codec setup and
     * release.
     */
    private final static String TAG = BaseEncoder.class.getSimpleName();

    private static final int TIMEOUT_USEC = 10000;    // 10[msec]
    protected MediaCodec mEncoder;

    protected MediaMuxerWrapper mMuxerWrapper;
    protected MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Time in microseconds, from System.nanoTime, at which pauseEncoding was last called.
     */
    private long mLastPausedTimeUs;

    protected int mMuxerTrackIndex = -1;
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private AtomicBoolean mRequestPause = new AtomicBoolean(false);

    // PTS 관련 변수
    private long prevOutputPTSUs = 0l;
    /**
     * Sum of all paused spans, subtracted from every timestamp so the file has no gap for the
     * pause.
     */
    private long offsetPTSUs = 0l;

    public BaseEncoder(MediaMuxerWrapper muxerWrapper) {
        this.mMuxerWrapper = muxerWrapper;
    }

    /**
     * 인코드된 출력 버퍼를 muxer에 기록한다.
     * BUFFER_FLAG_CODEC_CONFIG 버퍼와 크기가 0인 버퍼는 버린다.
     * @param index
     */
    private void drainBuffer(final int index) {
        ByteBuffer outputBuffer = mEncoder.getOutputBuffer(index);
        // Codec-specific data reaches the muxer through the output format added in
        // resetOutputFormat, so this buffer is not written as a sample.
        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            CLog.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
            mBufferInfo.size = 0;
        }
        if (mBufferInfo.size == 0) {
            CLog.d(TAG, "info.size == 0, drop it.");
            outputBuffer = null;
        }
        if (outputBuffer != null) {
            if (mMuxerWrapper.isStarted()) {
                // 일시정지 중에는 파일에 기록하지 않는다.
                if (!isPausedEncoding()) {
                    // write encoded data to muxer(need to adjust presentationTimeUs.
                    outputBuffer.position(mBufferInfo.offset);
                    outputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                    // The codec's timestamp is replaced with the pause-adjusted clock. It is
                    // remembered so later samples never go backwards.
                    mBufferInfo.presentationTimeUs = getPTSUs();
                    prevOutputPTSUs = mBufferInfo.presentationTimeUs;
                    mMuxerWrapper.writeSampleData(mMuxerTrackIndex, outputBuffer, mBufferInfo);
                }
            } else {
                // muxer가 시작되지 않았으면 인코딩을 종료한다.
                stopEncoding();
            }
        }
    }

    /**
     * MediaCodec, MediaMuxer 초기화가 끝난 경우에 encode를 실행함
     */
    private void encodeData() {
        if (mEncoder == null) return;
        // Waits up to 10 ms for output. On INFO_TRY_AGAIN_LATER it sleeps another 10 ms. Other
        // negative codes are ignored.
        final int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        switch (index) {
            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                resetOutputFormat();
                break;
            case MediaCodec.INFO_TRY_AGAIN_LATER:
                try {
                    Thread.sleep(10); // INFO_TRY_AGAIN_LATER 타임 아웃 처리
                } catch (InterruptedException e) {
                    CLog.e(TAG, "InterruptedException : ", e);
                }
                break;
            default:
                if (index >= 0) {
                    if (!mMuxerWrapper.isStarted()) {
                        CLog.w(TAG, "index = %d, But, MediaMuxer is not started.", index);
                        return;
                    }
                    drainBuffer(index);
                    // Every dequeued buffer is returned to the codec, including ones dropped while
                    // paused.
                    mEncoder.releaseOutputBuffer(index, false);
                }
                break;
        }
    }

    /**
     * Hook run once per loop pass after encodeData. It does nothing by default.
     */
    protected void doInBackground() {
        // nop
    }

    protected abstract MediaFormat getMediaFormat();

    /**
     * 주어진 데이터 타입을 지원하는 인코더가 있다면 true 를 리턴한다.
     *
     * @param mimeType
     * @return
     */
    protected boolean isExistAvailableCodec(String mimeType) {
        // 코덱 등록 정보
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        CLog.i(TAG, "selected codec: " + codecInfo.getName());
                        return true;
                    }
                }
            }
        }
        String errMsg = "Unable to find an appropriate codec for " + mimeType;
        CLog.e(TAG, errMsg);
        RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.NOT_FOUND_CODEC, "Unable to find an appropriate codec for " + mimeType);

        return false;
    }

    protected long getPTSUs() {
        long result = System.nanoTime() / 1000L - offsetPTSUs;
        // presentationTimeUs 가 이전 값보다 작아지지 않도록 함
        if (result < prevOutputPTSUs)
            result = (prevOutputPTSUs - result) + result;
        return result;
    }

    boolean isPausedEncoding() {
        return mRequestPause.get();
    }

    boolean isRunning() {
        return mIsRunning.get();
    }

    void pauseEncoding() {
        mLastPausedTimeUs = System.nanoTime() / 1000L;
        mRequestPause.set(true);
    }

    protected abstract void prepareEncoder() throws IOException;

    protected abstract void release();

    protected void resetOutputFormat() {
        // Each encoder may add its track only once, before the muxer has started.
        if (mMuxerWrapper.isStarted()) {
            throw new IllegalStateException("output format already changed!");
        }

        final MediaFormat format = mEncoder.getOutputFormat();
        Log.i(TAG, "output format changed.\n new format: " + format.toString());
        mMuxerTrackIndex = mMuxerWrapper.addTrack(format);
        // The muxer starts only when the second encoder calls start(). The first caller polls
        // every 100 ms until then or until encoding is stopped. An interrupt is logged and the wait continues.
        if (!mMuxerWrapper.start()) {
            // we should wait until MediaMuxer is ready
            synchronized (mMuxerWrapper) {
                while (!mMuxerWrapper.isStarted() && mIsRunning.get()) {
                    try {
                        mMuxerWrapper.wait(100);
                    } catch (final InterruptedException e) {
                        CLog.e(TAG, "java.lang.InterruptedException : ", e);
                    }
                }
            }
        }
        CLog.i(TAG, "started media muxer, mMuxerTrackIndex=" + mMuxerTrackIndex);
    }

    void resumeEncoding() {
        // Example: paused at 10,000,000 us and resumed at 13,000,000 us adds 3,000,000 us to the
        // offset.
        offsetPTSUs += System.nanoTime() / 1000L - mLastPausedTimeUs;
        mRequestPause.set(false);
    }

    @Override
    public void run() {
        // Setup failures are reported. A codec exception does not skip the loop; an IOException
        // ends it. encodeData returns at once while mEncoder is null.
        try {
            prepareEncoder();
        } catch (MediaCodec.CodecException ce) {
            CLog.w(TAG, "Failed to encoding data. not supported resolution", ce);
            RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.ENCODING_FAIL, ce.toString());
        } catch (IOException ioe) {
            CLog.e(TAG, "java.io.IOException (index=" + mMuxerTrackIndex + ")", ioe);
            RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.ENCODING_FAIL, ioe.toString());
            stopEncoding();
        }
        try {
            while (mIsRunning.get()) {
                encodeData(); // 실제 인코드를 수행.
                doInBackground();
            }
        } catch (Exception e) {
            CLog.w(TAG, "Failed to encoding data. (index=" + mMuxerTrackIndex + ")", e);
            RecordEventHandler.get().executeOnErrorInternal(Nc2SdkError.Error.ENCODING_FAIL, e.toString());
        }
        try {
            release();
        } catch (Exception e) {
            CLog.w(TAG, "Failed to release encoder. (index=" + mMuxerTrackIndex + ")", e);
        }

    }

    void startEncoding() {
        // The flag is set before start() so run() enters its loop. A Thread can be started only
        // once.
        mIsRunning.set(true);
        start();
    }

    /**
     * Only clears the flag. run() finishes its current pass and then releases the codec.
     */
    void stopEncoding() {
        mIsRunning.set(false);
    }

}
