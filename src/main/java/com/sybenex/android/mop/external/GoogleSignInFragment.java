/*
 * Runs one Google Sign-In action chosen by its arguments, with no layout of its own: sign in, sign
 * out or fetch an ID token. onCreate reads the action, web client id and permissions, builds a
 * GoogleApiClient with the sign-in API and connects; both onConnected and onConnectionFailed then
 * call doRequest, which dispatches on mAction. Sign-in and token results are delivered through
 * InternalCallbackHelper with a pair of callback ids, where firing the finish id closes the
 * fragment. If the fragment is destroyed before it finishes, onDestroy reports a user cancel on
 * the action's callback id.
 */
package com.sybenex.android.mop.external;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.sybenex.android.mop.BaseNcFragment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.InternalCallbackHelper.CallbackId;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.List;

public class GoogleSignInFragment extends BaseNcFragment
                                implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener // GoogleApiClient listener
{
  private static final String TAG = GoogleSignInFragment.class.getSimpleName();
  private static final int REQUEST_SIGN_IN = 4001;
  
  /**
   * Values read from the "extra_key_action" argument into mAction.
   */
  public static final int ACTION_LOGIN     = 1;
  public static final int ACTION_LOGOUT    = 2;
  public static final int ACTION_CHECK_LOGIN  = 3;
  public static final int ACTION_GET_ID_TOKEN = 4;
  
  private int mAction;
  private String mWebClientId;
  private List<String> mPermissions;
  private GoogleApiClient mGoogleApiClient;
  
  @Override
  protected int getLayoutResId() {
    return -1;
  }
  
