package com.sybenex.sdk.community.record;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.sybenex.sdk.community.board.Nc2SdkError;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.permission.NotificationParams;
import com.sybenex.sdk.community.utils.permission.PermissionUtils;

/**
 * 사용자의 Android 화면을 녹화하는 기능을 제공하는 클래스
 * Note: Android 5.0 이상부터 사용할 수 있다.
 */
@SuppressWarnings({"UnusedDeclaration", "unused", "WeakerAccess"})
public class Nc2Record {

    private static final String TAG = "Nc2Record";

    /**
     * 녹화 이벤트를 처리하기 위한 콜백
     *
     * @param onRecordListener 이벤트 리스너
     */
    public static void addRecordListener(OnRecordListener onRecordListener) {
        // Not null
        if (onRecordListener == null) {
            CLog.w(TAG, "addRecordListener : onRecordListener=null");
            return;
        }
        CLog.d(TAG, "addRecordListener : " + onRecordListener);

        RecordManager.get().addRecordListener(onRecordListener);
    }


    /**
     * 음소거 여부를 반환.
     *
     * @return 음소거 중인 경우 true를 반환
     */
    public static boolean isMuteAudio() {
        // False whenever no recorder exists, such as before the first start or after a stop.
        return RecordManager.get().isMuteAudio();
    }

    /**
     * 일시정지 여부를 반환.
     *
     * @return 화면 녹화가 일시정지된 경우 true를 반환
     */
    public static boolean isPaused() {
        return RecordManager.get().isPaused();
    }

    /**
     * 레코딩 중인지 여부를 반환.
     *
     * @return 화면 녹화 중인 경우 true를 반환
     */
    public static boolean isRecording() {
        boolean result = RecordManager.get().isRecording();
        CLog.d(TAG, "isRecording[isRecording=%s]", result);
        return result;
    }

    /**
     * 디바이스의 Android 버전 지원 여부 반환
     *
     * @return Android 버전이 5 이상인 경우 true, 아닌 경우 false 반환
     */
    public static boolean isSupported() {
        CLog.d(TAG, "isSupported");
        // LOLLIPOP is API level 21, the same floor RecordManager checks before starting.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 화면 녹화를 일시정지한다.
     */
    public static void pauseRecording() {
        RecordManager.get().pauseRecording();
    }

    /**
     * 모든 녹화 이벤트 리스너를 해제
     */
    public static void removeAllRecordListeners() {
        RecordManager.get().removeAllRecordListeners();
    }

    /**
     * 녹화 이벤트 리스너를 해제
     *
     * @param onRecordListener 이벤트 리스너
     */
    public static void removeRecordListener(OnRecordListener onRecordListener) {
        // Not null
        if (onRecordListener == null) {
            CLog.w(TAG, "removeRecordListener : onRecordListener=null");
            return;
        }
        CLog.d(TAG, "removeRecordListener");

        RecordManager.get().removeRecordListener(onRecordListener);
    }

    /**
     * 화면 녹화를 재개한다.
     */
    public static void resumeRecording() {
        RecordManager.get().resumeRecording();
    }

    /**
     * 최대 녹화시간을 설정한다.
     *
     * @param duration 최대 녹화시간
     */
    public static void setMaxDuration(long duration) {
        // Only stored in RecordManager, and it is not reset when a recording stops.
        RecordManager.get().setMaxDuration(duration);
    }

    /**
     * 최대 파일사이즈를 설정한다.
     *
     * @param size 최대 파일사이즈
     */
    public static void setMaxFileSize(long size) {
        RecordManager.get().setMaxSize(size);
    }

    /**
     * 음소거를 설정한다.
     *
     * @param mute 음소거 여부
     */
    public static void setMuteAudio(boolean mute) {
        // Has no effect while no recorder exists, so a value set before startRecording is not
        // kept.
        RecordManager.get().setMuteAudio(mute);
    }

    /**
     * 녹화 이벤트를 처리하기 위한 콜백
     *
     * @param onRecordListener 이벤트 리스너
     */
    public static void setRecordListener(OnRecordListener onRecordListener) {
        // Not null
        if (onRecordListener == null) {
            CLog.w(TAG, "setRecordListener : onRecordListener=null");
            return;
        }
        CLog.d(TAG, "setRecordListener : " + onRecordListener);

        // Replaces every registered listener with this one, unlike addRecordListener which
        // appends.
        RecordManager.get().setRecordListener(onRecordListener);
    }

    /**
     * 화면 녹화를 시작한다.
     *
     * @param activity 녹화 시작을 호출하는 Activity
     * @deprecated Use {@link #startRecording(Context, NotificationParams)} instead.
     */
    @Deprecated
    public static void startRecording(Context activity) {
        // Passes null notification parameters on to the two-argument overload.
        startRecording(activity, null);

    }

    /**
     * 화면 녹화를 시작한다.
     *
     * @param activity           녹화 시작을 호출하는 Activity
     * @param notificationParams 녹화 시작에 의해 생성된 동작에 대한 이벤트 처리 클래스
     */
    public static void startRecording(Context activity, NotificationParams notificationParams) {
        // Not null
        if (activity == null) {
            CLog.w(TAG, "startRecording : context=null");
            return;
        }

        // The permission request finishes asynchronously, so every later check and the start
        // itself run inside the callback, and failures reach listeners as error events rather than
        // a return value.
        PermissionUtils.checkRuntimePermissions(activity,
            new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
            new PermissionUtils.OnRequestRuntimePermissionListener() {
                @Override
                public void onRequestRuntimePermissionResult(boolean grant) {
                    // 런타임 권한 처리
                    if (grant == false) {
                        RecordEventHandler.get().onError(Nc2SdkError.Domain.START_RECORDING, Nc2SdkError.Error.PERMISSION_DENIED);
                        return;
                    }

                    CLog.d(TAG, "startRecording");

                    // Checked only after permissions are granted, so a denied request reports
                    // PERMISSION_DENIED even while a recording is running.
                    if (isRecording()) {
                        RecordEventHandler.get().onError(Nc2SdkError.Domain.START_RECORDING, Nc2SdkError.Error.ALREADY_STARTED_RECORDING);
                        return;
                    }

                    // Storage is checked after the already-recording test, so a running recording
                    // is reported as ALREADY_STARTED_RECORDING even when space is low.
                    if (MediaUtils.isAvailableStorage() == false) {
                        RecordEventHandler.get().onError(Nc2SdkError.Domain.START_RECORDING, Nc2SdkError.Error.NOT_ENOUGH_STORAGE);
                        return;
                    }

                    RecordManager.get().startRecording(activity, notificationParams);
                }
            });
    }

    /**
     * 화면 녹화를 종료하고 저장한다.
     *
     * @param activity 녹화 중지를 호출하는 Activity
     */
    public static void stopRecording(Context activity) {
        // Not null
        if (activity == null) {
            CLog.w(TAG, "stopRecording : context=null");
            return;
        }
        CLog.d(TAG, "stopRecording");

        // Stopping when nothing is recording is reported to listeners as an error instead of being
        // ignored.
        if (isRecording() == false) {
            RecordEventHandler.get().onError(Nc2SdkError.Domain.STOP_RECORDING, Nc2SdkError.Error.NOT_STARTED_RECORDING);
            return;
        }

        RecordManager.get().stopRecording(activity);
    }

}
