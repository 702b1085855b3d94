/*
 * Deprecated screen that drives a GooglePlayManager for login, achievements and leaderboards,
 * picking one action from EXTRA_ACTION in its arguments. onCreate builds the manager from the
 * isGooglePlay flag and web client id, then issues the request. onStart and onStop connect and
 * disconnect the manager, and onActivityResult hands every result to it. Login success or failure
 * is sent to GOOGLE_LOGIN after a FINISH handler is registered that dismisses progress and
 * finishes the fragment.
 */
package com.sybenex.android.mop.external;

import android.content.Intent;
import android.os.Bundle;

import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;

/**
 * This class is used for Google Play Game.
 *
 * @deprecated Google Sign in & Google Play Game should be used other Fragments
 * @see GoogleSignInFragment
 * @see GooglePlayGameFragment
 */
@Deprecated
public class GoogleFragment extends BaseNcFragment {

    private static final String TAG = GoogleFragment.class.getSimpleName();

    public static final int ACTION_LOGIN = 10000;
    public static final int ACTION_SHOW_ACHIEVEMENTS = 10001;
    public static final int ACTION_SHOW_LEADERBOARD = 10002;
    public static final int ACTION_SHOW_ALL_LEADERBOARDS = 10003;

    public static final String EXTRA_ACTION = "extra_action";
    public static final String EXTRA_KEY_IS_GOOGLE_PLAY = "extra_key_is_google_play";
    public static final String EXTRA_KEY_WEB_CLIENT_ID = "extra_key_web_client_id";
    public static final String EXTRA_KEY_LEADERBOARD_ID = "extra_leaderboard_id";

    private int mAction;

    /**
     * Only used by ACTION_SHOW_LEADERBOARD, and null when the arguments carry no id.
     */
    private String mLeaderboradId;

    private GooglePlayManager mGooglePlayManager;

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    /**
     * Every result is forwarded to the manager regardless of action or request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        mGooglePlayManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        mAction = bundle.getInt(EXTRA_ACTION);
        // isGooglePlay defaults to false when the key is absent.
        boolean isGooglePlay = bundle.getBoolean(EXTRA_KEY_IS_GOOGLE_PLAY, false);
        String webClientId = bundle.getString(EXTRA_KEY_WEB_CLIENT_ID);
        mLeaderboradId = bundle.getString(EXTRA_KEY_LEADERBOARD_ID);

        // Login outcomes become (true, token, email) or (false, errorCode, message). The type
        // argument is not passed on.
        mGooglePlayManager = new GooglePlayManager(getActivity(), isGooglePlay, webClientId) {
            @Override
            public void onSuccessLogin(int type, String token, String email) {
                response(true, token, email);
            }

            @Override
            public void onFailLogin(int type, int errorCode, String message) {
                response(false, errorCode, message);
            }

            // Progress is shown before the result is sent and dismissed by the GOOGLE_LOGIN_FINISH
            // handler. That handler is registered first, so it exists if the receiver fires it
            // during executeCallback.
            private void response(Object... args) {
                showProgress(false, false);

                InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN_FINISH, new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        dismissProgress();
                        finish();
                        return null;
                    }
                });

                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.GOOGLE_LOGIN, args);
            }
        };

        // Requests are issued here in onCreate, before onStart calls connect on the manager.
        switch (mAction) {
            case ACTION_LOGIN:
                login();
                break;

            case ACTION_SHOW_ACHIEVEMENTS:
                showAchievements();
                break;

            case ACTION_SHOW_LEADERBOARD:
                showLeaderboard();
                break;

            case ACTION_SHOW_ALL_LEADERBOARDS:
                showAllLeaderboards();
                break;

            default:
                break;
        }
    }

    /**
     * Connecting in onStart and disconnecting in onStop ties the manager's connection to the
     * fragment's started state.
     */
    @Override
    public void onStart() {
        super.onStart();

        mGooglePlayManager.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        mGooglePlayManager.disconnect();
    }

    private void login() {
        mGooglePlayManager.requestLogin();
    }

    private void showAchievements() {
        mGooglePlayManager.requestShowAchievements();
    }

    private void showLeaderboard() {
        mGooglePlayManager.requestShowLeaderboard(mLeaderboradId);
    }

    private void showAllLeaderboards() {
        mGooglePlayManager.requestShowAllLeaderboards();
    }

}
