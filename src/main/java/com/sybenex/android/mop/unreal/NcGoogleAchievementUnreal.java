/*
 * Bridges Google Play Games achievement calls from native code: incrementing an achievement by a
 * number of steps, showing the achievements screen and unlocking one achievement. Each method runs
 * its work on the UI thread and reads its arguments from the JSON string through SdkParams. It
 * then calls NcGoogleAchievement with the Activity, the metadata and an NcCallback that sends the
 * serialized NcResult to nativeCallback under the caller's id. JSON errors are logged and leave
 * that id without a reply.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcGoogleAchievement;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcGoogleAchievementUnreal {
    private static final String TAG = "NcGoogleAchievementUnreal";

    private static native void nativeCallback(String callbackId, String result);

    /**
     * achievementId and steps are both read before the call. A JSONException from either read
     * means NcGoogleAchievement is never invoked.
     */
    public void increaseStep(final String callbackId,
                             final Activity activity,
                             final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);
                    String achievementId = params.getString("achievementId");
                    // steps is forwarded as read, with no range check here, so zero or negative
                    // values reach NcGoogleAchievement unchanged.
                    int steps = params.getInt("steps");

                    NcGoogleAchievement.increaseStep(
                            activity,
                            achievementId,
                            steps,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes only the metadata from the parameters. The Activity is passed along to
     * NcGoogleAchievement.showAchievements.
     */
    public void showAchievements(final String callbackId,
                                 final Activity activity,
                                 final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    NcGoogleAchievement.showAchievements(activity,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike increaseStep, this reads only achievementId. A steps key in the same JSON is ignored
     * here.
     */
    public void unlockAchievement(final String callbackId,
                                  final Activity activity,
                                  final String jsonParamsString) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkParams params = new SdkParams(jsonParamsString);

                    String achievementId = params.getString("achievementId");

                    NcGoogleAchievement.unlockAchievement(activity,
                            achievementId,
                            new NcCallback() {
                                @Override
                                public void onCompleted(NcResult ncResult) {
                                    nativeCallback(callbackId, ncResult.toJsonString());
                                }
                            },
                            params.getMetaData());
                } catch (JSONException e) {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }
}
