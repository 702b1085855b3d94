/*
 * A fragment with no layout of its own runs one Google Play Games operation, chosen by the integer
 * "extra_key_action" in its arguments, and reports the outcome through InternalCallbackHelper.
 * onCreate reads the action and calls one private method. That method builds an anonymous
 * GooglePlayGameManager whose onSuccess and onFailure forward results to the callback id for that
 * action, and then issues the request. onStart and onStop connect and disconnect that manager, and
 * onActivityResult hands every activity result to it. If the fragment is destroyed while
 * isFinished is still false, onDestroy reports a user cancel under the same callback id.
 */
package com.sybenex.android.mop.external;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;

public class GooglePlayGameFragment extends BaseNcFragment {

    private static final String TAG = GooglePlayGameFragment.class.getSimpleName();

    /**
     * Action codes read from "extra_key_action". Each one picks the request made in onCreate and
     * the cancel callback id used in onDestroy. Any other value, including 0 when the key is
     * absent, requests nothing and reports nothing.
     */
    public static final int ACTION_LOGIN = 1;
    public static final int ACTION_LOGOUT = 2;
    public static final int ACTION_CHECK_LOGIN = 3;
    public static final int ACTION_GET_AUTH_CODE = 4;
    public static final int ACTION_SHOW_ACHIEVEMENTS = 5;
    public static final int ACTION_SHOW_LEADERBOARD = 6;
    public static final int ACTION_SHOW_LEADERBOARDS = 7;

    /**
     * Set once in onCreate and read again in onDestroy, so both sides of the fragment's life agree
     * on which callback id is in play.
     */
    private int mAction;

    /**
     * Assigned only by the action method that onCreate runs. onStart, onStop and onActivityResult
     * dereference it, so they depend on onCreate having matched one of the seven actions.
     */
    private GooglePlayGameManager mGooglePlayGameManager;

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result delivered to this fragment goes to the manager whatever its request code;
        // any filtering by code happens inside the manager.
        mGooglePlayGameManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present, because getInt is called on the bundle directly. A missing
        // key yields 0 and falls to the default branch.
        final Bundle args = getArguments();

        mAction = args.getInt("extra_key_action");

        switch (mAction) {
            case ACTION_CHECK_LOGIN:
                // Window stays null when the fragment is not attached to an activity, which skips
                // the flag change below.
                Window window = null;
                final Activity activity = getActivity();
                if (activity != null) {
                    window = activity.getWindow();
                }

                if (NcEnvironment.get().isImmersiveModeEnabled() && window != null) {
                    // setFlags(value, mask) changes only the masked bits. Here FLAG_NOT_FOCUSABLE
                    // is set and FLAG_LAYOUT_IN_SCREEN is cleared, because it is in the mask but
                    // not in the value. The change applies to the host activity's whole window,
                    // and only for the login check with immersive mode on.
                    window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }

                checkLogin();
                break;
            case ACTION_LOGIN:
                // The web client id is passed on unchecked, so a missing "extra_key_web_client_id"
                // reaches setWebClientId as null.
                login(args.getString("extra_key_web_client_id"));
                break;
            case ACTION_LOGOUT:
                logout();
                break;
            case ACTION_GET_AUTH_CODE:
                getAuthCode(args.getString("extra_key_web_client_id"));
                break;
            case ACTION_SHOW_ACHIEVEMENTS:
                showAchievements();
                break;
            case ACTION_SHOW_LEADERBOARD:
                showLeaderboard(args.getString("extra_leaderboard_id"));
                break;
            case ACTION_SHOW_LEADERBOARDS:
                showLeaderboards();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When isFinished is already set, the outcome counts as delivered and no cancel is sent.
        // Otherwise the fragment went away before a result arrived, and the caller still gets an
        // answer.
        if (isFinished) {
            return;
        }

        final InternalCallbackHelper.CallbackId callbackId;
        switch (mAction) {
            case ACTION_CHECK_LOGIN:
                callbackId = InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_LOGIN_CHECK;
                break;
            case ACTION_LOGIN:
                // Login cancels use GOOGLE_LOGIN, the same id that login's success and failure
                // responses use. The listener therefore has to tell a cancel from a result by the
                // call made, not by the id.
                callbackId = InternalCallbackHelper.CallbackId.GOOGLE_LOGIN;
                break;
            case ACTION_LOGOUT:
                callbackId = InternalCallbackHelper.CallbackId.GOOGLE_LOGOUT;
                break;
            case ACTION_GET_AUTH_CODE:
                callbackId = InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_GET_TOKEN;
                break;
            case ACTION_SHOW_ACHIEVEMENTS:
                callbackId = InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS;
                break;
            case ACTION_SHOW_LEADERBOARD:
                callbackId = InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARD;
                break;
            case ACTION_SHOW_LEADERBOARDS:
                callbackId = InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS;
                break;
            default:
                // An unknown action requested nothing, so there is nothing to cancel.
                return;
        }

        InternalCallbackHelper.executeUserCanceled(callbackId);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The manager already received request() in onCreate, before this first connect.
        // Connection is tied to the started period and undone in onStop.
        mGooglePlayGameManager.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        mGooglePlayGameManager.disconnect();
    }

    private void checkLogin() {
        // Each handler reports to the login-check listener and then finishes. Success passes
        // (true, isLoggedIn); failure passes (false, errorCode, errorDescription).
        mGooglePlayGameManager = new GooglePlayGameManager(getActivity()) {

            @Override
            public void onFailure(final int errorCode, final String errorDescription) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_LOGIN_CHECK,
                        false,
                        errorCode,
                        errorDescription);

                GooglePlayGameFragment.this.finish();
            }

