/*
 * Every public method here runs the same steps in a fixed order: it tags the metadata, wraps the
 * callback with that tagged metadata, validates, registers a provider callback under the
 * operation's id, and only then starts the bridge call. A failed check returns before anything is
 * registered or sent to GoogleBridge. The three operations differ only in the callback id, the
 * bridge method and whether a leaderboard id is required.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.external.GoogleBridge;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * A class of Public API for Google Play Games leaderboards. GoogleBridge runs each request and
 * reports it under its own callback id, which is registered here for the caller.
 */
public class NcGoogleLeaderboard {

    private static final String TAG = NcGoogleLeaderboard.class.getSimpleName();

    /**
     * Shows one leaderboard's screen; the answer comes when the user leaves it.
     */
    public static void showLeaderboard(Activity activity, String leaderboardId, NcCallback callback, MetaData metaData) {
        // The API name and domain are set before wrapping, so the wrapped callback is built from
        // metadata that already carries them.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showLeaderboard", NcDomain.NcGoogleLeaderboard_ShowLeaderboard);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        // Unlike activity, leaderboardId must be non-empty as well as non-null, so an empty string
        // is rejected here and never reaches the bridge.
        validate.addValidator(new NotEmptyValidator("leaderboardId", leaderboardId));
        if (validate.isValid() == false) return;

        // The callback is registered before the bridge is started, so a result the bridge reports
        // under this id finds a callback already in place.
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARD,
                new ProviderResultCallback(callback, metaData));
        GoogleBridge.get().showLeaderboard(activity, leaderboardId);
    }

    /**
     * Shows the screen of all the game's leaderboards; the answer comes when the user leaves it.
     */
    public static void showLeaderboards(Activity activity, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showLeaderboards", NcDomain.NcGoogleLeaderboard_ShowLeaderboards);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (validate.isValid() == false) return;

        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS,
                new ProviderResultCallback(callback, metaData));
        GoogleBridge.get().showLeaderboards(activity);
    }

    public static void submitScore(Activity activity, String leaderboardId, long score, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "submitScore", NcDomain.NcGoogleLeaderboard_SubmitScore);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        // score has no range check; it is only recorded through setLog, so any long, including
        // zero or a negative value, passes on to the bridge.
        validate.setLog("score=%d", score);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("leaderboardId", leaderboardId));
        if (validate.isValid() == false) return;

        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SUBMIT_SCORE,
                new ProviderResultCallback(callback, metaData));
        GoogleBridge.get().submitScore(activity, leaderboardId, score);
    }
}
