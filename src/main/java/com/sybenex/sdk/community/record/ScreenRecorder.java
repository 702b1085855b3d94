/*
 * Calls follow a fixed order: the constructor binds the service, onPrepared reports it bound,
 * initialize takes the consent result and builds the file, muxer and encoders, and startRecording
 * starts capture; pause and resume only pass through to both encoders. A run ends either by
 * stopRecording with a State, which disposes and then reports completion once the media scan is
 * done, or by an encoder failure, which disposes and reports an error without any completion.
 * dispose tears everything down, including the service binding, and mIsRecording is what makes
 * each ending happen once. Encoder-thread errors are moved to the main thread before they change
 * any state.
 */
package com.sybenex.sdk.community.record;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.sybenex.sdk.community.board.Nc2SdkError;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.permission.MediaProjectionAccessService;
import com.sybenex.sdk.community.utils.permission.NotificationParams;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen and the microphone into one MP4 file. The screen comes through the
 * MediaProjection that MediaProjectionAccessService holds (it keeps the recording's notification in
 * the foreground; a tap on it stops the recording) as a virtual display drawn into a video encoder;
 * the microphone goes through the AudioEncoder; both write to one MediaMuxerWrapper. Events reach
 * the listeners through RecordEventHandler; the muxer's limits and the encoders' failures come
 * back through its internal callback.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenRecorder implements RecordEventHandler.RecordInternalCallback {

    private static final String TAG = "ScreenRecorder";

    /** Told once the service that holds the projection is bound. */
    interface PrepareListener {
        void onPrepared(ScreenRecorder recorder);
    }

    private final Context mContext;
    private final PrepareListener mPrepareListener;
    /**
     * Main-thread handler: projection callbacks and posted encoder errors run on it, so the
     * recorder's state is changed on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only between onServiceConnected and dispose or a disconnect; initialize needs it
     * non-null.
     */
    private MediaProjectionAccessService mService;
    /**
     * Holds bindService's result so dispose unbinds only what was bound.
     */
    private boolean mBound;
    /**
     * Tracked because unregisterReceiver throws IllegalArgumentException for a receiver that is
     * not registered.
     */
    private boolean mReceiverRegistered;
    private MediaProjection mMediaProjection;
    private MediaMuxerWrapper mMuxer;
    private AudioEncoder mAudioEncoder;
    private VideoEncoder mVideoEncoder;
    private String mFilePath;
    private boolean mIsRecording;
    private boolean mIsPaused;
    private boolean mMuteAudio;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // ServiceConnection callbacks arrive on the main thread, so onPrepared is told there.
            mService = ((MediaProjectionAccessService.MediaProjectionAccessServiceBinder) binder).getService();
            if (mPrepareListener != null) {
                mPrepareListener.onPrepared(ScreenRecorder.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost service leaves mService null, and dispose then skips accessStop.
            mService = null;
        }
    };

    /** The notification's tap. */
    private final BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the same path as a user stop, so the file is completed with State NORMAL.
            stopRecording();
        }
    };

    /** The system ended the projection (the user revoked it, or another one took its place). */
    private final MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // Also completes with State NORMAL; the mIsRecording check turns a second stop, from
            // the tap or from here, into a no-op.
            stopRecording();
        }
    };

    ScreenRecorder(Context context, PrepareListener prepareListener) {
        // The application context outlives any activity that made the recorder, and it is the one
        // the receiver and the binding are tied to.
        mContext = context.getApplicationContext();
        mPrepareListener = prepareListener;
        // The service is created if needed; the recorder is usable only after onPrepared, since
        // initialize calls into mService.
        mBound = mContext.bindService(new Intent(mContext, MediaProjectionAccessService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Takes the screen-capture consent's result: the service starts its foreground notification
     * and gets the projection; the file, the muxer and both encoders are made ready.
     */
    void initialize(int resultCode, Intent captureIntent, NotificationParams notificationParams) {
        // Throws NullPointerException if called before onPrepared, because mService is still null
        // then.
        mMediaProjection = mService.accessStart(resultCode, captureIntent, notificationParams);
        // The projection's end is delivered through mHandler, on the main thread.
        mMediaProjection.registerCallback(mProjectionCallback, mHandler);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);

        mFilePath = newFilePath();
        mMuxer = new MediaMuxerWrapper(mFilePath);
        mAudioEncoder = new AudioEncoder(mMuxer);
        // A mute chosen before this point is applied to the new encoder.
        mAudioEncoder.setMute(mMuteAudio);
        // The capture size is the screen's real pixel size; the virtual display itself is created
        // in prepareEncoder.
        mVideoEncoder = new VideoEncoder(mMuxer, mMediaProjection, metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
    }

    private String newFilePath() {
        // Falls back to internal storage when the app's external movies folder is unavailable and
        // getExternalFilesDir returns null.
        File folder = mContext.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (folder == null) {
            folder = mContext.getFilesDir();
        }
        folder.mkdirs();
        // Locale.US keeps the timestamp digits ASCII whatever the device language, and the names
        // sort by start time.
        String name = "Nc2Record_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4";
        return new File(folder, name).getAbsolutePath();
    }

    void startRecording() {
        mIsRecording = true;
        mIsPaused = false;
        // Set before the encoders start, so a failure while they start already reaches
        // onErrorInternal.
        RecordEventHandler.get().setInternalCallback(this);

        IntentFilter filter = new IntentFilter(MediaProjectionAccessService.NOTIFICATION_ACTION_STOP);
        // The exported flag exists from API 33 on; older releases take the two-argument form, and
        // mReceiverRegistered lets dispose unregister in either case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mStopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mStopReceiver, filter);
        }
        mReceiverRegistered = true;

        mVideoEncoder.startEncoding();
        mAudioEncoder.startEncoding();
        CLog.d(TAG, "startRecording : %s", mFilePath);
        // Listeners hear of the start only after both encoders were told to start.
        RecordEventHandler.get().onStarted(mFilePath);
    }

    void pauseRecording() {
        // Needs the encoders that initialize made; after dispose they are null.
        mIsPaused = true;
        mVideoEncoder.pauseEncoding();
        mAudioEncoder.pauseEncoding();
        RecordEventHandler.get().onPaused();
    }

    void resumeRecording() {
        mIsPaused = false;
        mVideoEncoder.resumeEncoding();
        mAudioEncoder.resumeEncoding();
        RecordEventHandler.get().onResumed();
    }

    /** Ends the recording the user asked to stop. */
    void stopRecording() {
        stopRecording(OnRecordListener.State.NORMAL);
    }

    /**
     * Closes the file, has the media scanner index it, and then reports it with the reason the
     * recording ended.
     */
    private void stopRecording(final OnRecordListener.State state) {
        // Guards against a second stop, for example a notification tap followed by the
        // projection's onStop.
        if (!mIsRecording) {
            return;
        }
        // Captured before dispose so the callback reports this run's path even if mFilePath later
        // changes.
        final String filePath = mFilePath;
        dispose();
        // Completion is reported only when the scan finishes, so listeners get a file the media
        // store already knows; isRecording is already false in the meantime.
        new MediaScanner().scanFile(mContext, filePath, new MediaScanner.Callback() {
            @Override
            public void onCompleted(String path, Uri uri) {
                CLog.d(TAG, "scanned %s as %s", path, uri);
                RecordEventHandler.get().onCompletion(filePath, state);
            }
        });
    }

    /** Stops the encoders, the muxer and the projection, and lets the service go; reports nothing. */
    void dispose() {
        // Flags drop first, so an error that an encoder posts during teardown finds nothing
        // running.
        mIsRecording = false;
        mIsPaused = false;
        if (mVideoEncoder != null) {
            // Both encoders are stopped before the muxer they write to.
            mVideoEncoder.stopEncoding();
            mVideoEncoder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stopEncoding();
            mAudioEncoder = null;
        }
        if (mMuxer != null) {
            mMuxer.stopMediaMuxer();
            mMuxer = null;
            // Cleared only together with a muxer, so an initialized run always drops its link to
            // the event handler here.
            RecordEventHandler.get().setInternalCallback(null);
        }
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mStopReceiver);
            mReceiverRegistered = false;
        }
        if (mMediaProjection != null) {
            // Unregistered so a later onStop from the projection no longer reaches this recorder.
            mMediaProjection.unregisterCallback(mProjectionCallback);
            mMediaProjection = null;
        }
        if (mService != null) {
            mService.accessStop();
            mService = null;
        }
        if (mBound) {
            // After unbinding no new onServiceConnected comes, so another recording needs a new
            // ScreenRecorder.
            mContext.unbindService(mConnection);
            mBound = false;
        }
    }

    boolean isRecording() {
        return mIsRecording;
    }

    boolean isPaused() {
        return mIsPaused;
    }

    boolean isMuteAudio() {
        return mMuteAudio;
    }

    /** Kept for the audio encoder made later when no recording runs yet. */
    void setMuteAudio(boolean mute) {
        mMuteAudio = mute;
        if (mAudioEncoder != null) {
            mAudioEncoder.setMute(mute);
        }
    }

    /** From the encoder threads: the first limit or failure ends the recording on the main thread. */
    @Override
    public void onErrorInternal(final Nc2SdkError.Error errorCode, final String errorMessage) {
        // Called from encoder threads; the post moves the handling onto the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the first limit or failure of a run acts; any later one finds mIsRecording
                // false.
                if (!mIsRecording) {
                    return;
                }
                switch (errorCode) {
                    // The three limits end with a finished, scanned file whose State names the
                    // limit.
                    case MAX_DURATION:
                        stopRecording(OnRecordListener.State.MAX_DURATION);
                        break;
                    case MAX_FILE_SIZE:
                        stopRecording(OnRecordListener.State.MAX_FILE_SIZE);
                        break;
                    case NOT_ENOUGH_STORAGE:
                        stopRecording(OnRecordListener.State.NOT_ENOUGH_STORAGE);
                        break;
                    default:
                        // Any other error disposes without a scan or completion; the message falls
                        // back to the enum name, so a null message reports, for example,
                        // "MAX_FILE_SIZE"-style names.
                        dispose();
                        RecordEventHandler.get().onError(Nc2SdkError.Domain.DURING_RECORDING, errorCode,
                                errorMessage != null ? errorMessage : errorCode.name());
                        break;
                }
            }
        });
    }

    @Override
    public void onRecordingInternal(long recordTime) {
        // Passed on directly on the calling thread, without the main-thread hop that errors take.
        RecordEventHandler.get().onRecording(recordTime);
    }

    /**
     * H.264 encoder whose input is a surface: the projection's virtual display mirrors the screen
     * into it.
     */
    private static class VideoEncoder extends BaseEncoder {
        private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
        private static final int FRAME_RATE = 30;
        /**
         * One key frame a second, which at 30 fps is one every 30 frames.
         */
        private static final int I_FRAME_INTERVAL = 1; // [sec]
        /**
         * Bits per pixel per frame, which the bitrate is derived from.
         */
        private static final float BITS_PER_PIXEL = 0.25f;

        private final MediaProjection mProjection;
        private final int mWidth;
        private final int mHeight;
        private final int mDpi;
        private Surface mSurface;
        private VirtualDisplay mVirtualDisplay;

        VideoEncoder(MediaMuxerWrapper muxer, MediaProjection projection, int width, int height, int dpi) {
            super(muxer);
            mProjection = projection;
            mWidth = width;
            mHeight = height;
            mDpi = dpi;
        }

        @Override
        protected MediaFormat getMediaFormat() {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
            // Surface input: frames come from the virtual display, not from buffers filled by
            // code.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // For a 1080×1920 screen: 0.25 × 30 × 1080 × 1920 = 15,552,000 bit/s, computed in
            // float and truncated to int.
            format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * mWidth * mHeight));
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
            return format;
        }

        @Override
        protected void prepareEncoder() throws IOException {
            // With no AVC encoder on the device, encoding stops here and no error is reported from
            // this method.
            if (!isExistAvailableCodec(MIME_TYPE)) {
                stopEncoding();
                return;
            }
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            mEncoder.configure(getMediaFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec needs the input surface to be created after configure and before start.
            mSurface = mEncoder.createInputSurface();
            mEncoder.start();
            // The display auto-mirrors the default display into the encoder's surface, with no
            // display callback or handler.
            mVirtualDisplay = mProjection.createVirtualDisplay(TAG, mWidth, mHeight, mDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mSurface, null, null);
        }

        @Override
        protected void release() {
            // The display is released first so it stops drawing into the surface before the codec
            // stops.
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
            // The surface goes last, after the codec that consumed it has been released.
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
        }
    }
}
