/*
 * Wraps a Google Play Games API client so that a caller picks one operation by request type and
 * gets the outcome through the abstract onSuccess and onFailure callbacks. request stores the
 * type, checks Play Services, then either runs the stored type at once or connects; onConnected
 * and onConnectionFailed later send control into doRequest, which hands the stored type to the
 * inner RequestProcessor. A login that fails with a resolvable error starts a resolution activity,
 * and the host activity must pass its onActivityResult here so the connection resumes and the
 * shown screens report back. The setters fill in ids, score, steps and web client id, which are
 * read only when the request runs, and each new request overwrites the stored type.
 */
package com.sybenex.android.mop.external;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.utils.LogUtils;

/**
 * Abstract so a subclass supplies onSuccess and onFailure; the instance itself is registered in
 * init as the client's connection and failure listener, so every connection outcome comes back
 * into this class.
 */
public abstract class GooglePlayGameManager
    implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    private static final String TAG = GooglePlayGameManager.class.getSimpleName();

    private Activity mActivity;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set while a resolution is pending, and also when a resolvable failure is routed to a
     * non-login type; cleared only in onActivityResult or when the resolution intent cannot be
     * sent, and while set both onConnectionFailed and login return early.
     */
    private boolean mResolvingError;
    private RequestProcessor mRequestProcessor;

    private String mAchievementId;
    private String mLeaderboardId;
    /**
     * Read only by submitScore, as set through setScore.
     */
    private long mScore;
    /**
     * Read only by increaseStep as the increment amount, as set through setStep.
     */
    private int mSteps;
    private String mWebClientId;
    /**
     * Set when a login needs resolution, so the first login run after reconnecting waits
     * PLAYER_INFO_UI_ANIMATION_PLAY_TIME before continuing; cleared after that wait.
     */
    private boolean mIsFirstTimeSignIn;

    /**
     * In milliseconds, as passed to Thread.sleep, so the wait is two seconds.
     */
    private static final int PLAYER_INFO_UI_ANIMATION_PLAY_TIME = 2000;
    /**
     * Activity request code for the resolution flow; it differs from the request type values 5, 8
     * and 9 that also serve as request codes, so onActivityResult can tell the flows apart.
     */
    private static final int REQUEST_RESOLVE_ERROR = 3001;
    private static final String SCOPE_EMAIL_READ = "https://www.googleapis.com/auth/userinfo.email";

    /**
     * Request types for request(); the screen types 5, 8 and 9 double as activity request codes in
     * onActivityResult.
     */
    public static final int REQUEST_TYPE_LOGIN = 1;
    public static final int REQUEST_TYPE_LOGOUT = 2;
    public static final int REQUEST_TYPE_CHECK_LOGIN = 3;
    public static final int REQUEST_TYPE_GET_TOKEN = 4;
    public static final int REQUEST_TYPE_SHOW_ACHIEVEMENTS = 5;
    public static final int REQUEST_TYPE_UNLOCK_ACHIEVEMENT = 6;
    public static final int REQUEST_TYPE_INCREASE_STEP = 7;
    public static final int REQUEST_TYPE_SHOW_LEADERBOARD = 8;
    public static final int REQUEST_TYPE_SHOW_LEADERBOARDS = 9;
    public static final int REQUEST_TYPE_SUBMIT_SCORE = 10;

    /**
     * Last type passed to request, read by doRequest and onConnectionFailed; a newer request
     * replaces one still waiting for a connection.
     */
    private int mRequestType;

    /**
     * Not callable from outside, so a subclass must pass an activity through the public
     * constructor.
     */
    private GooglePlayGameManager()
    {
    }

    /**
     * Builds the client through init but does not connect; connecting starts on the first request
     * or an explicit connect call.
     */
    public GooglePlayGameManager(Activity activity)
    {
        mActivity = activity;
        mRequestProcessor = new RequestProcessor();
        init();
    }

    private void doRequest()
    {
        LogUtils.d(TAG, "doRequest() : mIsFirstTimeSignIn=" + mIsFirstTimeSignIn);
        switch (mRequestType) {
        case REQUEST_TYPE_LOGIN:
            // After a login resolution the first connected login waits 2000 ms on a pool thread,
            // then clears the flag on the main thread in onPostExecute so later logins go straight
            // to login.
            if (mIsFirstTimeSignIn) {
                new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        try
                        {
                            Thread.sleep(PLAYER_INFO_UI_ANIMATION_PLAY_TIME);
                        }
                        catch (Exception e)
                        {

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        super.onPostExecute(result);
                        mIsFirstTimeSignIn = false;
                        mRequestProcessor.login();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mRequestProcessor.login();
            }
            break;
        case REQUEST_TYPE_LOGOUT:
            // RequestProcessor holds no fields of its own, so a fresh instance acts the same as
            // mRequestProcessor here.
            new RequestProcessor().logout();
            break;
        case REQUEST_TYPE_CHECK_LOGIN:
            mRequestProcessor.checkLogin();
            break;
        case REQUEST_TYPE_GET_TOKEN:
            mRequestProcessor.getToken();
            break;
        case REQUEST_TYPE_SHOW_ACHIEVEMENTS:
            mRequestProcessor.showAchievements();
            break;
        case REQUEST_TYPE_UNLOCK_ACHIEVEMENT:
            mRequestProcessor.unlockAchievement();
            break;
        case REQUEST_TYPE_INCREASE_STEP:
            mRequestProcessor.increaseStep();
            break;
        case REQUEST_TYPE_SHOW_LEADERBOARD:
            mRequestProcessor.showLeaderboard();
            break;
        case REQUEST_TYPE_SHOW_LEADERBOARDS:
            mRequestProcessor.showLeaderboards();
            break;
        case REQUEST_TYPE_SUBMIT_SCORE:
            mRequestProcessor.submitScore();
            break;
        default:
            break;
        }
    }

    /**
     * Fetches a server auth code for mWebClientId on a pool thread because await blocks; the
     * result travels as a two-slot array of success flag and code or error text, and onPostExecute
     * turns it into onSuccess with a token Response or onFailure with GOOGLE_LOGIN_FAIL.
     */
    private void getTokenInternal()
    {
        LogUtils.d(TAG, "getTokenInternal()");
        new AsyncTask<Void, Void, Object[]>()
        {
            @Override
            protected Object[] doInBackground(Void... params)
            {
                Object[] resultData = new Object[2];
                try
                {
                    Games.GetServerAuthCodeResult serverAuthCodeResult =
                            Games.getGamesServerAuthCode(mGoogleApiClient, mWebClientId).await();
                    if (serverAuthCodeResult.getStatus().isSuccess())
                    {
                        resultData[0] = true;
                        resultData[1] = serverAuthCodeResult.getCode();
                    }
                    else
                    {
                        resultData[0] = false;
                        resultData[1] = String.format("GetServerAuthCodeResult=%s",
                                serverAuthCodeResult.getStatus().toString());
                        LogUtils.w(TAG, (String) resultData[1]);
                    }
                }
                catch (Exception e)
                {
                    resultData[0] = false;
                    resultData[1] = String.format("GetServerAuthCodeResult=%s", e.toString());
                    LogUtils.e(TAG, (String) resultData[1]);
                }
                return resultData;
            }

            @Override
            protected void onPostExecute(Object[] result)
            {
                super.onPostExecute(result);
                // A successful status with a null or empty code still counts as failure, reported
                // with the error's own name as the message.
                if ((Boolean) result[0])
                {
                    String token = (String) result[1];
                    if (!TextUtils.isEmpty(token))
                    {
                        onSuccess(new Response(token));
                    }
                    else
                    {
                        onFailure(NcError.Error.GOOGLE_LOGIN_FAIL.getErrorCode(),
                                NcError.Error.GOOGLE_LOGIN_FAIL.toString());
                    }
                }
                else
                {
                    String message = (String) result[1];
                    onFailure(NcError.Error.GOOGLE_LOGIN_FAIL.getErrorCode(), message);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void init()
    {
        LogUtils.d(TAG, "init()");
        // Only the Games API and games scope are requested; the manager itself receives the
        // connect and failure callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
    }

    /**
     * Any status other than SUCCESS counts as unavailable; the status is logged but not passed to
     * the caller.
     */
    private boolean isGooglePlayServicesAvailable()
    {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (status != ConnectionResult.SUCCESS)
        {
            LogUtils.d(TAG, "Google Play Services not available (" + status + ")");
            return false;
        }
        return true;
    }

    public void connect()
    {
        LogUtils.d(TAG, "connect()");
        // Returns at once; the outcome arrives later through onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    public void disconnect()
    {
        LogUtils.d(TAG, "disconnect()");
        // Does nothing unless connected, so a client still connecting is left running.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            mGoogleApiClient.disconnect();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtils.d(TAG, "onActivityResult() : requestCode=" + requestCode + ", resultCode=" + resultCode);
        switch (requestCode) {
        case REQUEST_RESOLVE_ERROR:
            // A cancelled resolution reports USER_CANCELED and returns before mResolvingError is
            // cleared.
            if (resultCode == Activity.RESULT_CANCELED)
            {
                onFailure(NcError.Error.USER_CANCELED.getErrorCode(),
                        "onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode);
                return;
            }

            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK)
            {
                // Reconnects only if not already connecting or connected; the new connection
                // reaches onConnected, which reruns the stored login with mIsFirstTimeSignIn set.
                if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected())
                {
                    connect();
                }
            }
            else
            {
                onFailure(NcError.Error.GOOGLE_LOGIN_FAIL.getErrorCode(),
                        "onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode);
            }
            break;
        // These screens were started with their type values as request codes; any result code,
        // including cancel, is reported as success with null data.
        case REQUEST_TYPE_SHOW_ACHIEVEMENTS:
        case REQUEST_TYPE_SHOW_LEADERBOARD:
        case REQUEST_TYPE_SHOW_LEADERBOARDS:
            onSuccess(null);
            break;
        default:
            break;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        LogUtils.d(TAG, "onConnected()");
        // Runs whatever request type was stored by the last request call.
        doRequest();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        LogUtils.d(TAG, "onConnectionFailed() : mResolvingError=" + mResolvingError + ", hasResolution="
                + connectionResult.hasResolution() + ", connectionResult=" + connectionResult.toString());
        // A resolution is already pending, so this failure is ignored until onActivityResult
        // clears the flag.
        if (mResolvingError)
        {
            return;
        }

        if (!connectionResult.hasResolution())
        {
            // There is no resolution, so the flag stays clear. A login request reports failure at
            // once; other request types run against the unconnected client.
            if (mRequestType == REQUEST_TYPE_LOGIN)
            {
                onFailure(NcError.Error.GOOGLE_LOGIN_FAIL.getErrorCode(),
                        "onConnectionFailed : " + connectionResult.toString());
            }
            else
            {
                doRequest();
            }
            return;
        }

        // The failure has a resolution: only login starts it, every other type runs on the
        // unconnected client.
        try
        {
            // Set before the switch, so for non-login types the flag stays set after doRequest,
            // where the connected-only handlers report NOT_LOGGED_IN, checkLogin reports false and
            // logout reports success.
            mResolvingError = true;
            switch (mRequestType) {
            case REQUEST_TYPE_LOGIN:
                // Makes the next connected login wait before fetching the token.
                mIsFirstTimeSignIn = true;
                connectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
                break;
            case REQUEST_TYPE_LOGOUT:
            case REQUEST_TYPE_CHECK_LOGIN:
            case REQUEST_TYPE_GET_TOKEN:
            case REQUEST_TYPE_SHOW_ACHIEVEMENTS:
            case REQUEST_TYPE_UNLOCK_ACHIEVEMENT:
            case REQUEST_TYPE_INCREASE_STEP:
            case REQUEST_TYPE_SHOW_LEADERBOARD:
            case REQUEST_TYPE_SHOW_LEADERBOARDS:
            case REQUEST_TYPE_SUBMIT_SCORE:
                doRequest();
                break;
            default:
                break;
            }
        }
        catch (IntentSender.SendIntentException e)
        {
            // When the resolution intent cannot be sent, the flag is cleared and a new connect is
            // tried, which may return here again.
            LogUtils.d(TAG, "SendIntentException : ", e);
            mResolvingError = false;
            connect();
        }
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        // Only logged; a stored request is not rerun on suspension.
        LogUtils.d(TAG, "onConnectionSuspended()");
    }

    public abstract void onFailure(int errorCode, String errorMessage);

    public abstract void onSuccess(Response data);

    public void request(int requestType)
    {
        LogUtils.d(TAG, "request() : requestType=" + requestType);
        mRequestType = requestType;
        // Checked on every call before the client is touched, with the stored type already
        // replaced.
        if (!isGooglePlayServicesAvailable())
        {
            onFailure(NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.getErrorCode(),
                    NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.toString());
            return;
        }

        // mGoogleApiClient is built in the constructor, so the else branch starts a connection
        // whose callback runs the stored type.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            doRequest();
        }
        else
        {
            connect();
        }
    }

    /**
     * Setters return this for chaining; values are read when the request runs, so set them before
     * calling request.
     */
    public GooglePlayGameManager setAchievementId(String achievementId)
    {
        mAchievementId = achievementId;
        return this;
    }

    public GooglePlayGameManager setLeaderboardId(String leaderboardId)
    {
        mLeaderboardId = leaderboardId;
        return this;
    }

    public GooglePlayGameManager setScore(long score)
    {
        mScore = score;
        return this;
    }

    public GooglePlayGameManager setStep(int step)
    {
        mSteps = step;
        return this;
    }

    public GooglePlayGameManager setWebClientId(String webClientId)
    {
        mWebClientId = webClientId;
        return this;
    }

    /**
     * Each handler ends in onSuccess or onFailure, hands off to getTokenInternal, or starts a
     * screen whose return is reported from onActivityResult; login alone may instead return
     * silently or only connect.
     */
    class RequestProcessor
    {
        private void checkLogin()
        {
            LogUtils.d(TAG, "checkLogin()");
            // Reports the connection state through onSuccess with a boolean Response and never
            // through onFailure.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            {
                onSuccess(new Response(true));
            }
            else
            {
                onSuccess(new Response(false));
            }
        }

        private void getToken()
        {
            LogUtils.d(TAG, "getToken()");
            // Without a connection the caller gets NOT_LOGGED_IN instead of an attempt to connect.
            if (!mGoogleApiClient.isConnected())
            {
                onFailure(NcError.Error.NOT_LOGGED_IN.getErrorCode(), NcError.Error.NOT_LOGGED_IN.toString());
                return;
            }

            getTokenInternal();
        }

        private void increaseStep()
        {
            LogUtils.d(TAG, "increaseStep()");
            if (!mGoogleApiClient.isConnected())
            {
                onFailure(NcError.Error.NOT_LOGGED_IN.getErrorCode(), NcError.Error.NOT_LOGGED_IN.toString());
                return;
            }

            try
            {
                // No result is awaited, so onSuccess only means the call did not throw, not that
                // the server applied the increment.
                Games.Achievements.increment(mGoogleApiClient, mAchievementId, mSteps);
                onSuccess(null);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "Exception : ", e);
                onFailure(NcError.Error.UNKNOWN.getErrorCode(), NcError.Error.UNKNOWN.toString());
            }
        }

        private void login()
        {
            LogUtils.d(TAG, "login() : mResolvingError=" + mResolvingError);
            // A resolution is pending, so nothing is reported here; the answer comes from
            // onActivityResult or a later connection.
            if (mResolvingError)
            {
                return;
            }

            if (!mGoogleApiClient.isConnected())
            {
                // Not connected: connecting leads back through onConnected to doRequest and this
                // method; connected: the token fetch gives the result.
                connect();
            }
            else
            {
                getTokenInternal();
            }
        }

        private void logout()
        {
            LogUtils.d(TAG, "logout()");
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            {
                // Sign-out is not awaited, and success is reported even when there was no
                // connection to sign out of.
                Games.signOut(mGoogleApiClient);
            }
            onSuccess(null);
        }

        private void showAchievements()
        {
            LogUtils.d(TAG, "showAchievements()");
            if (!mGoogleApiClient.isConnected())
            {
                onFailure(NcError.Error.NOT_LOGGED_IN.getErrorCode(), NcError.Error.NOT_LOGGED_IN.toString());
                return;
            }

            // Uses the request type as the request code so onActivityResult maps the screen's
            // return to onSuccess.
            mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient),
                    REQUEST_TYPE_SHOW_ACHIEVEMENTS);
        }

        private void showLeaderboard()
        {
            LogUtils.d(TAG, "showLeaderboard()");
            if (!mGoogleApiClient.isConnected())
            {
                onFailure(NcError.Error.NOT_LOGGED_IN.getErrorCode(), NcError.Error.NOT_LOGGED_IN.toString());
                return;
            }

            // Shows the leaderboard named by mLeaderboardId as set through setLeaderboardId.
            mActivity.startActivityForResult(
                    Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, mLeaderboardId),
                    REQUEST_TYPE_SHOW_LEADERBOARD);
        }

        private void showLeaderboards()
        {
            LogUtils.d(TAG, "showLeaderboards()");
            if (!mGoogleApiClient.isConnected())
            {
                onFailure(NcError.Error.NOT_LOGGED_IN.getErrorCode(), NcError.Error.NOT_LOGGED_IN.toString());
                return;
            }

            mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient),
                    REQUEST_TYPE_SHOW_LEADERBOARDS);
        }

        private void submitScore()
        {
            LogUtils.d(TAG, "submitScore()");
            if (!mGoogleApiClient.isConnected())
            {
                onFailure(NcError.Error.NOT_LOGGED_IN.getErrorCode(), NcError.Error.NOT_LOGGED_IN.toString());
                return;
            }

            try
            {
                // As with the increment, the submit is not awaited; onSuccess means only that no
                // exception was thrown.
                Games.Leaderboards.submitScore(mGoogleApiClient, mLeaderboardId, mScore);
                onSuccess(null);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "Exception : ", e);
                onFailure(NcError.Error.UNKNOWN.getErrorCode(), NcError.Error.UNKNOWN.toString());
            }
        }

        private void unlockAchievement()
        {
            LogUtils.d(TAG, "unlockAchievement()");
            if (!mGoogleApiClient.isConnected())
            {
                onFailure(NcError.Error.NOT_LOGGED_IN.getErrorCode(), NcError.Error.NOT_LOGGED_IN.toString());
                return;
            }

            try
            {
                // Unlocks mAchievementId without awaiting a result; a thrown exception is reported
                // as UNKNOWN.
                Games.Achievements.unlock(mGoogleApiClient, mAchievementId);
                onSuccess(null);
            }
            catch (Exception e)
            {
                LogUtils.e(TAG, "Exception : ", e);
                onFailure(NcError.Error.UNKNOWN.getErrorCode(), NcError.Error.UNKNOWN.toString());
            }
        }
    }

    /**
     * Holds either a token or a login flag, depending on the constructor used; the other field
     * keeps its default of null or false.
     */
    class Response
    {
        private String token;
        private boolean loggedIn;

        public Response(String token)
        {
            this.token = token;
        }

        public Response(boolean loggedIn)
        {
            this.loggedIn = loggedIn;
        }

        public String getToken()
        {
            return token;
        }

        public boolean isLoggedIn()
        {
            return loggedIn;
        }
    }
}
