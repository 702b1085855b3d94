/*
 * Runs one Facebook SDK operation chosen by the EXTRA_ACTION argument (read-permission login,
 * publish-permission login, a game request dialog or a link share dialog) and reports the outcome
 * through InternalCallbackHelper. onCreate initializes the SDK, creates the CallbackManager, then
 * starts the action. onActivityResult passes activity results back to that CallbackManager so the
 * registered SDK callback fires. Each callback's response helper registers a FINISH handler that
 * dismisses progress and finishes the fragment, then sends the result. onDestroy sends a
 * user-cancel if the fragment goes away while isFinished is still false.
 */
package com.sybenex.android.mop.external;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.List;

/**
 * This class shows popup of Facebook SDK.
 * Used API : LoginManager, ShareDialog, GameRequestDialog
 */
public class FacebookFragment extends BaseNcFragment {

    private static final String TAG = FacebookFragment.class.getSimpleName();

    /**
     * Action codes read from EXTRA_ACTION. Each one picks one branch in onCreate and a matching
     * callback id in onDestroy.
     */
    public static final int ACTION_LOGIN_WITH_READ_PERMISSIONS = 10000;
    public static final int ACTION_GAME_REQUESTS = 10001;
    public static final int ACTION_SHOW_SHARE_LINK = 10002;

    /**
     * Publish-permission login has its own code but reports through the same FACEBOOK_LOGIN
     * callback id as read-permission login.
     */
    public static final int ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS = 20000;

    public static final String EXTRA_ACTION = "extra_action";

    /**
     * Accepted values are "app_users" and "app_non_users". Any other value, or none, leaves the
     * game request without a filter.
     */
    public static final String EXTRA_USER_FILTER = "request_filter";

    public static final String EXTRA_SHARE_CONTENT_URL = "content_url";
    /**
     * Holds a serialized ShareDialog.Mode that onCreate casts back and passes to the share dialog.
     */
    public static final String EXTRA_SHARE_DIALOG_MODE = "share_dialog_node";

    /**
     * Set in onCreate from the arguments and read again in onDestroy to choose which callback id
     * gets the cancel.
     */
    private int mAction;

    /**
     * Created in onCreate and shared by every SDK callback this fragment registers. Results only
     * reach those callbacks through onActivityResult below.
     */
    private CallbackManager mCallbackManager;

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    /**
     * Passes the activity result to the SDK so the login, share or game request callback
     * registered on mCallbackManager fires. For any other action code the result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The action is read from the arguments again rather than from mAction, and both come from
        // the same EXTRA_ACTION key.
        int action = getArguments().getInt(EXTRA_ACTION);
        switch (action) {
            case ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS:
            case ACTION_LOGIN_WITH_READ_PERMISSIONS:
            case ACTION_GAME_REQUESTS:
            case ACTION_SHOW_SHARE_LINK: {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized before CallbackManager.Factory.create and before any dialog or
        // LoginManager is built in the branches below.
        FacebookSdk.sdkInitialize(NcPlatformSdk.getApplicationContext());

        mCallbackManager = CallbackManager.Factory.create();

        Bundle bundle = getArguments();
        mAction = bundle.getInt(EXTRA_ACTION);
        switch (mAction) {
            case ACTION_LOGIN_WITH_READ_PERMISSIONS: {
                logInWithReadPermissions();
                break;
            }
            case ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS: {
                logInWithPublishPermissions();
                break;
            }

            case ACTION_GAME_REQUESTS: {
                String userFilter = bundle.getString(EXTRA_USER_FILTER);
                GameRequestContent.Filters usersFilter = null;
                // Maps the filter string to an SDK filter. For example, "app_non_users" gives
                // APP_NON_USERS, while null or "friends" leaves usersFilter null so no filter is
                // set.
                if (TextUtils.equals(userFilter, "app_users")) {
                    usersFilter = GameRequestContent.Filters.APP_USERS;
                } else if (TextUtils.equals(userFilter, "app_non_users")) {
                    usersFilter = GameRequestContent.Filters.APP_NON_USERS;
                }
                gameRequests(usersFilter);
                break;
            }

            case ACTION_SHOW_SHARE_LINK: {
                String contentUrl = bundle.getString(EXTRA_SHARE_CONTENT_URL);
                // getSerializable returns an Object, so the mode is cast back to ShareDialog.Mode.
                // A missing value gives null.
                Object obj = bundle.getSerializable(EXTRA_SHARE_DIALOG_MODE);
                ShareDialog.Mode mode = (ShareDialog.Mode) obj;
                showShareLink(contentUrl, mode);
                break;
            }

            // An unknown action starts nothing, and onDestroy then sends no cancel either, since
            // its switch has no matching case.
            default:
                break;
        }
    }

    /**
     * Gives the caller an answer when the fragment is destroyed without one. If isFinished is
     * still false, the callback id for the current action receives a user-cancel; if isFinished is
     * set, nothing is sent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isFinished) return;

        switch (mAction) {
            case ACTION_LOGIN_WITH_PUBLISH_PERMISSIONS:
                InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN);
                break;

            case ACTION_LOGIN_WITH_READ_PERMISSIONS:
                InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN);
                break;

            case ACTION_GAME_REQUESTS:
                InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.FACEBOOK_GAME_REQUESTS);
                break;

            case ACTION_SHOW_SHARE_LINK:
                InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK);
                break;

            default:
                break;
        }
    }

    /**
     * Shows the game request dialog with an optional recipient filter. Success sends (true,
     * requestId, recipients) to FACEBOOK_GAME_REQUESTS. Cancel sends (false, USER_CANCELED code),
     * and an error sends (false, FACEBOOK_GAME_REQUESTS_FAIL code, message).
     */
    private void gameRequests(final GameRequestContent.Filters usersFilter) {
        FacebookSdk.sdkInitialize(NcPlatformSdk.getApplicationContext());

        GameRequestDialog dlgRequest = new GameRequestDialog(getActivity());
        dlgRequest.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                String requestId = result.getRequestId();
                List<String> requestRecipients = result.getRequestRecipients();
                response(true, requestId, requestRecipients);
            }

