/*
 * Forwards account and profile requests from the native game layer to NcUser, returning each
 * result as JSON through nativeCallback tagged with the caller's callbackId. Most methods post
 * their work to the activity's UI thread, parse the JSON params with SdkParams, and pass an
 * NcCallback that serializes the NcResult. getGameAccountId is the one synchronous method: it runs
 * on the caller's thread and returns a string directly. A JSONException in any method is only
 * logged. For the asynchronous methods this means no reply is ever sent for that callbackId.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcUser;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;

public class NcUserUnreal
{
    private static final String TAG = "NcUserUnreal";
    /**
     * Delivers a finished request to the native side. The callbackId is the caller's token
     * returned unchanged, and result is NcResult.toJsonString().
     */
    private static native void nativeCallback(String callbackId, String result);

    /**
     * Requests the signed-in account's info. Apart from the callback, the only argument passed on
     * is sdkParams.getMetaData().
     */
    public void getAccountInfo(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal.getAccountInfo started with params : " + jsonParamsString);
        // runOnUiThread makes this method return immediately; the NcUser call and its reply happen
        // later on the main thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcUser.getAccountInfo(new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult result)
                        {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch(JSONException e)
                {
                    // When parsing fails, only a log line is written. nativeCallback is not
                    // called, so the native caller gets no answer for this callbackId.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Lists accounts for the game identified by the "gameCode" string in the params.
     */
    public void getAccountsByGameCode(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal getAccountsByGameCode Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcUser.getAccountsByGameCode(sdkParams.getString("gameCode"),
                            new NcCallback()
                            {
                                @Override
                                public void onCompleted(NcResult result)
                                {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            },
                            sdkParams.getMetaData());
                }
                catch(JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Requests associated account info. As with getAccountInfo, only metadata accompanies the
     * callback.
     */
    public void getAssociatedAccountInfo(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal getAssociatedAccountInfo Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcUser.getAssociatedAccountInfo(new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult result)
                        {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    }, sdkParams.getMetaData());
                }
                catch(JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Chooses between two NcUser overloads depending on "authProviderString". The value "all"
     * calls the single-argument form, which is given no metadata. Any other value is passed
     * through with metadata. The comparison is case-sensitive, so "All" takes the second path.
     */
    public void getAssociatedAuthProviders(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal getAssociatedAccountInfo Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    String authProviderString = sdkParams.getString("authProviderString");
                    // If "authProviderString" comes back null, neither overload is called and
                    // nativeCallback never fires, so the caller receives no reply.
                    if(authProviderString != null)
                    {
                        if (authProviderString.equals("all"))
                        {
                            // The "all" branch uses the overload that takes only the callback, so
                            // sdkParams.getMetaData() is not forwarded on this path.
                            NcUser.getAssociatedAuthProviders(new NcCallback()
                            {
                                @Override
                                public void onCompleted(NcResult result)
                                {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            });
                        }
                        else
                        {
                            NcUser.getAssociatedAuthProviders(authProviderString,
                                    new NcCallback()
                                    {
                                        @Override
                                        public void onCompleted(NcResult result)
                                        {
                                            nativeCallback(callbackId, result.toJsonString());
                                        }
                                    },
                                    sdkParams.getMetaData());
                        }
                    }
                }
                catch(JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread with no callbackId. It returns NcUser's game
     * account id, substituting "" when NcUser returns null or when the params fail to parse.
     * Callers therefore cannot tell "no id" apart from a parse error.
     */
    public String getGameAccountId(String jsonParamsString)
    {
        try
        {
            SdkParams sdkParams = new SdkParams(jsonParamsString);
            String gameAccountId = NcUser.getGameAccountId(sdkParams.getMetaData());
            return gameAccountId == null ? "" : gameAccountId;
        }
        catch(JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * Fetches the current user's profile. NcUser.getMyProfile is called with the callback alone;
     * the params are still parsed first, so a parse failure means no request is made and no reply
     * is sent.
     */
    public void getMyProfile(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal getMyProfile Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcUser.getMyProfile(new NcCallback()
                    {
                        @Override
                        public void onCompleted(NcResult result)
                        {
                            nativeCallback(callbackId, result.toJsonString());
                        }
                    });
                }
                catch(JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches a profile image for the "gameAccountId" in the params. The "extraData" object is
     * converted by SdkParams.getObjectMap into a Map, which is passed along with metadata.
     */
    public void getProfileImage(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal getProfileImage Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcUser.getProfileImage(sdkParams.getString("gameAccountId"), sdkParams.getObjectMap("extraData"), new NcCallback()
                            {
                                @Override
                                public void onCompleted(NcResult result)
                                {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            },
                            sdkParams.getMetaData());
                }
                catch(JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Removes the current user's profile image. The only request-specific input is the "extraData"
     * map.
     */
    public void removeMyProfileImage(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal removeMyProfileImage Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcUser.removeMyProfileImage(sdkParams.getObjectMap("extraData"), new NcCallback()
                            {
                                @Override
                                public void onCompleted(NcResult result)
                                {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            },
                            sdkParams.getMetaData());
                }
                catch(JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Sets the current user's profile image from the "imageType" and "imageKey" strings plus the
     * "extraData" map, in that argument order.
     */
    public void setMyProfileImage(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal setMyProfileImage Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcUser.setMyProfileImage(sdkParams.getString("imageType"), sdkParams.getString("imageKey"), sdkParams.getObjectMap("extraData"),
                            new NcCallback()
                            {
                                @Override
                                public void onCompleted(NcResult result)
                                {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            },
                            sdkParams.getMetaData());
                }
                catch(JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Uploads a new profile image. "image" is read as a plain string and handed to NcUser together
     * with the "extraData" map and metadata.
     */
    public void uploadMyProfileImage(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal uploadMyProfileImage Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcUser.uploadMyProfileImage(sdkParams.getString("image"), sdkParams.getObjectMap("extraData"),
                            new NcCallback()
                            {
                                @Override
                                public void onCompleted(NcResult result)
                                {
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            },
                            sdkParams.getMetaData());
                }
                catch(JSONException e)
                {
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

}
