/*
 * Drives screen recording for the public Nc2Record calls by owning at most one ScreenRecorder and
 * checking state before forwarding to it. Starting runs in steps: an Android version check, a
 * screen-capture permission request, then a recorder that is initialized and started once it
 * reports it is prepared. State queries answer false while no recorder exists. Wrong-state pause
 * or resume calls are reported as errors through RecordEventHandler, which also owns the listener
 * registration that this class only forwards.
 */
package com.sybenex.sdk.community.record;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.Nc2SdkError;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.permission.NotificationParams;
import com.sybenex.sdk.community.utils.permission.PermissionUtils;
import com.sybenex.sdk.community.utils.permission.RequestScreenCaptureActivity;

class RecordManager {

    private static final String TAG = "RecordManager";
    private static volatile RecordManager mInstance;
    /**
     * Null before the first start, after stopRecording, and after any error raised through
     * executeErrorEvent. Every state query treats null as not recording.
     */
    private ScreenRecorder mRecorder;
    /**
     * Both limits start at 0 and are stored exactly as given, with no range check, then read back
     * through the getters.
     */
    private long mMaxDuration = 0;
    private long mMaxSize = 0;

    private RecordManager() {
    }

    private void executeErrorEvent(Nc2SdkError.Domain domain, Nc2SdkError.Error errorCode) {
        // Uses the enum constant's name as the message, so NOT_STARTED_RECORDING is reported with
        // the text "NOT_STARTED_RECORDING".
        executeErrorEvent(domain, errorCode, errorCode.name());
    }

    private void executeErrorEvent(Nc2SdkError.Domain domain, Nc2SdkError.Error errorCode, String errorMessage) {
        // Disposes and drops the active recorder before reporting, so after any error sent from
        // here isRecording() returns false and a new start is needed.
        if (mRecorder != null) {
            mRecorder.dispose();
            mRecorder = null;
        }
        RecordEventHandler.get().onError(domain, errorCode, errorMessage);
    }

