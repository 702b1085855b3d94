/*
 * Bridges calls from Unreal native code to NcAuth: each method receives its arguments as a JSON
 * string, reads them through SdkParams and forwards them together with the metadata SdkParams
 * supplies. The asynchronous methods post that work to the activity's UI thread and return at
 * once, and the NcAuth result comes back later through nativeCallback, tagged with the caller's
 * callbackId so native code can match each reply to its request. The two methods that return a
 * value run on the calling thread instead. When reading params throws JSONException, the exception
 * is only logged and no reply goes to nativeCallback for that callbackId.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcAuth;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.List;

import org.json.JSONException;

public class NcAuthUnreal {
    private static final String TAG = "NcAuthUnreal";

    /**
     * Implemented in native code; it receives the callbackId first and the NcResult as a JSON
     * string second, on whatever thread NcAuth runs onCompleted.
     */
    private static native void nativeCallback(String strResult,  String strData);

    public void createTransferCode(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal createTransferCode Start");
        // The NcAuth call runs later on the UI thread, and this method returns before it does, so
        // its outcome is only available through nativeCallback.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    NcAuth.createTransferCode(new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            // The whole result, success or error, goes to native code as JSON; the
                            // callbackId captured from the outer call tells native code which
                            // request finished.
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    // On this path nothing is passed to nativeCallback, so native code receives no
                    // reply for this callbackId.
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }
    public void getAuthnToken(final String callbackId, Activity activity, final String params)
    {
        // Unlike most methods here, this one also writes the raw params JSON to the debug log.
        LogUtils.d("DEBUG", "NcAuthUnreal getAuthnToken Start : Params : " + params);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // targetAppId is the one field read by name here; besides it, only the
                    // metadata from SdkParams is passed to NcAuth.getAuthnToken.
                    NcAuth.getAuthnToken(sdkParams.getString("targetAppId") , new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            // The reply is forwarded unchanged, with no start-to-end log pair as
                            // some of the login methods have.
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void getGameAccountIdMovableState(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal getGameAccountIdMovableState Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // Only the metadata is taken from params; the movable state arrives in the
                    // NcResult passed to onCompleted.
                    NcAuth.getGameAccountIdMovableState( new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void getGameAccountInfoByTransferCode(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal getGameAccountInfoByTransferCode Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // The transfer code is read from the key transferCode, the same key
                    // moveGameAccountIdByTransferCode uses, so one params shape serves both calls.
                    NcAuth.getGameAccountInfoByTransferCode(sdkParams.getString("transferCode"), new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    /**
     * Synchronous: runs on the calling thread without runOnUiThread and returns the code directly,
     * and the activity argument is not used.
     */
    public String getLastLoggedInAuthProviderCode(Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal getLastLoggedInAuthProviderCode Start");
        String retVal = "";
        try
        {
            SdkParams sdkParams = new SdkParams(params);
            retVal = NcAuth.getLastLoggedInAuthProviderCode(sdkParams.getMetaData());
            // A null code from NcAuth and a JSONException both come back as an empty string, so
            // native code receives the same empty value in either case.
            return retVal == null ? "" : retVal;
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG","JsonException"+e.getMessage());
            return "";
        }
    }

    public void login(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal login Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // The token is read from the key authnToken and the provider code from the key
                    // authProviderString, so native callers must use exactly these keys for login.
                    String authnToken = sdkParams.getString("authnToken");
                    String authProviderCode = sdkParams.getString("authProviderString");
                    // The activity is captured by the Runnable and handed to NcAuth.login on the
                    // UI thread after this method has returned.
                    NcAuth.login(activity, authnToken, authProviderCode, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });

    }

    public void loginAuthProvider(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal loginAuthProvider Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // The provider comes from the key authProviderCode; the end debug line below
                    // is written only after the result has been handed to native code.
                    String authProviderCode = sdkParams.getString("authProviderCode");
                    NcAuth.loginAuthProvider(activity, authProviderCode, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId, ncResult.toJsonString());
                            // This end line pairs with the start line above and marks that the
                            // reply was delivered, not just requested.
                            LogUtils.d("DEBUG", "NcAuthUnreal loginAuthProvider End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void loginForTransferAccount(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal loginForTransferAccount Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // The provider for the transfer login comes from the key
                    // targetAuthProviderCode, not authProviderCode.
                    String authProviderCode = sdkParams.getString("targetAuthProviderCode");
                    NcAuth.loginForTransferAccount(activity, authProviderCode, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId, ncResult.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal loginForTransferAccount End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void loginViaAuthProviderCode(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal loginViaAuthProviderCode Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final SdkParams sdkParams = new SdkParams(params);
                    String authProviderCode = sdkParams.getString("authProviderCode");
                    // Reads the same authProviderCode key as loginAuthProvider but forwards it to
                    // NcAuth.loginViaAuthProviderCode.
                    NcAuth.loginViaAuthProviderCode(activity, authProviderCode, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback(callbackId, ncResult.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal loginViaAuthProviderCode End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void logout(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal logout Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // Calls NcAuth.logoutAll, the same call logoutAll makes, so logout and
                    // logoutAll differ only in their debug lines.
                    NcAuth.logoutAll(activity, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId, ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void logoutAll(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal logoutAll Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // Params are still parsed here only to supply the metadata; logoutAll takes no
                    // other field.
                    NcAuth.logoutAll(activity, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId, ncResult.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal logoutAll End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void logoutAuthProvider(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal logoutAuthProvider Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // The provider to log out is read from the key authProviderCode, the same key
                    // the login methods use.
                    String authProviderCode = sdkParams.getString("authProviderCode");
                    NcAuth.logoutAuthProvider(activity, authProviderCode, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId, ncResult.toJsonString());

                            LogUtils.d("DEBUG", "NcAuthUnreal logoutAuthProvider End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void moveGameAccountIdByTransferCode(final String callbackId, Activity activity, final String params)
    {
        // The start log line names moveGameAccountId without the ByTransferCode suffix, which
        // matters when searching logs for this call.
        LogUtils.d("DEBUG", "NcAuthUnreal moveGameAccountId Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // Only transferCode and the metadata are read from params; the outcome reaches
                    // native code through the callback below.
                    NcAuth.moveGameAccountIdByTransferCode(sdkParams.getString("transferCode"), new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    /**
     * Synchronous like getLastLoggedInAuthProviderCode: runs on the calling thread, and the
     * activity argument is not used.
     */
    public boolean removeGuestToken(Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal removeGuestToken Start : Params : "+params);
        try
        {
            SdkParams sdkParams = new SdkParams(params);
            return NcAuth.removeGuestToken(sdkParams.getMetaData());
        }
        catch (JSONException e)
        {
            LogUtils.d("DEBUG","JsonException"+e.getMessage());
            // A JSONException yields false, the same value NcAuth.removeGuestToken can return, so
            // native code sees one result for both cases.
            return false;
        }
    }

    public void showLogin(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal ShowLogin Start : Params : " + params);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // The dialog is driven by three fields read before it is requested:
                    // cancelable, handleable, which is passed as the guest menu flag, and the
                    // loginTypes string list.
                    boolean cancelable = sdkParams.getBoolean("cancelable");
                    boolean hasGuestMenu = sdkParams.getBoolean("handleable");
                    List<String> loginTypes = sdkParams.getStringList("loginTypes");
                    NcAuth.showLogin(activity, loginTypes, cancelable, hasGuestMenu, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            // The login result, including a cancel when the dialog allows one,
                            // reaches native code only through this callback.
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal showLogin End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }
    public void showSimpleLogin(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal ShowSimpleLogin Start : Params : " + params);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    boolean cancelable = sdkParams.getBoolean("cancelable");
                    boolean hasGuestMenu = sdkParams.getBoolean("handleable");
                    List<String> loginTypes = sdkParams.getStringList("loginTypes");
                    // Uses the same keys and argument order as showLogin but forwards them to
                    // NcAuth.showSimpleLogin.
                    NcAuth.showSimpleLogin(activity, loginTypes, cancelable, hasGuestMenu, new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal showSimpleLogin End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void transferAccount(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal transferAccount Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // The target game account id is read from the key targetGameAccountId; the end
                    // debug line follows delivery of the result.
                    NcAuth.transferAccount(sdkParams.getString("targetGameAccountId"), new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                            LogUtils.d("DEBUG", "NcAuthUnreal transferAccount End");
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }

    public void verifySession(final String callbackId, Activity activity, final String params)
    {
        LogUtils.d("DEBUG", "NcAuthUnreal verifySession Start");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(params);
                    // Only the metadata is taken from params; NcAuth.verifySession receives no
                    // other argument, and its verdict reaches native code as the NcResult JSON.
                    NcAuth.verifySession(new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult ncResult)
                        {
                            NcAuthUnreal.nativeCallback( callbackId,ncResult.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch (JSONException e)
                {
                    LogUtils.d("DEBUG","JsonException"+e.getMessage());
                }
            }
        });
    }
}
