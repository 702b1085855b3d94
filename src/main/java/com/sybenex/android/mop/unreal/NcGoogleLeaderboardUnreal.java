/*
 * Exposes three leaderboard operations to native code: showing one leaderboard, showing all
 * leaderboards, and submitting a score. Each entry point takes a callbackId, an Activity and a
 * JSON parameter string, and moves to the activity's UI thread before doing any work. There it
 * parses the string into SdkParams, reads the fields that operation needs, and calls the matching
 * static NcGoogleLeaderboard method, passing the parsed metadata as the last argument. When that
 * call completes, the NcResult is serialized with toJsonString and handed to nativeCallback along
 * with the original callbackId, so native code can pair the reply with its request. A
 * JSONException during parsing is only logged, and no reply is sent for that callbackId.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcGoogleLeaderboard;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcGoogleLeaderboardUnreal {
    private static final String TAG = "NcGoogleLeaderboardUnreal";

    /**
     * Implemented in native code. It receives the caller's callbackId and the JSON form of an
     * NcResult, and every method in this class sends its reply through it.
     */
    private static native void nativeCallback(final String callbackId, final String resultString);

    public void showLeaderboard(final String callbackId, final Activity activity, final String jsonParamsString) {
        // runOnUiThread runs the task at once when the caller is already on the UI thread and
        // otherwise queues it, so this method can return before the leaderboard call starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);

                    String leaderboardId = sdkParams.getString("leaderboardId");

                    // leaderboardId is read before the call, so a failed lookup means
                    // showLeaderboard is never invoked.
                    NcGoogleLeaderboard.showLeaderboard(activity, leaderboardId, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    public void showLeaderboards(final String callbackId, final Activity activity, final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);

                    // No field is read here. The parameter string only supplies the metadata
                    // argument.
                    NcGoogleLeaderboard.showLeaderboards(activity, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    public void submitScore(final String callbackId, final Activity activity, final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);

                    String leaderboardId = sdkParams.getString("leaderboardId");
                    // score is read as a long after leaderboardId. If either lookup throws, the
                    // submit is skipped and nothing reaches nativeCallback.
                    long score = sdkParams.getLong("score");

                    NcGoogleLeaderboard.submitScore(activity, leaderboardId, score, new NcCallback() {
                        @Override
                        public void onCompleted(NcResult mopResult) {
                            nativeCallback(callbackId, mopResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