    public static RecordManager get() {
        if (mInstance == null) {
            synchronized (RecordManager.class) {
                if (mInstance == null) {
                    mInstance = new RecordManager();
                }
            }
        }
        return mInstance;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private MediaInfo getMediaInfo(String filepath) {
        MediaMetadataRetriever mmr = null;
        try {
            MediaInfo result = new MediaInfo();
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(filepath);

            result.filePath = filepath;
            result.thumbnail = mmr.getFrameAtTime();

            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                // The duration metadata is a millisecond count held as text. When it is missing or
                // empty, the field stays 0.
                result.duration = Integer.parseInt(duration);
            }

            return result;
        } catch (Exception e) {
            CLog.e(TAG, "Exception : ", e);
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception e) {
                    CLog.e(TAG, "Exception : ", e);
                }
            }
        }
        return null;
    }

    private void startScreenRecording(final Context activity, final int resultCode, final Intent intent, final NotificationParams notificationParams) {

        // A recorder left from an earlier run is disposed before it is replaced.
        if (mRecorder != null) {
            mRecorder.dispose();
        }
        mRecorder = new ScreenRecorder(activity, new ScreenRecorder.PrepareListener() {
            @Override
            public void onPrepared(ScreenRecorder recorder) {
                // Initialization with the capture result, and the start, happen only inside the
                // prepared callback, so recording begins only after the recorder reports it is
                // ready.
                recorder.initialize(resultCode, intent, notificationParams);
                recorder.startRecording();
            }
        });
    }

    void addRecordListener(OnRecordListener onRecordListener) {
        RecordEventHandler.get().addRecordListener(onRecordListener);
    }

    long getMaxDuration() {
        return mMaxDuration;
    }

    long getMaxSize() {
        return mMaxSize;
    }

    boolean isMuteAudio() {
        boolean result = false;
        if (mRecorder != null) {
            result = mRecorder.isMuteAudio();
        }
        return result;
    }

    boolean isPaused() {
        boolean result = false;
        if (mRecorder != null) {
            result = mRecorder.isPaused();
        }
        return result;
    }

    boolean isRecording() {
        boolean result = false;
        if (mRecorder != null) {
            result = mRecorder.isRecording();
        }
        return result;
    }

    void pauseRecording() {
        // Checks run in a fixed order: not recording gives NOT_STARTED_RECORDING, already paused
        // gives ILLEGAL_STATE_RECORDING, and only a running recorder is paused.
        if (isRecording() == false) {
            executeErrorEvent(Nc2SdkError.Domain.PAUSE_RECORDING, Nc2SdkError.Error.NOT_STARTED_RECORDING);
            return;
        }

        if (isPaused()) {
            executeErrorEvent(Nc2SdkError.Domain.PAUSE_RECORDING, Nc2SdkError.Error.ILLEGAL_STATE_RECORDING,
                "IllegalState Error : Nc2Record.pauseRecording(); must be called in running state.");
        } else {
            if (mRecorder != null) {
                mRecorder.pauseRecording();
            }
        }
    }

    void removeAllRecordListeners() {
        RecordEventHandler.get().removeAllRecordListeners();
    }

    void removeRecordListener(OnRecordListener onRecordListener) {
        RecordEventHandler.get().removeRecordListener(onRecordListener);
    }

    void resumeRecording() {
        if (isRecording() == false) {
            executeErrorEvent(Nc2SdkError.Domain.RESUME_RECORDING, Nc2SdkError.Error.NOT_STARTED_RECORDING);
            return;
        }

        // Mirrors pauseRecording: only a paused recorder is resumed, and a running one is reported
        // as ILLEGAL_STATE_RECORDING.
        if (isPaused()) {
            if (mRecorder != null) {
                mRecorder.resumeRecording();
            }
        } else {
            executeErrorEvent(Nc2SdkError.Domain.RESUME_RECORDING, Nc2SdkError.Error.ILLEGAL_STATE_RECORDING,
                "IllegalState Error : Nc2Record.resumeRecording(); must be called in pause state.");
        }
    }


    void setMaxDuration(long duration) {
        mMaxDuration = duration;
    }

    void setMaxSize(long size) {
        mMaxSize = size;
    }

    void setMuteAudio(boolean mute) {
        // Does nothing when no recorder exists, so a mute setting made before startRecording is
        // not kept by this class.
        if (mRecorder != null) {
            mRecorder.setMuteAudio(mute);
        }
    }

    void setRecordListener(OnRecordListener onRecordListener) {
        RecordEventHandler.get().setRecordListener(onRecordListener);
    }

    void startRecording(final Context activity, final NotificationParams notificationParams) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RecordEventHandler.get().onError(Nc2SdkError.Domain.START_RECORDING, Nc2SdkError.Error.NOT_SUPPORTED_RECORDING, "It supports Android 5.0 or later.");
            return;
        }

        PermissionUtils.checkScreenCapturePermission(activity, new PermissionUtils.OnRequestScreenCapturePermissionListener() {
            @Override
            public void onRequestScreenCapturePermissionResult(boolean grant, RequestScreenCaptureActivity.ResultScreenCapture screenCapture) {
                if (grant == false) {
                    RecordEventHandler.get().onError(Nc2SdkError.Domain.START_RECORDING, Nc2SdkError.Error.PERMISSION_DENIED);
                } else {
                    // The result code and capture intent from the granted permission are used to
                    // build the recorder. On denial no recorder is created.
                    startScreenRecording(activity, screenCapture.getResultCode(), screenCapture.getCaptureIntent(), notificationParams);
                }
            }
        });
    }

    void stopRecording(Context activity) {
        if (mRecorder != null) {
            // Dropping the reference right after stopping means isRecording() reports false at
            // once and the next start builds a fresh recorder.
            mRecorder.stopRecording();
            mRecorder = null;
        }
    }

    class MediaInfo {
        long duration;
        String filePath;
        Bitmap thumbnail;
    }
}