  /**
   * Sign-out the current user
   */
  private void logout() {
    LogUtils.d(TAG, "logout()");
    
    // With no connected client there is no session to end, so success is reported at once and the
    // fragment finishes.
    if(mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
      InternalCallbackHelper.get().executeCallback(CallbackId.GOOGLE_LOGOUT, true);
      finish();
      return;
    }
    
    // The sign-out status is not inspected; every completion is reported as success before
    // finishing.
    Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
      @Override
      public void onResult(Status arg0) {
        InternalCallbackHelper.get().executeCallback(CallbackId.GOOGLE_LOGOUT, true);
        finish();
      }
    });
  }
  
  /**
   * Sign-in, log the user in their account. This will open a Dialog with the user's accounts to select which
   * one to sign in with.
   */
  private void login() {
    LogUtils.d(TAG, "login()");
    // Same intent as getToken; the two differ only in which callback ids response uses for
    // mAction.
    startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), REQUEST_SIGN_IN);
  }
  
  /**
   * Process the result of startActivityForResult(
                    Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), REQUEST_SIGN_IN);
   */
  private void handleSignInResult(GoogleSignInResult result) {
    LogUtils.d(TAG, "handleSignInResult()");
    
    // idToken is null when no web client id was supplied, because requestIdToken is then skipped
    // in onCreate.
    if (result != null && result.isSuccess()) {
        GoogleSignInAccount acct = result.getSignInAccount();
        String idToken = acct.getIdToken();
        
        showProgress(false, false);
        response(true, idToken);
    }
    else {
      // A missing result or status is reported as GOOGLE_SIGN_IN_FAIL before the status code can
      // be read.
      if(result == null || result.getStatus() == null) {
          String errorMsg = "GoogleSignInResult=" + result;
          LogUtils.d(TAG, errorMsg);
          response(false, NcError.Error.GOOGLE_SIGN_IN_FAIL.getErrorCode(), errorMsg);
        return;
      }
      
      String errorMsg = "GoogleSignInResult=" + result.getStatus().toString();
      LogUtils.d(TAG, errorMsg);
      // Only SIGN_IN_CANCELLED maps to USER_CANCELED; every other status code becomes
      // GOOGLE_SIGN_IN_FAIL.
      if(result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) { // user canceled
          response(false, NcError.Error.USER_CANCELED.getErrorCode(), errorMsg);
      }
      else {
          response(false, NcError.Error.GOOGLE_SIGN_IN_FAIL.getErrorCode(), errorMsg);
      }
    }
  }
  
  private void getToken() {
    LogUtils.d(TAG, "getToken()");
    startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient), REQUEST_SIGN_IN);
  }
  
  private void doRequest() {
    switch(mAction) {
      case ACTION_LOGIN:
          login();
          break;
      case ACTION_LOGOUT:
          logout();
          break;
      case ACTION_GET_ID_TOKEN:
          getToken();
          break;
      default:
          break;
    }
  }
  
  /**
   * Registers the finish callback before executing the result callback, so the receiver can fire
   * the finish id while handling the result; for example ACTION_GET_ID_TOKEN executes
   * GOOGLE_GET_TOKEN with (true, idToken) and waits on GOOGLE_GET_TOKEN_FINISH.
   */
  private void response(final Object... args) {
    CallbackId has = null;
    CallbackId will = null;
    
    switch(mAction) {
      case ACTION_LOGIN:
        has = CallbackId.GOOGLE_LOGIN;
        will = CallbackId.GOOGLE_LOGIN_FINISH;
        break;
        
      case ACTION_GET_ID_TOKEN:
        has = CallbackId.GOOGLE_GET_TOKEN;
        will = CallbackId.GOOGLE_GET_TOKEN_FINISH;
        break;
        
      // Any other action, such as logout, uses the login callback ids.
      default:
        has = CallbackId.GOOGLE_LOGIN;
        will = CallbackId.GOOGLE_LOGIN_FINISH;
        break;
    }
    
    // close this fragment once the finish callback is fired
    InternalCallbackHelper.get().registerCallback(will, new InternalCallback() {
        @Override
        public Object callback(Object... args) {
            dismissProgress();
            finish();
            return null;
        }
    });
    InternalCallbackHelper.get().executeCallback(has, args);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    // Arguments must be set before creation; a missing "extra_key_action" reads as 0, which no
    // action matches.
    mAction     = args.getInt("extra_key_action");
    mWebClientId = args.getString("extra_key_web_client_id");
    mPermissions = args.getStringArrayList("extra_key_permissions");
    
    GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
    // Email is requested only when the permissions list contains "email".
    if(mPermissions != null && mPermissions.contains("email")) {
        gsoBuilder.requestEmail();
    }
    // An ID token is requested only when a web client id is present.
    if(!TextUtils.isEmpty(mWebClientId)) {
        gsoBuilder.requestIdToken(mWebClientId);
    }
    
    mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Auth.GOOGLE_SIGN_IN_API, gsoBuilder.build())
            .build();
    mGoogleApiClient.connect();
  }
  
  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    LogUtils.d(TAG, "onConnectionFailed : " + connectionResult);
    // A failed connection still runs doRequest: logout then reports success, and login or token
    // requests still launch the sign-in intent.
    doRequest();
  }

  @Override
  public void onConnected(Bundle arg0) {
    LogUtils.d(TAG, "onConnected()");
    doRequest();
  }

  @Override
  public void onConnectionSuspended(int arg0) {
    LogUtils.d(TAG, "onConnectionSuspended()");
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);
    if(requestCode == REQUEST_SIGN_IN) {
      handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(result));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    
    // The client is disconnected on every destroy, before the cancel check.
    mGoogleApiClient.disconnect();
    
    // When isFinished is set, a result was already reported; otherwise the pending action is
    // answered with a user-cancel on its callback id.
    if (isFinished) return;
    
    switch(mAction) {
      case ACTION_LOGIN:
        InternalCallbackHelper.executeUserCanceled(CallbackId.GOOGLE_LOGIN);
        break;
      case ACTION_LOGOUT:
        InternalCallbackHelper.executeUserCanceled(CallbackId.GOOGLE_LOGOUT);
        break;
      // A login check reports its cancel on the GOOGLE_LOGIN id, the same as a login.
      case ACTION_CHECK_LOGIN:
        InternalCallbackHelper.executeUserCanceled(CallbackId.GOOGLE_LOGIN);
        break;
      case ACTION_GET_ID_TOKEN:
        InternalCallbackHelper.executeUserCanceled(CallbackId.GOOGLE_GET_TOKEN);
        break;
      default:
        break;
    }
  }
}
