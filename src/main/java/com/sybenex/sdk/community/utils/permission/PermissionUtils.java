package com.sybenex.sdk.community.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.sybenex.sdk.community.internal._InternalCallback;
import com.sybenex.sdk.community.internal._InternalCallbackHelper;
import com.sybenex.sdk.community.utils.CLog;

/**
 * Static entry points that send permission and screen-capture requests through helper activities
 * and report back through listeners.
 */
public class PermissionUtils {
	private static final String TAG = "PermissionUtils";

	public interface OnRequestRuntimePermissionListener {
        /**
         * 런타임 권한을 검사한 후, 권한을 취득 했는지 결과에 대한 콜백.
         *
         * @param result 권한을 취득하는 성공하면 true, 실패하면 false
         */
        void onRequestRuntimePermissionResult(boolean result);
    }

    /**
     * 런타임 권한 검사.
     * 현재 런타임 권한 기능이 없는 버전에서 실행될 경우, 권한 체크를 요청하면 결과는 true (사용 가능).
     * 
     * @param context 컨텍스트
     * @param permission 런타임 권한체크를 하기위한 권한
     * @param listener 런타임 권한 검사 완료 콜백
     */
    public static void checkRuntimePermission(final Context context, final String permission, OnRequestRuntimePermissionListener listener) {
        checkRuntimePermissions(context, new String[] { permission }, listener);
    }

    /**
     * 런타임 권한 검사.
     * 현재 런타임 권한 기능이 없는 버전에서 실행될 경우, 권한 체크를 요청하면 결과는 true (사용 가능).
     * 
     * @param context        컨텍스트
     * @param permissions    런타임 다중 권한체크를 하기위한 권한들
     * @param listener       런타임 권한 검사 완료 콜백
     */
    public static void checkRuntimePermissions(final Context context, final String[] permissions, final OnRequestRuntimePermissionListener listener) {
    	// Prompts are used only when both the device and the app's target SDK are M or later.
    	// Otherwise every permission counts as granted. A target SDK of 0 from a failed lookup
    	// also lands in the else branch.
    	if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (getTargetSdkVersion(context) >= Build.VERSION_CODES.M)) {
            try {
                boolean granted = true;
                // One non-granted entry is enough to send the whole array to the request activity,
                // including entries already granted.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }

                if (granted) {
                	if (listener != null) {
                		// 이전에 권한을 획득한 상태
                		listener.onRequestRuntimePermissionResult(true);
                	}
                	
                	return;
                }
            } catch (NoSuchMethodError exception) {
                if (listener != null) {
                    listener.onRequestRuntimePermissionResult(true);
                }

                return;
            }

            // The callback sits under a fixed id and must be registered before the activity
            // starts, because the activity answers through that id.
            _InternalCallbackHelper.get().registerCallback(_InternalCallbackHelper.CallbackId.REQUEST_RUNTIME_PERMISSION,
                    new _InternalCallback<Boolean>() {
                        @Override
                        public void onResult(Boolean granted) {
                            if (listener != null) {
                                listener.onRequestRuntimePermissionResult(granted);
                            }
                        }
                    });

            Intent intent = new Intent(context, RequestRuntimePermissionActivity.class);
            intent.putExtra(RequestRuntimePermissionActivity.EXTRA_KEY_PERMISSIONS, permissions);
            // NEW_TASK lets a non-Activity context, such as the application context, start the
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (listener != null) {
                listener.onRequestRuntimePermissionResult(true);
            }
        }
    }

    public interface OnRequestScreenCapturePermissionListener {
        /**
         * 화면 녹화 권한을 요청 후, 화면 녹화를 사용할 수 있는지에 대한 콜백
         *
         * @param result 권한을 취득하는 성공하면 true, 실패하면 false
         * @param ResultScreenCapture 사용자의 선택한 값 (RESULT_OK or RESULT_CANCELED) 및 Intent 데이터를 취득
         */
        void onRequestScreenCapturePermissionResult(boolean result, RequestScreenCaptureActivity.ResultScreenCapture ResultScreenCapture);
    }

    /**
     * 화면 녹화 권한 요청.
     * @param context 컨텍스트
     * @param listener 화면 녹화 권한 요청 완료 콜백
     */
    public static void checkScreenCapturePermission(final Context context, final OnRequestScreenCapturePermissionListener listener) {
        // MediaProjection needs LOLLIPOP. Earlier devices get false and a null result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (listener != null) {
                listener.onRequestScreenCapturePermissionResult(false, null);
            }

            return;
        }

        _InternalCallbackHelper.get().registerCallback(_InternalCallbackHelper.CallbackId.REQUEST_SCREEN_CAPTURE,
                new _InternalCallback<RequestScreenCaptureActivity.ResultScreenCapture>() {
                    @Override
                    public void onResult(RequestScreenCaptureActivity.ResultScreenCapture result) {
                        if (listener != null) {
                            // Only RESULT_OK counts as success. The result object is passed either
                            // way, so its code and intent can go straight to accessStart.
                            listener.onRequestScreenCapturePermissionResult(result.getResultCode() == Activity.RESULT_OK, result);
                        }
                    }
                });

        Intent intent = new Intent(context, RequestScreenCaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * <pre>
     *     TargetSDKVersion 버전 얻기
     * </pre>
     *
     * @param context 컨텍스트
     *
     * @return TargetSDKVersion
     */
    public static int getTargetSdkVersion(Context context) {
        // Stays 0 if the package lookup fails.
        int targetSdkVersion = 0;

        try {
            targetSdkVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            CLog.e(TAG, e.getMessage());
        }

        return targetSdkVersion;
    }
}