            @Override
            public void onSuccess(final Response response) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_LOGIN_CHECK, true, response.isLoggedIn());

                GooglePlayGameFragment.this.finish();
            }

        };

        mGooglePlayGameManager.request(GooglePlayGameManager.REQUEST_TYPE_CHECK_LOGIN);
    }

    private void login(final String webClientId) {
        mGooglePlayGameManager = new GooglePlayGameManager(getActivity()) {

            // Login does not finish on its own. It shows progress, registers a GOOGLE_LOGIN_FINISH
            // callback, then fires GOOGLE_LOGIN with args such as (true, token) or (false, code,
            // description). The fragment stays open until the GOOGLE_LOGIN listener fires
            // GOOGLE_LOGIN_FINISH, which dismisses progress and finishes. Registering first means
            // a listener that fires GOOGLE_LOGIN_FINISH during its own call still finds the
            // callback.
            private void response(final Object... args) {
                GooglePlayGameFragment.this.showProgress(false, false);
                InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH, new InternalCallback() {

                    @Override
                    public Object callback(final Object... args) {
                        GooglePlayGameFragment.this.dismissProgress();
                        GooglePlayGameFragment.this.finish();
                        return null;
                    }
                });

                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN, args);
            }

            @Override
            public void onFailure(final int errorCode, final String errorDescription) {
                response(false, errorCode, errorDescription);

            }

            @Override
            public void onSuccess(final Response response) {
                response(true, response.getToken());
            }

        }.setWebClientId(webClientId);

        // The request goes to the manager returned by setWebClientId, which is the instance stored
        // in the field.
        mGooglePlayGameManager.request(GooglePlayGameManager.REQUEST_TYPE_LOGIN);
    }

    private void logout() {
        // Logout success reports just true, with no payload; failure carries the code and
        // description.
        mGooglePlayGameManager = new GooglePlayGameManager(getActivity()) {

            @Override
            public void onFailure(final int errorCode, final String errorDescription) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_LOGOUT,
                        false,
                        errorCode,
                        errorDescription);

                GooglePlayGameFragment.this.finish();
            }

            @Override
            public void onSuccess(final Response response) {
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGOUT, true);

                GooglePlayGameFragment.this.finish();
            }

        };

        mGooglePlayGameManager.request(GooglePlayGameManager.REQUEST_TYPE_LOGOUT);
    }

    private void getAuthCode(final String webClientId) {
        // This takes the same web client id as login, but it reports the token and finishes at
        // once, with no progress display or second callback.
        mGooglePlayGameManager = new GooglePlayGameManager(getActivity()) {

            @Override
            public void onFailure(final int errorCode, final String errorDescription) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_GET_TOKEN,
                        false,
                        errorCode,
                        errorDescription);

                GooglePlayGameFragment.this.finish();
            }

            @Override
            public void onSuccess(final Response response) {
                // response.getToken() supplies the payload here, as it does for login success.
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_GET_TOKEN, true, response.getToken());

                GooglePlayGameFragment.this.finish();
            }

        }.setWebClientId(webClientId);

        mGooglePlayGameManager.request(GooglePlayGameManager.REQUEST_TYPE_GET_TOKEN);
    }

    private void showAchievements() {
        // Achievements, single leaderboard and all leaderboards share one pattern. Success reports
        // only true, failure reports (false, code, description), and both finish.
        mGooglePlayGameManager = new GooglePlayGameManager(getActivity()) {

            @Override
            public void onFailure(final int errorCode, final String errorDescription) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS,
                        false,
                        errorCode,
                        errorDescription);

                GooglePlayGameFragment.this.finish();
            }

            @Override
            public void onSuccess(final Response response) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS, true);

                GooglePlayGameFragment.this.finish();
            }

        };

        mGooglePlayGameManager.request(GooglePlayGameManager.REQUEST_TYPE_SHOW_ACHIEVEMENTS);
    }

    private void showLeaderboard(final String leaderboardId) {
        mGooglePlayGameManager = new GooglePlayGameManager(getActivity()) {

            @Override
            public void onFailure(final int errorCode, final String errorDescription) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARD,
                        false,
                        errorCode,
                        errorDescription);

                GooglePlayGameFragment.this.finish();
            }

            @Override
            public void onSuccess(final Response response) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARD, true);

                GooglePlayGameFragment.this.finish();
            }

        }.setLeaderboardId(leaderboardId);

        mGooglePlayGameManager.request(GooglePlayGameManager.REQUEST_TYPE_SHOW_LEADERBOARD);
    }

    private void showLeaderboards() {
        mGooglePlayGameManager = new GooglePlayGameManager(getActivity()) {

            @Override
            public void onFailure(final int errorCode, final String errorDescription) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS,
                        false,
                        errorCode,
                        errorDescription);

                GooglePlayGameFragment.this.finish();
            }

            @Override
            public void onSuccess(final Response response) {
                InternalCallbackHelper.get().executeCallback(
                        InternalCallbackHelper.CallbackId.GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS, true);

                GooglePlayGameFragment.this.finish();
            }

        };

        // As with every action, the request is made during onCreate, before onStart calls
        // connect().
        mGooglePlayGameManager.request(GooglePlayGameManager.REQUEST_TYPE_SHOW_LEADERBOARDS);
    }

}
