/*
 * Bridges native code to the NcYetiStreaming service. Each call takes a JSON string, which
 * SdkParams parses into a "Params" object (width and height) and a "_ti" object (MetaData), and
 * forwards the values to NcYetiStreaming. Listener registration and start/stop are posted to the
 * activity's UI thread, while getConnectionState runs on the caller's thread. Results go back
 * through the static native methods: state, text and touch events pass through unchanged, and
 * start/stop completions arrive as result.toJsonString() tagged with the caller's callbackId. A
 * JSON parse failure is only logged, so in that case no callback is made.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcYetiStreaming;
import com.sybenex.android.mop.ncstreaming.callback.OnStateEventListener;
import com.sybenex.android.mop.ncstreaming.callback.OnTextEventListener;
import com.sybenex.android.mop.ncstreaming.callback.OnTouchEventListener;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcYetiStreamingUnreal {

    private static final String TAG = "NcYetiStreamingUnreal";

    /**
     * These are implemented in the loaded native library, and each listener or callback below
     * forwards its arguments to exactly one of them.
     */
    private static native void nativeStateEvent(int code);
    private static native void nativeTextEvent(String commandId, String code);
    private static native void nativeTouchEvent(int type, float x, float y);
    private static native void nativeCallback(String callbackId, String code);

    /**
     * 스트리밍 서비스 상태
     */
    public int getConnectionState(Activity activity, String metaData) {
        LogUtils.d("DEBUG", "NcYetiStreamingUnreal getConnectionState Start");

        // Stays 0 when metaData is not a valid JSON object, because the JSONException is caught
        // and only logged.
        int connectionState = 0;
        try {
            // metaData is the whole request envelope; only its "_ti" object is turned into the
            // MetaData here.
            MetaData meta = new SdkParams(metaData).getMetaData();
            connectionState = NcYetiStreaming.getConnectionState(meta);
        } catch (JSONException e) {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }

        return connectionState;
    }

    /**
     * 스트리밍 서비스 상태 이벤트를 리스너 등록한다.
     */
    public void setOnStateEventListener(final Activity activity) {
        LogUtils.d("DEBUG", "NcYetiStreamingUnreal setOnStateEventListener Start");

        // The registration runs later on the UI thread, so it may not be in place yet when this
        // method returns.
        activity.runOnUiThread(new Runnable() { @Override public void run() {
            NcYetiStreaming.setOnStateEventListener(new OnStateEventListener() {
                @Override
                public void onStateEvent(int code) {
                    nativeStateEvent(code);
                }
            });
        }});
    }

    /**
     * 스트리밍 서비스 텍스트 이벤트를 리스너 등록한다.
     */
    public void setOnTextEventListener(final Activity activity) {
        LogUtils.d("DEBUG", "NcYetiStreamingUnreal setOnTextEventListener Start");

        activity.runOnUiThread(new Runnable() { @Override public void run() {
            NcYetiStreaming.setOnTextEventListener(new OnTextEventListener() {
                @Override
                public void onInputEvent(String commandId, String value) { nativeTextEvent(commandId, value); }
            });
        }});
    }

    /**
     * 스트리밍 서비스 터치 이벤트를 리스너 등록한다.
     */
    public void setOnTouchEventListener(final Activity activity) {
        LogUtils.d("DEBUG", "NcYetiStreamingUnreal setOnTouchEventListener Start");

        activity.runOnUiThread(new Runnable() { @Override public void run() {
            NcYetiStreaming.setOnTouchEventListener(new OnTouchEventListener() {
                @Override
                public void onTouchEvent(int type, float x, float y) { nativeTouchEvent(type, x, y); }
            });
        }});
    }

    /**
     * 스트리밍 서비스를 시작한다.
     */
    public void startStreaming(final String callbackId, final Activity activity, final String params) {
        LogUtils.d("DEBUG", "NcYetiStreamingUnreal startStreaming Start with params : " + params);

        activity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                SdkParams sdkParams = new SdkParams(params);
                // Both values come from the "Params" object, e.g.
                // {"Params":{"width":1280,"height":720},"_ti":{...}}. getInt throws if either is
                // missing or non-numeric, and the catch below then skips startStreaming, so
                // callbackId never gets an answer.
                int inputWidth = sdkParams.getInt("width");
                int inputHeight = sdkParams.getInt("height");

                NcYetiStreaming.startStreaming(activity, inputWidth, inputHeight, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        // Sending callbackId back with the result lets the native side match this
                        // completion to the request that started it.
                        nativeCallback(callbackId, result.toJsonString());

                        LogUtils.d("DEBUG", "NcYetiStreamingUnreal startStreaming End");
                    }
                }, sdkParams.getMetaData());
            } catch (JSONException e) {
                LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            }
        }});
    }

    /**
     * 스트리밍 서비스를 종료한다.
     */
    public void stopStreaming(final String callbackId, final Activity activity, final String metaDataJSON) {
        LogUtils.d("DEBUG", "NcYetiStreamingUnreal stopStreamingService Start : Params : " + metaDataJSON);

        activity.runOnUiThread(new Runnable() { @Override public void run() {
            try {
                // Only the "_ti" part of this JSON is used; any "Params" content is ignored.
                SdkParams sdkParams = new SdkParams(metaDataJSON);

                NcYetiStreaming.stopStreaming(new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        nativeCallback(callbackId, result.toJsonString());
                        LogUtils.d("DEBUG", "NcYetiStreamingUnreal stopStreamingService End");
                    }
                }, sdkParams.getMetaData());
            } catch (JSONException e) {
                // On malformed JSON the service is not asked to stop and nativeCallback is not
                // called.
                LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            }
        }});
    }
}
