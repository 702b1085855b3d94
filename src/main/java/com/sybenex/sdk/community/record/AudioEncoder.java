/*
 * Captures mono 16-bit PCM from the device microphone on a dedicated thread and feeds it to an AAC
 * MediaCodec encoder, while BaseEncoder's own thread drains the encoded output into the shared
 * muxer. BaseEncoder.run calls prepareEncoder first: it creates and starts the codec, then starts
 * the capture thread. Both threads stop when isRunning() turns false. The mute flag swaps each
 * captured frame for silence without stopping capture. release waits for the capture thread before
 * tearing down the codec it writes into.
 */
package com.sybenex.sdk.community.record;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;

import com.sybenex.sdk.community.utils.CLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class AudioEncoder extends BaseEncoder {

    private static final String TAG = AudioEncoder.class.getSimpleName();

    public static final String MIME_TYPE = "audio/mp4a-latm";    // AAC
    private static final int SAMPLE_RATE = 44100;    // 44.1[KHz]
    private static final int BIT_RATE = 64000;
    /**
     * Used as a byte count, not a sample count: each read and the direct buffer hold 1024 bytes,
     * which is 512 16-bit mono samples.
     */
    public static final int SAMPLES_PER_FRAME = 1024;    // AAC, bytes/frame/channel
    public static final int FRAMES_PER_BUFFER = 25;    // AAC, frame/buffer/sec

    private static final int TIMEOUT_USEC = 10000;    // 10[msec]
    /**
     * Tried in this order; the first source whose AudioRecord reaches STATE_INITIALIZED is used,
     * and later ones are ignored.
     */
    private static final int[] AUDIO_SOURCES = new int[]{
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION,
            MediaRecorder.AudioSource.VOICE_RECOGNITION};

    private AudioRecordThread mAudioRecordThread;
    /**
     * Written by the caller's thread through setMute and read by the capture thread for every
     * frame, so it is atomic.
     */
    private AtomicBoolean mRequestMute = new AtomicBoolean(false);

    public AudioEncoder(MediaMuxerWrapper muxer) {
        super(muxer);
    }

    @Override
    protected MediaFormat getMediaFormat() {
        // A single channel at 44.1 kHz must match the CHANNEL_IN_MONO, 44100 Hz capture set up in
        // AudioRecordThread.
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        return format;
    }

    boolean isMute() {
        return mRequestMute.get();
    }

    @Override
    protected void prepareEncoder() throws IOException {
        // With no matching encoder, mEncoder stays null and no capture thread is created, so the
        // run loop ends and release has nothing to join or free.
        if (!super.isExistAvailableCodec(MIME_TYPE)) {
            stopEncoding();
            return;
        }

        final MediaFormat format = getMediaFormat();
        CLog.i(TAG, "prepareEncoder - MediaFormat : " + format);

        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();

        // create and execute audio capturing thread using internal mic
        mAudioRecordThread = new AudioRecordThread();
        // Started only after mEncoder.start(), so encode() never dequeues from an unstarted codec.
        mAudioRecordThread.start();
    }

    @Override
    protected void release() {
        CLog.d(TAG, "release");
        // Releases only the codec. The capture thread stops and releases its own AudioRecord once
        // isRunning() turns false.
        // The codec is released only after the capture thread has left encode().
        if (mAudioRecordThread != null) {
            try {
                mAudioRecordThread.join();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    void setMute(boolean mute) {
        mRequestMute.set(mute);
    }

    /**
     * AudioRecord로 부터 음성 PCM data를 읽어서 encoding한다.
     */
    private class AudioRecordThread extends Thread {

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            int bufferMinSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The default is 1024 * 25 = 25600 bytes; if the device minimum is larger, say 30000,
            // it becomes (29 + 1) * 1024 * 2 = 61440.
            int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            if (bufferSize < bufferMinSize)
                bufferSize = ((bufferMinSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;

            AudioRecord audioRecord = null;
            // If every source fails, audioRecord stays null and the thread ends without recording,
            // while the codec keeps running with no input.
            for (final int source : AUDIO_SOURCES) {
                try {
                    audioRecord = new AudioRecord(source, SAMPLE_RATE,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                    if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                        audioRecord = null;
                } catch (final Exception e) {
                    audioRecord = null;
                }
                if (audioRecord != null) break;
            }
            if (audioRecord != null) {
                audioRecord.startRecording();
                final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME);
                int readBytes;
                try {
                // The loop exits once stopEncoding clears the running flag; the finally block
                // stops and releases the recorder even if encode throws.
                while (isRunning()) {
                    // read audio data from internal mic
                    buf.clear();
                    readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);
                    // Zero or negative results, which AudioRecord uses for errors, are skipped and
                    // reading is retried.
                    if (readBytes > 0) {
                        // set audio data to encoder
                        buf.position(readBytes);
                        // Setting the position to readBytes and flipping limits the buffer to the
                        // bytes actually read, so the copy into the codec takes only those.
                        buf.flip();
                        encode(buf, readBytes, getPTSUs());
                    }
                }
                } finally {
                    if (audioRecord != null) {
                        audioRecord.stop();
                        audioRecord.release();
                    }
                }
            }
        }

        /**
         * AudioRecord로 부터 읽은 data를 encoding한다.
         *
         * @param buffer
         * @param lengthBytes
         * @param presentationTimeUs
         */
        protected void encode(final ByteBuffer buffer, final int lengthBytes, final long presentationTimeUs) {
            if (!isRunning()) return;
            // Retries with a 10 ms timeout until the codec hands out an input buffer, giving up
            // only when encoding stops.
            while (true) {
                if (!isRunning()) return;
                final int inputBufferIndex = mEncoder.dequeueInputBuffer(TIMEOUT_USEC);
                if (inputBufferIndex >= 0) {
                    final ByteBuffer inputBuffer = mEncoder.getInputBuffer(inputBufferIndex);
                    if (inputBuffer != null) {
                        inputBuffer.clear();
                        if (buffer != null)
                            inputBuffer.put(mRequestMute.get() ? ByteBuffer.allocateDirect(SAMPLES_PER_FRAME) : buffer);
                    }
                    // The capture loop never passes a non-positive length, so end of stream is
                    // queued only when another caller passes 0.
                    if (lengthBytes <= 0
                            // empty frame
                            ) {
                        CLog.i(TAG, "send BUFFER_FLAG_END_OF_STREAM");
                        mEncoder.queueInputBuffer(inputBufferIndex, 0, 0,
                                presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        mEncoder.queueInputBuffer(inputBufferIndex, 0, lengthBytes,
                                presentationTimeUs, 0);
                    }
                    break;
                }
            }
        }

    }
}
