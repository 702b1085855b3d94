/*
 * Wraps a GoogleApiClient set up for Plus sign-in, and for Games when built for Google Play, to
 * run one pending request at a time: a login that fetches a server-audience token and the Plus
 * user id, or a screen showing achievements, all leaderboards or one leaderboard. Each public
 * request method stores its type in mType, checks Play Services availability, and then either acts
 * at once when connected or calls connect(), after which onConnected dispatches on mType to finish
 * the same request. A connection failure that has a resolution launches a resolution screen, and
 * onActivityResult, which the host activity must forward, then reconnects or retries the token
 * fetch. Login results reach the subclass through onSuccessLogin and onFailLogin, while games
 * screens close the host activity instead.
 */
package com.sybenex.android.mop.external;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.utils.LogUtils;

@Deprecated
public abstract class GooglePlayManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  private static final String TAG = GooglePlayManager.class.getSimpleName();
  
  /**
   * Receives the mType of the failed request, an NcError code and a message; it is called from
   * onPostExecute, onFail and requestLogin.
   */
  public abstract void onFailLogin(final int requestType, final int errorCode, final String errorMessage);
  /**
   * Receives the token fetched for the web client id audience and the Plus person id, which is
   * null if the person could not be loaded.
   */
  public abstract void onSuccessLogin(final int requestType, final String authorizationCode, final String playerId);
  
  /**
   * Values stored in mType to choose what onConnected resumes; the three games values also serve
   * as request codes for startActivityForResult, so onActivityResult can recognise returns from
   * those screens.
   */
  public static final int REQUEST_TYPE_GOOGLE_PLUS_LOGIN   = 2001;
  public static final int REQUEST_TYPE_GOOGLE_PLAY_LOGIN   = 2002;
  public static final int REQUEST_TYPE_ACHIEVEMENTS        = 2003;
  public static final int REQUEST_TYPE_ALL_LEADERBOARDERS  = 2004;
  public static final int REQUEST_TYPE_LEADERBOARDER       = 2005;
  
  /** Request code used to resolve connection errors. */
  private static final int REQUEST_RESOLVE_ERROR = 3001;
  
  /**
   * Request code for the consent screen launched when getToken throws
   * UserRecoverableAuthException; a successful result retries getAuthorizationCode.
   */
  private static final int REQUEST_AUTH_CODE = 3002;
  
  /** Google API client. */
  private GoogleApiClient mGoogleApiClient;
  /** Connection result */
  private ConnectionResult mConnectionResult;
  /** Determines if an error is resolving */
  private boolean mResolvingError;

  /**
   * Holds one of the REQUEST_TYPE values once a request method has run; while it is 0, onConnected
   * matches no case and does nothing.
   */
  private int mType;
  
  private Activity mActivity;
  /**
   * When true, init adds the Games API and scope, and requestLogin records
   * REQUEST_TYPE_GOOGLE_PLAY_LOGIN instead of the Plus login type.
   */
  private boolean mIsGooglePlay;
  /**
   * Kept so onConnected can open the same leaderboard after a deferred connect.
   */
  private String mLeaderboardId;
  
  /**
   * Cached Plus person id; once it is non-empty, getUserId returns it without querying the client.
   */
  private String mUserId;
  private String mWebClientId;
  /**
   * Last token returned by GoogleAuthUtil.getToken; written on the background thread and read in
   * onPostExecute.
   */
  private String mAuthorizationCode;
  
  private static final String SCOPE_PLUS_LOGIN =  "https://www.googleapis.com/auth/plus.login";  
  private static final String SCOPE_EMAIL_READ =  "https://www.googleapis.com/auth/plus.profile.emails.read";
  private static final String SCOPE_GAMES =  "https://www.googleapis.com/auth/games";

  /**
   * @param webClientId - web client id used as the token audience
   */
  public GooglePlayManager(final Activity activity, final boolean isGooglePlay, final String webClientId) {
    this.mActivity = activity;
    this.mIsGooglePlay = isGooglePlay;
    this.mWebClientId = webClientId;
    
    // init only builds the client; the connection starts when a request method or connect() runs.
    this.init();
  }
  
  private GooglePlayManager() {
  }

  /**
   * google play manager init.
   */
  private void init() {
    LogUtils.d(TAG, "init()");
    
    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity)
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this)
      .addApi(Plus.API)
      .addScope(Plus.SCOPE_PLUS_LOGIN)
      .addScope(new Scope(SCOPE_EMAIL_READ));
    
    // Games API and scope are added only for the Google Play variant, so the games request methods
    // depend on mIsGooglePlay being true.
    if(mIsGooglePlay) {
      Games.GamesOptions gameOptions = Games.GamesOptions.builder().build();  
      builder.addApi(Games.API, gameOptions).addScope(Games.SCOPE_GAMES);
    }
    
    mGoogleApiClient = builder.build();
  }

  /**
   * Check google play service is available.
   */
  private boolean isGooglePlayServicesAvailable() {
    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
    if(resultCode != ConnectionResult.SUCCESS) {
      LogUtils.d(TAG, "Google Play Services not available (" + resultCode + ")");
      return false;
    }
    return true;
  }
  
  /**
   * 로그인 여부 확인
   */
  private boolean isSignedIn() {
    return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
  }
  
  /**
   * connect to game service
   */
  public void connect() {
    LogUtils.d(TAG, "connect()");
    mGoogleApiClient.connect();
  }

  /**
   * disconnect to game service
   */
  public void disconnect() {
    LogUtils.d(TAG, "disconnect()");
    if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
      mGoogleApiClient.disconnect();
    }
  }
  
  public String getAccountName() {
    if(!isSignedIn()) {
      LogUtils.d(TAG, "getAccountName() / Please sign in.");
      return null;
    }
    return Plus.AccountApi.getAccountName(mGoogleApiClient);
  }
  
  @SuppressWarnings("deprecation")
  private void clearToken() {
    try {
      if(mGoogleApiClient.isConnected()) {
        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
        .setResultCallback(new ResultCallback() {
          @Override
          public void onResult(Result result) {
              if(!result.getStatus().isSuccess()){
                  //User Revoke Failed
                  disconnect();
              }
              connect();
              GoogleAuthUtil.invalidateToken(mActivity, mAuthorizationCode);
          }
      });
      }
      GoogleAuthUtil.invalidateToken(mActivity, mAuthorizationCode);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Does nothing while a resolution or consent screen is pending; when disconnected it only
   * connects and relies on onConnected, for the login types, to call back in; when connected it
   * fetches the token on a pool thread.
   */
  public void getAuthorizationCode() {
    LogUtils.d(TAG, "getAuthorizationCode() : mResolvingError=" + mResolvingError);
    if(mResolvingError) {
      return;
    }
    else {
      if(!mGoogleApiClient.isConnected()) {
        connect();
      }
      else {
        new AsyncTask<Void, Void, Boolean>() {
          // Kept on the task so onPostExecute can pass the failure text to onFailLogin.
          String errorMessage       = null;
          @Override
          protected Boolean doInBackground(Void... params) {
            try {
              // Asks for a token whose audience is the web client id, so the scope is the fixed
              // prefix followed directly by mWebClientId.
              String scopeInfo   = "audience:server:client_id:" + mWebClientId;
              // Returns null if the client is no longer connected when the background task runs.
              String accountName = getAccountName();
              
              LogUtils.d(TAG, "getToken : scopeInfo=" + scopeInfo + ", accountName=" + accountName);
              mAuthorizationCode = GoogleAuthUtil.getToken(mActivity, accountName, scopeInfo);
              return true;
            }
            catch(final UserRecoverableAuthException userRecoverableException) {
              // The flag blocks further token fetches and connection-failure handling until
              // onActivityResult clears it for REQUEST_AUTH_CODE.
              mResolvingError = true;
              mActivity.startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTH_CODE);
              LogUtils.e(TAG, "UserRecoverableAuthException : ", userRecoverableException);
              // result arrives through onActivityResult, so no callback here
              return null;
            }
            catch(final GoogleAuthException googleAuthException){
              errorMessage = googleAuthException.toString();
              LogUtils.e(TAG, "GoogleAuthException : ", googleAuthException);
            }
            catch(Exception e) {
              errorMessage = e.toString();
              LogUtils.e(TAG, "Exception : ", e);
            }
            // Reached only after a GoogleAuthException or another exception, so onPostExecute
            // reports GOOGLE_LOGIN_FAIL with the stored message.
            return false;
          }
          
          @Override
          protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A null result means a consent screen was launched; its outcome comes through
            // onActivityResult, so neither callback fires here.
            if(result != null) {
              if(result) { // authCode != null
                // getUserId runs on the main thread and normally returns the id cached by
                // onConnected.
                onSuccessLogin(mType, mAuthorizationCode, getUserId());
              } 
              else {
                onFailLogin(mType, NcError.Error.GOOGLE_LOGIN_FAIL.getErrorCode(), errorMessage);
              }
            }
          };
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
  }

  /**
   * Returns the cached id first, null when not connected, and otherwise loads the current Plus
   * person and caches its id; if that person is null the previous value is returned unchanged.
   */
  public String getUserId() {
    if(!TextUtils.isEmpty(mUserId)) {
      return mUserId;
    }
    
    if(!isSignedIn()) {
      LogUtils.d(TAG, "getUserId() / Please sign in.");
      return null;
    }
    
    Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
    if(person != null) {
      mUserId = person.getId();
    }
    
    return mUserId;
  }
  
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    LogUtils.d(TAG, "onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode);
    
    switch(requestCode) {
      // Returns from any games screen close the host activity whatever the result code, so they
      // never reach the cancel check or the request-code branches below.
      case REQUEST_TYPE_ACHIEVEMENTS: 
      case REQUEST_TYPE_ALL_LEADERBOARDERS:
      case REQUEST_TYPE_LEADERBOARDER:
        mActivity.finish();
        return;
    }
    
    // A cancelled result is reported through onFail as USER_CANCELED (a games screen closes its
    // activity instead), before the request-code branches are reached.
    if(resultCode == Activity.RESULT_CANCELED) {
      onFail(NcError.Error.USER_CANCELED.getErrorCode(), "onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode);
    }
    else if(requestCode == REQUEST_RESOLVE_ERROR) {
      // Clearing the flag lets later connection failures start a new resolution.
      mResolvingError = false;
      if(resultCode == Activity.RESULT_OK) {
        // Make sure the app is not already connected or attempting to connect
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
          connect();
        }
      }
      else {
        // A non-OK, non-cancel result from the resolution screen ends the request with
        // GOOGLE_LOGIN_FAIL.
        onFail(NcError.Error.GOOGLE_LOGIN_FAIL.getErrorCode(), "onActivityResult : requestCode=" + requestCode + ", resultCode=" + resultCode);
      }
    }
    else if(requestCode == REQUEST_AUTH_CODE) {
      // Cleared before the retry, otherwise getAuthorizationCode would return at once.
      mResolvingError = false;
      if(resultCode == Activity.RESULT_OK) {
        // After consent the client is usually still connected, so this fetches the token directly
        // rather than reconnecting.
        getAuthorizationCode();
      }
      else {
        // Any other non-OK result from the consent screen closes the host activity without calling
        // onFailLogin.
        mActivity.finish();
      }
    }
  }
  
  /**
   * A games screen closes the host activity instead of calling onFailLogin, as it does when
   * services are missing. Any other request reports through onFailLogin.
   */
  private void onFail(int errorCode, String message) {
    if(mType == REQUEST_TYPE_ACHIEVEMENTS || mType == REQUEST_TYPE_ALL_LEADERBOARDERS || mType == REQUEST_TYPE_LEADERBOARDER) {
      mActivity.finish();
    }
    else {
      onFailLogin(mType, errorCode, message);
    }
  }
  
  @Override
  public void onConnected(Bundle arg0) {
    LogUtils.d(TAG, "onConnected()");
    
    // For the login types, getUserId caches the person id before the token fetch so onPostExecute
    // can pass it along; the games types reopen their screen now that the client is connected.
    switch (mType) {
      case REQUEST_TYPE_GOOGLE_PLUS_LOGIN:
      case REQUEST_TYPE_GOOGLE_PLAY_LOGIN:
        getUserId();
        getAuthorizationCode();
        break;
        
      case REQUEST_TYPE_ACHIEVEMENTS:
        requestShowAchievements();
        break;
        
      case REQUEST_TYPE_ALL_LEADERBOARDERS:
        requestShowAllLeaderboards();
        break;
        
      case REQUEST_TYPE_LEADERBOARDER:
        requestShowLeaderboard(mLeaderboardId);
        break;
    }
  }

  @Override
  public void onConnectionSuspended(int arg0) {
    LogUtils.d(TAG, "onConnectionSuspended()");
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    LogUtils.d(TAG, "onConnectionFailed() : mResolvingError=" + mResolvingError + ", hasResolution=" + connectionResult.hasResolution()
                          + ", connectionResult=" + connectionResult.toString());
    
    // While a resolution or consent screen is pending, further failures are ignored until
    // onActivityResult clears the flag.
    if(mResolvingError) {
      return;
    }
    
    if(connectionResult.hasResolution()) {
      try {
        // Set before launching so that a second failure during the resolution does not start
        // another screen.
        mResolvingError = true;
        connectionResult.startResolutionForResult(mActivity, REQUEST_RESOLVE_ERROR);
      }
      catch(IntentSender.SendIntentException e) {
        LogUtils.d(TAG, "SendIntentException : ", e);
        // If the resolution intent cannot be sent, the flag is cleared and connect retries, which
        // may lead back to this method.
        mResolvingError = false;
        connect();
      }
    }
    else {
      // With no resolution, the failure is reported and the flag stays clear.
      onFail(NcError.Error.GOOGLE_LOGIN_FAIL.getErrorCode(), connectionResult.toString());
    }
    
    mConnectionResult = connectionResult;
  }
  
  
  
  
  
  /**
   * Request google play or plus login
   */
  public void requestLogin() {
    LogUtils.d(TAG, "requestLogin()");
    
    // The type is recorded before the availability check so a failure is reported with the right
    // request type.
    mType = (mIsGooglePlay ? REQUEST_TYPE_GOOGLE_PLAY_LOGIN : REQUEST_TYPE_GOOGLE_PLUS_LOGIN);
    
    // Google Play Service 사용 불가능
    if(!isGooglePlayServicesAvailable()) {
      // Missing services are reported through onFailLogin here, whereas the games requests close
      // the activity instead.
      onFailLogin(mType, NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.getErrorCode(), NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.toString());
      return;
    }
    
    if (mGoogleApiClient.isConnected()) {
      getAuthorizationCode();
    }
    else {
      connect();
    }
  }
  
  public void requestShowAchievements() {
    LogUtils.d(TAG, "requestShowAchievements()");
    mType = REQUEST_TYPE_ACHIEVEMENTS;
    
    // Google Play Service 사용 불가능
    if(!isGooglePlayServicesAvailable()) {
      mActivity.finish();
      return;
    }
    
    if(mGoogleApiClient.isConnected()) {
      try {
        // The request code matches the type value, so onActivityResult closes the host activity
        // when this screen returns.
        mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_TYPE_ACHIEVEMENTS);
      }
      catch(Exception e) {
        // Any failure building or launching the achievements intent closes the host activity.
        LogUtils.e(TAG, "Exception : ", e);
        mActivity.finish();
      }
    }
    else {
      connect();
    }
  }
  
  public void requestShowAllLeaderboards() {
    LogUtils.d(TAG, "requestShowAllLeaderboards()");
    mType = REQUEST_TYPE_ALL_LEADERBOARDERS;
    
    // Google Play Service 사용 불가능
    if(!isGooglePlayServicesAvailable()) {
      mActivity.finish();
      return;
    }
    
    if(mGoogleApiClient.isConnected()) {
      mActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), REQUEST_TYPE_ALL_LEADERBOARDERS);
    }
    else {
      connect();
    }
  }
  
  public void requestShowLeaderboard(final String leaderboardId) {
    LogUtils.d(TAG, "requestShowLeaderboard() : leaderboardId=" + leaderboardId);
    mType = REQUEST_TYPE_LEADERBOARDER;
    // Stored before the checks so a deferred connect can reopen the same leaderboard from
    // onConnected.
    mLeaderboardId = leaderboardId;
    
    // Google Play Service 사용 불가능
    if(!isGooglePlayServicesAvailable()) {
      mActivity.finish();
      return;
    }
    
    if(mGoogleApiClient.isConnected()) {
      mActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, mLeaderboardId), REQUEST_TYPE_LEADERBOARDER);
    }
    else {
      connect();
    }
  }
}
