/*
 * Exposes device and utility queries from NcUtil to the native game layer in two styles.
 * checkAndroidEmulator, getDeviceModelName, getTimeZoneOffset and getUniqueId answer synchronously
 * on the caller's thread, falling back to false or "" on null or parse failure. getAdvertisingId,
 * getDeviceResource and openAppSettings post work to the UI thread and reply later through
 * nativeCallback with the caller's callbackId. getAdvertisingId_Internal blocks the caller until a
 * value is available and caches the advertising id in the static mAdid for every later call.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcUtil;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.Map;

import org.json.JSONException;

public class NcUtilUnreal
{
    private static final String TAG = "NcUtilUnreal";
    /**
     * Cached advertising id shared by all instances. Null means no value has been fetched yet; ""
     * means the lookup failed or was interrupted. It is volatile so that the polling loop in
     * getAdvertisingId_Internal sees the write made by the callback.
     */
    private static volatile String mAdid;
    private static native void nativeCallback(String callbackId, String result);

    /**
     * Synchronous check that returns NcUtil's verdict, or false if the params fail to parse.
     */
    public boolean checkAndroidEmulator(Activity activity, String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUtilUnreal checkAndroidEmulator Start : Params : " + jsonParamsString);
        boolean result = false;
        try
        {
            SdkParams sdkParams = new SdkParams(jsonParamsString);
            result = NcUtil.checkAndroidEmulator(sdkParams.getMetaData());
            return result;
        }
        catch(JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
        }
        return result;
    }

    /**
     * Asynchronous form of the advertising id query. Each call asks NcUtil anew and forwards the
     * NcResult through nativeCallback; this path neither reads nor writes the mAdid cache.
     */
    public void getAdvertisingId(final String callbackId, final Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUtilUnreal getAdvertisingId Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcUtil.getAdvertisingId(activity, new NcCallback()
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
     * Returns the advertising id directly, blocking until it is known. The first call triggers one
     * NcUtil lookup and polls mAdid every 100 ms until the callback stores either the id or "".
     * For example, a callback arriving after about 250 ms means three sleeps before the method
     * returns. Later calls return the cached value at once, including a cached "".
     */
    public String getAdvertisingId_Internal(Activity activity)
    {
        LogUtils.d("DEBUG", "NcUtilUnreal getAdvertisingId_Internal Start");
        // Holding the class lock ensures only one caller starts a lookup; other callers wait here
        // and then find mAdid already set. The callback does not take this lock, so it can store
        // the value while the lock is held.
        synchronized(NcUtilUnreal.class)
        {
        if(mAdid == null)
        {
            NcUtil.getAdvertisingId(activity, new NcCallback()
            {
                @Override
                public void onCompleted(NcResult result)
                {
                    if(result.isSucceed())
                    {
                        try
                        {
                            // A successful result without an "adid" key is stored as "", which
                            // ends the wait and is cached like any other value.
                            if(result.getData().has("adid"))
                            {
                                mAdid = result.getData().getString("adid");
                            }
                            else
                            {
                                mAdid = "";
                            }
                        }
                        catch(JSONException e)
                        {
                            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                            mAdid = "";
                        }
                    }
                    else
                    {
                        mAdid = "";
                    }
                }
            });
            // Block until the callback has stored a value
            while(mAdid == null)
            {
                try
                {
                    Thread.sleep(100);
                }
                catch(InterruptedException ie)
                {
                    // Interruption sets "" to end the loop. Thread.sleep clears the thread's
                    // interrupt flag when it throws, and the callback may later overwrite this ""
                    // with the real id.
                    mAdid = "";
                }
            }
            return mAdid;
        }
        else
        {
            return mAdid;
        }
        }
    }

    /**
     * Synchronous; returns the device model name, or "" when NcUtil returns null or the params
     * fail to parse.
     */
    public String getDeviceModelName(Activity activity, String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUtilUnreal getDeviceModelName Start : Params : " + jsonParamsString);
        String result = "";
        try
        {
            SdkParams sdkParams = new SdkParams(jsonParamsString);
            String deviceModelName = NcUtil.getDeviceModelName(sdkParams.getMetaData());
            return deviceModelName == null ? result : deviceModelName;
        }
        catch(JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * Requests a device resource. "type" is an int and "options" is converted to a Map by
     * SdkParams.getObjectMap; the activity is passed through to NcUtil as well.
     */
    public void getDeviceResource(final String callbackId, final Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal getDeviceResource Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    int type = sdkParams.getInt("type");
                    Map<String, Object> options = sdkParams.getObjectMap("options");

                    NcUtil.getDeviceResource(activity, type, options, new NcCallback()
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
     * Synchronous; returns NcUtil's time zone offset string unchanged, or "" when it is null or
     * the params fail to parse.
     */
    public String getTimeZoneOffset(Activity activity, String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUtilUnreal getTimeZoneOffset Start : Params : " + jsonParamsString);
        String result = "";
        try
        {
            SdkParams sdkParams = new SdkParams(jsonParamsString);
            String timeZoneOffset = NcUtil.getTimeZoneOffset(sdkParams.getMetaData());
            return timeZoneOffset == null ? result : timeZoneOffset;
        }
        catch(JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * Synchronous; returns the unique id from NcUtil, or "" when it is null or the params fail to
     * parse.
     */
    public String getUniqueId(Activity activity, String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUtilUnreal getUniqueId Start : Params : " + jsonParamsString);
        String result = "";
        try
        {
            SdkParams sdkParams = new SdkParams(jsonParamsString);
            String uniqueId = NcUtil.getUniqueId(sdkParams.getMetaData());
            return uniqueId == null ? result : uniqueId;
        }
        catch(JSONException e)
        {
            LogUtils.d("DEBUG", "JsonException" + e.getMessage());
            return "";
        }
    }

    /**
     * Opens the app's settings using the given activity. The outcome is reported through
     * nativeCallback; a parse failure is only logged and produces no reply.
     */
    public void openAppSettings(final String callbackId, final Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcUserUnreal openAppSettings Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);

                    NcUtil.openAppSettings(activity, new NcCallback()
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
}