            @Override
            public void onCancel() {
                response(false, NcError.Error.USER_CANCELED.getErrorCode());
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "error : " + e);

                // The numeric SDK error code is pulled out of the exception message text.
                // parseErrorCode returns -1 when none is found, which never matches the check
                // below.
                int errorCode = parseErrorCode(e);
                // Only these two parsed codes clear the stored token; other game request errors
                // keep it.
                if (190 == errorCode || 102 == errorCode) {
                    // AccessToken.getCurrentAccessToken() will return null after this method is called.
                    AccessToken.setCurrentAccessToken(null);
                }

                response(false, NcError.Error.FACEBOOK_GAME_REQUESTS_FAIL.getErrorCode(), e.getMessage());
            }

            // Shared by all three outcomes. The FINISH handler is registered before the result is
            // sent, so it is already in place if the receiver fires FACEBOOK_GAME_REQUESTS_FINISH
            // during executeCallback. That handler dismisses progress and finishes the fragment.
            private void response(Object... args) {
                InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_GAME_REQUESTS_FINISH, new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        dismissProgress();
                        finish();
                        return null;
                    }
                });
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_GAME_REQUESTS, args);
            }
        });

        // Title and message are both loaded by resource name through ResourceUtils from the
        // application context.
        GameRequestContent.Builder gameRequestBuilder = new GameRequestContent.Builder()
                .setTitle(
                        NcPlatformSdk.getApplicationContext()
                                .getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(), "ncmop_invite_title")))
                .setMessage(
                        NcPlatformSdk.getApplicationContext()
                                .getString(ResourceUtils.getStringResId(NcPlatformSdk.getApplicationContext(), "ncmop_invite_title")));

        // With no filter the builder is left at its default.
        if (usersFilter != null) {
            gameRequestBuilder.setFilters(usersFilter);
        }

        dlgRequest.show(gameRequestBuilder.build());
    }

    /**
     * Starts login with the read permissions held by FacebookBridge. The result arrives through
     * the callback registered in makeLoginManager.
     */
    private void logInWithReadPermissions() {
        LoginManager manager = makeLoginManager();
        manager.logInWithReadPermissions(getActivity(), FacebookBridge.get().getReadPermissions());
    }

    /**
     * Same flow as read login, but requests FacebookBridge's publish permissions.
     */
    private void logInWithPublishPermissions() {
        LoginManager manager = makeLoginManager();
        manager.logInWithPublishPermissions(getActivity(), FacebookBridge.get().getPublishPermissions());
    }

    /**
     * LoginManager is a shared singleton, so each call first registers this fragment's login
     * callback on it, with this fragment's CallbackManager, and then configures it. Success sends
     * (true, access token string, user id) to FACEBOOK_LOGIN. Cancel and error send false with an
     * error code, and an error also sends its message.
     */
    private LoginManager makeLoginManager() {
        LoginManager manager = LoginManager.getInstance();
        manager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                response(true, token.getToken(), token.getUserId());
            }

            @Override
            public void onCancel() {
                response(false, NcError.Error.USER_CANCELED.getErrorCode());
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "error : " + error);

                // AccessToken.getCurrentAccessToken() will return null after this method is called.
                AccessToken.setCurrentAccessToken(null);

                // A null exception is reported with an empty message instead of calling getMessage
                // on it.
                response(false, NcError.Error.FACEBOOK_LOGIN_FAIL.getErrorCode(), error == null ? "" : error.getMessage());
            }

            private void response(Object... args) {
                // Unlike the game request and share helpers, the login helper shows progress
                // before sending the result. The FINISH handler registered next dismisses it.
                showProgress(false, false);

                InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN_FINISH, new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        dismissProgress();
                        finish();
                        return null;
                    }
                });
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_LOGIN, args);
            }
        });

        DefaultAudience audience = DefaultAudience.FRIENDS;

        // NATIVE_WITH_FALLBACK tries the installed Facebook app first and falls back to the web
        // login dialog.
        LoginBehavior behavior = LoginBehavior.NATIVE_WITH_FALLBACK;

        manager.setDefaultAudience(audience)
                .setLoginBehavior(behavior);
        return manager;
    }

    /**
     * Extracts the integer between "facebookErrorCode:" and the next comma. For a message
     * containing "facebookErrorCode: 123, ...", the start index moves past the marker and the
     * comma ends the slice, so " 123" is trimmed and parsed to 123. An empty message, a missing
     * marker, a missing comma or a non-numeric slice each give -1.
     */
    private int parseErrorCode(FacebookException e) {
        String errorMessage = e.getMessage();
        if (TextUtils.isEmpty(errorMessage)) {
            return -1;
        }

        final String start = "facebookErrorCode:";
        final String end = ",";
        int startIndex = errorMessage.indexOf(start);
        if (startIndex == -1) {
            return -1;
        }

        startIndex += start.length();
        int endIndex = errorMessage.indexOf(end, startIndex);
        if (endIndex == -1) {
            return -1;
        }

        // A slice such as "abc" makes parseInt throw, which is logged and falls through to -1.
        try {
            return Integer.parseInt(errorMessage.substring(startIndex, endIndex).trim());
        } catch (Exception e1) {
            LogUtils.e(TAG, "parseErrorCode : " + e1.getMessage());
        }
        return -1;
    }

    /**
     * Shares contentUrl in the given dialog mode. Results go to FACEBOOK_SHOW_SHARE_LINK as (true,
     * postId), (false, USER_CANCELED code) or (false, FACEBOOK_SHARE_LINK_FAIL code, message),
     * with the same FINISH handshake as the other dialogs.
     */
    private void showShareLink(final String contentUrl, ShareDialog.Mode mode) {
        // Unlike the other paths, this one initializes the SDK with getContext() rather than the
        // application context.
        FacebookSdk.sdkInitialize(getContext());
        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                LogUtils.d(TAG, "showShareLink onSuccess PostId : %s", result.getPostId());
                response(true, result.getPostId());
            }

            @Override
            public void onCancel() {
                LogUtils.d(TAG, "showShareLink onCancel");
                response(false, NcError.Error.USER_CANCELED.getErrorCode());
            }

            @Override
            public void onError(FacebookException e) {
                LogUtils.e(TAG, "showShareLink onError FacebookException : %s", e.toString());
                response(false, NcError.Error.FACEBOOK_SHARE_LINK_FAIL.getErrorCode(), e.getMessage());
            }

            private void response(Object... args) {
                InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK_FINISH, new InternalCallback() {
                    @Override
                    public Object callback(Object... args) {
                        dismissProgress();
                        finish();
                        return null;
                    }
                });
                InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK, args);
            }
        });

        LogUtils.d(TAG, "showShareLink mode : %s", mode.toString());
        // canShow checks whether the SDK can present link content at all. If it cannot, the
        // failure is sent at once.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();

            shareDialog.show(content, mode);
        } else {
            // This branch reports and finishes directly, without registering the FINISH handler,
            // since no dialog was shown.
            InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.FACEBOOK_SHOW_SHARE_LINK,
                    false, NcError.Error.FACEBOOK_SHARE_LINK_FAIL.getErrorCode(), "Can not open ShareDialog.");
            finish();
        }
    }
}
