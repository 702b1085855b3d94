/*
 * Opens the system screen capture consent screen through MediaProjectionManager and captures its
 * result. The returned result code and intent are wrapped in ResultScreenCapture and passed
 * through the REQUEST_SCREEN_CAPTURE callback in _InternalCallbackHelper, then the activity
 * finishes. Those two values are what MediaProjectionAccessService.accessStart takes to create the
 * projection.
 */
package com.sybenex.sdk.community.utils.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.sybenex.sdk.community.internal._InternalCallbackHelper;
import com.sybenex.sdk.community.utils.CLog;

public class RequestScreenCaptureActivity extends Activity {
    private static final String TAG = RequestScreenCaptureActivity.class.getSimpleName();

    /**
     * captureIntent may be null when the user declines, so callers should check getResultCode
     * against RESULT_OK before using it.
     */
    public static class ResultScreenCapture {
        int resultCode;
        Intent captureIntent;

        public ResultScreenCapture(int resultCode, Intent captureIntent) {
            this.resultCode = resultCode;
            this.captureIntent = captureIntent;
        }

        public Intent getCaptureIntent() {
            return captureIntent;
        }

        public int getResultCode() {
            return resultCode;
        }
    }

    /**
     * Results carrying any other request code neither call back nor finish the activity.
     */
    private static final int REQUEST_CODE = 8899;

    private MediaProjectionManager mMediaProjectionManager;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestScreenCaptureIntent() {
        mMediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // The consent screen's result is the only source of the code and data that
        // getMediaProjection accepts.
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            ResultScreenCapture result = new ResultScreenCapture(resultCode, data);

            // The callback runs before finish, so the receiver gets the result while this activity
            // is still alive.
            _InternalCallbackHelper.get().executeCallback(_InternalCallbackHelper.CallbackId.REQUEST_SCREEN_CAPTURE, result);

            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CLog.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestScreenCaptureIntent();
    }
}
