/*
 * Entry point for Google sign-in, Google Play Games login and Play Games features, kept as a
 * lazily created singleton. Most methods pack a Bundle with an action code, the caller's extras
 * and sometimes the read permission list, then launch GoogleSignInFragment, GooglePlayGameFragment
 * or GoogleFragment through Utils.startNcActivity. Score submission and achievement updates skip
 * the fragment and run GooglePlayGameManager directly, forwarding its success or failure to
 * InternalCallbackHelper. The read permission list starts as "email" alone and is shared by every
 * later launch that includes permissions.
 */
package com.sybenex.android.mop.external;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class GoogleBridge extends BaseProviderBridge {

    private static final String TAG = GoogleBridge.class.getName();

    /**
     * volatile makes the double-checked locking in get() publish a fully constructed instance to
     * other threads.
     */
    private static volatile GoogleBridge instance;

    /**
     * The first check avoids locking once the instance exists. The second, inside the lock, stops
     * two threads that both saw null from creating two instances.
     */
    public static GoogleBridge get() {
        if (instance == null) {
            synchronized (GoogleBridge.class) {
                if (instance == null) {
                    instance = new GoogleBridge();
                }
            }
        }
        return instance;
    }

    public static final String EXTRA_KEY_PERMISSIONS = "extra_key_permissions";
    public static final String EXTRA_KEY_WEB_CLIENT_ID = "extra_key_web_client_id";
    public static final String EXTRA_KEY_ACTION = "extra_key_action";

    /**
     * Values for the type argument of loginGooglePlayGameOrSignIn.
     */
    public static final int LOGIN_TYPE_GOOGLE_PLAY_GAME_CONNECT = 1;
    public static final int LOGIN_TYPE_GOOGLE_SIGN_IN = 2;

    private static final String GOOGLE_PACKAGE = "com.google.android.gms";
    private static final String GOOGLE_DOMAIN = "google.com";

    private static final String GOOGLE_PERMISSION_EMAIL = "email";
    /**
     * Permissions added to the sign-in, Google logout and ID token launches. Changed only through
     * setReadPermissions.
     */
    private ArrayList<String> mReadPermissions;

    // for GooglePlayGame
    public static final String EXTRA_KEY_LEADERBOARD_ID = "extra_leaderboard_id";
    public static final String EXTRA_KEY_LEADERBOARD_SCORE = "extra_leaderboard_score";
    public static final String EXTRA_KEY_ACHIEVEMENT_ID = "extra_achievement_id";
    public static final String EXTRA_KEY_ACHIEVEMENT_STEP = "extra_leaderboard_step";

    /**
     * Runs once, through get(), so the list starts holding just "email".
     */
    private GoogleBridge() {
        if (mReadPermissions == null) {
            mReadPermissions = new ArrayList<>();
        }
        mReadPermissions.add(GOOGLE_PERMISSION_EMAIL);
    }

    /**
     * Starts the older GoogleFragment login. The action is put first and the caller's bundle
     * after, so a caller key equal to GoogleFragment.EXTRA_ACTION would replace it.
     */
    @Override
    public void login(Activity activity, Bundle bundle) {
        Bundle extras = new Bundle();
        extras.putInt(GoogleFragment.EXTRA_ACTION, GoogleFragment.ACTION_LOGIN);
        extras.putAll(bundle);

        Utils.startNcActivity(activity, GoogleFragment.class, extras);
    }

    /**
     * Here the caller's extras go in first and the permissions and action after, so those two win
     * over caller keys. For example, with type LOGIN_TYPE_GOOGLE_SIGN_IN the action is
     * GoogleSignInFragment.ACTION_LOGIN and GoogleSignInFragment is launched.
     */
    public void loginGooglePlayGameOrSignIn(Activity activity, Bundle bundle, int type) {
        Bundle extras = new Bundle();
        extras.putAll(bundle);
        extras.putStringArrayList(EXTRA_KEY_PERMISSIONS, mReadPermissions);

        Class clazz;
        switch (type) {
            case LOGIN_TYPE_GOOGLE_PLAY_GAME_CONNECT:
                extras.putInt(EXTRA_KEY_ACTION, GooglePlayGameFragment.ACTION_LOGIN);
                clazz = GooglePlayGameFragment.class;
                break;
            case LOGIN_TYPE_GOOGLE_SIGN_IN:
                extras.putInt(EXTRA_KEY_ACTION, GoogleSignInFragment.ACTION_LOGIN);
                clazz = GoogleSignInFragment.class;
                break;

            // An unknown type returns without launching anything or sending any callback.
            default:
                return;

        }
        Utils.startNcActivity(activity, clazz, extras);
    }

    /**
     * Play Games logout needs no caller extras, only the action code.
     */
    public void logoutGooglePlayGame(Activity activity) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_KEY_ACTION, GooglePlayGameFragment.ACTION_LOGOUT);
        Utils.startNcActivity(activity, GooglePlayGameFragment.class, extras);
    }

    public void logoutGoogle(Activity activity) {
        Bundle extras = new Bundle();
        extras.putStringArrayList(EXTRA_KEY_PERMISSIONS, mReadPermissions);
        extras.putInt(EXTRA_KEY_ACTION, GoogleSignInFragment.ACTION_LOGOUT);
        Utils.startNcActivity(activity, GoogleSignInFragment.class, extras);
    }

    /**
     * Requests an ID token through GoogleSignInFragment with the current permissions. The caller's
     * extras are copied in first, so the permissions and action put after them take precedence.
     */
    public void getGoogleIdToken(Activity activity, Bundle bundle) {
        Bundle extras = new Bundle();
        extras.putAll(bundle);
        extras.putStringArrayList(EXTRA_KEY_PERMISSIONS, mReadPermissions);
        extras.putInt(EXTRA_KEY_ACTION, GoogleSignInFragment.ACTION_GET_ID_TOKEN);
        Utils.startNcActivity(activity, GoogleSignInFragment.class, extras);
    }

    public void getGooglePlayGameAuthCode(Activity activity, Bundle bundle) {
        Bundle extras = new Bundle();
        extras.putAll(bundle);
        extras.putInt(EXTRA_KEY_ACTION, GooglePlayGameFragment.ACTION_GET_AUTH_CODE);
        Utils.startNcActivity(activity, GooglePlayGameFragment.class, extras);
    }

    public void getGooglePlayGameLoginState(Activity activity) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_KEY_ACTION, GooglePlayGameFragment.ACTION_CHECK_LOGIN);
        Utils.startNcActivity(activity, GooglePlayGameFragment.class, extras);
    }

    /**
     * Runs without a fragment. An anonymous GooglePlayGameManager sends true to
     * GOOGLE_PLAY_GAME_SUBMIT_SCORE on success, or false with the error code and message on
     * failure. The setters fill in the leaderboard and score before request runs the submit
     * operation.
     */
    public void submitScore(Activity activity, String leaderboardId, long score) {
        new GooglePlayGameManager(activity) {
            @Override
            public void onSuccess(GooglePlayGameManager.Response response) {
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SUBMIT_SCORE, true);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SUBMIT_SCORE,
                        false, errorCode, message);
            }
        }.setLeaderboardId(leaderboardId)
                .setScore(score)
                .request(GooglePlayGameManager.REQUEST_TYPE_SUBMIT_SCORE);
    }

    public void showLeaderboards(Activity activity) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_KEY_ACTION, GooglePlayGameFragment.ACTION_SHOW_LEADERBOARDS);
        Utils.startNcActivity(activity, GooglePlayGameFragment.class, extras);
    }

    public void showLeaderboard(Activity activity, String leaderboardId) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_KEY_ACTION, GooglePlayGameFragment.ACTION_SHOW_LEADERBOARD);
        extras.putString(EXTRA_KEY_LEADERBOARD_ID, leaderboardId);
        Utils.startNcActivity(activity, GooglePlayGameFragment.class, extras);
    }

    /**
     * Same pattern as submitScore, reporting to GOOGLE_PLAY_GAME_INCREASE_STEP. The step is passed
     * through as given.
     */
    public void increaseStep(Activity activity, String achievementId, int step) {
        new GooglePlayGameManager(activity) {
            @Override
            public void onSuccess(GooglePlayGameManager.Response response) {
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_INCREASE_STEP, true);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_INCREASE_STEP,
                        false, errorCode, message);
            }
        }.setAchievementId(achievementId)
                .setStep(step)
                .request(GooglePlayGameManager.REQUEST_TYPE_INCREASE_STEP);
    }

    /**
     * Unlocking needs only the achievement id, so no step is set.
     */
    public void unlockAchievement(Activity activity, String achievementId) {
        new GooglePlayGameManager(activity) {
            @Override
            public void onSuccess(GooglePlayGameManager.Response response) {
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_UNLOCK_ACHIEVEMENT, true);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_UNLOCK_ACHIEVEMENT,
                        false, errorCode, message);
            }
        }.setAchievementId(achievementId)
                .request(GooglePlayGameManager.REQUEST_TYPE_UNLOCK_ACHIEVEMENT);
    }

    public void showAchievements(Activity activity) {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_KEY_ACTION, GooglePlayGameFragment.ACTION_SHOW_ACHIEVEMENTS);
        Utils.startNcActivity(activity, GooglePlayGameFragment.class, extras);
    }


    /**
     * Logout only clears cookies for the google.com domain through the base bridge. No fragment is
     * launched and no callback is sent.
     */
    @Override
    public void logout() {
        clearCookies(GOOGLE_DOMAIN);
    }

    /**
     * GoogleAuthUtil.clearToken blocks, so it runs on a background thread. THREAD_POOL_EXECUTOR
     * lets it run in parallel instead of queuing behind other AsyncTasks on the serial executor.
     * Failures are only logged, and the caller gets no result.
     */
    public void clearToken(final Context context, final String token) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    GoogleAuthUtil.clearToken(context, token);
                } catch (Exception e) {
                    LogUtils.w(TAG, "Exception : ", e);
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Set Permission.
     * Default : email
     *
     * @param permissions permission array
     */
    public void setReadPermissions(String[] permissions) {
        // Replaces rather than appends. For example, passing {"email", "profile"} leaves exactly
        // those two, and passing null leaves the list empty without restoring the "email" default.
        mReadPermissions.clear();
        if (permissions != null) {
            mReadPermissions.addAll(Arrays.asList(permissions));
        }
    }

    /**
     * Reports the google_play_services_version integer resource as a string, or "-" if reading it
     * throws.
     */
    public String getSdkVersion() {
        String version;
        try {
            version = String.valueOf(ResourceUtils.getInteger(NcPlatformSdk.getApplicationContext(), "google_play_services_version"));
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
            version = "-";
        }

        return version;
    }
}
