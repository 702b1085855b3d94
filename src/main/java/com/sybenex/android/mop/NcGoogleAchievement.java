/*
 * Each call tags MetaData, wraps the callback for the API log and validates its arguments. It then
 * registers a ProviderResultCallback under the operation's fixed id in InternalCallbackHelper, and
 * only then calls GoogleBridge. The register-then-call order means the callback is already
 * registered when GoogleBridge starts the request.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.external.GoogleBridge;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * A class of Public API for Google Play Games achievements. GoogleBridge runs each request and
 * reports it under its own callback id, which is registered here for the caller.
 */
public class NcGoogleAchievement {

    /**
     * The class's simple name, used as the logging tag in setApiInfo.
     */
    private static final String TAG = NcGoogleAchievement.class.getSimpleName();

    /**
     * step is only logged, not range-checked, so zero or a negative step passes validation and
     * reaches GoogleBridge.
     */
    public static void increaseStep(Activity activity, String achievementId, int step, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "increaseStep", NcDomain.NcGoogleAchievement_IncreaseStep);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        // The format is %d because step is an int.
        validate.setLog("step=%d", step);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("achievementId", achievementId));
        if (validate.isValid() == false) return;

        // Registered under GOOGLE_PLAY_GAME_INCREASE_STEP, the id GoogleBridge reports this
        // request under.
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_INCREASE_STEP,
                new ProviderResultCallback(callback, metaData));
        GoogleBridge.get().increaseStep(activity, achievementId, step);
    }

    /**
     * Same steps as increaseStep but without a step count, under its own callback id.
     */
    public static void unlockAchievement(Activity activity, String achievementId, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "unlockAchievement", NcDomain.NcGoogleAchievement_UnlockAchievement);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("achievementId", achievementId));
        if (validate.isValid() == false) return;

        // Registered before GoogleBridge.unlockAchievement is called, as in increaseStep.
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_UNLOCK_ACHIEVEMENT,
                new ProviderResultCallback(callback, metaData));
        GoogleBridge.get().unlockAchievement(activity, achievementId);
    }

    /**
     * Shows Google Play Games' achievements screen; the answer comes when the user leaves it.
     */
    public static void showAchievements(Activity activity, NcCallback callback, MetaData metaData) {
        // Needs only the activity, since the screen lists all achievements.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showAchievements", NcDomain.NcGoogleAchievement_ShowAchievements);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (validate.isValid() == false) return;

        // The callback waits under GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS until the user leaves the
        // screen.
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS,
                new ProviderResultCallback(callback, metaData));
        GoogleBridge.get().showAchievements(activity);
    }
}
