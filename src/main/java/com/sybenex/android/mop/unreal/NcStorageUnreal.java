/*
 * Bridges bucket and bucket-object storage requests from the native game layer to NcStorage and
 * sends each result back through nativeCallback, keyed by the caller's callbackId. Every public
 * method follows the same path. It logs the raw JSON, posts work to the activity's UI thread and
 * parses the string with SdkParams. It then calls the matching NcStorage operation with an
 * NcCallback that serializes the NcResult with toJsonString. Each method returns before the
 * request runs, so results arrive only through nativeCallback. No state is shared between calls.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;

import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.NcStorage;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NcStorageUnreal
{
    private static final String TAG = "NcStorageUnreal";
    /**
     * Native entry point that hands a finished request back to the native side: callbackId is the
     * caller's own token, echoed back unchanged so it can match the reply to its request, and
     * result is the NcResult rendered as a JSON string.
     */
    private static native void nativeCallback(String callbackId, String result);

    /**
     * Creates a bucket from the top-level "bucketName" and "metadata" fields of jsonParamsString;
     * sdkParams.getMetaData() is passed separately as the last argument to NcStorage.
     */
    public void addBucket(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal addBucket Start with params : " + jsonParamsString);
        // The work is posted with runOnUiThread, so this method returns at once and the NcStorage
        // call happens later on the main thread. If the caller is already on the UI thread,
        // Android runs the Runnable immediately instead.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Parsing happens inside the Runnable, so a malformed string is detected only
                    // on the UI thread, after this method has already returned.
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcStorage.addBucket(sdkParams.getString("bucketName"), sdkParams.getJSONObject("metadata"),
                            new NcCallback()
                            {
                                @Override
                                public void onCompleted(NcResult result)
                                {
                                    // The reply always carries the same callbackId that came in,
                                    // which is why callbackId is declared final and captured by
                                    // the anonymous callback.
                                    nativeCallback(callbackId, result.toJsonString());
                                }
                            },
                            sdkParams.getMetaData());
                }
                catch(JSONException e)
                {
                    // Only JSONException is caught: it is logged and nativeCallback is never
                    // invoked, so a caller waiting on this callbackId receives no reply at all for
                    // bad input. Other exceptions are not caught here and surface on the UI
                    // thread.
                    LogUtils.d("DEBUG", "JsonException" + e.getMessage());
                }
            }
        });
    }

    /**
     * Adds one object to a bucket. The object's fields come from a nested "bucketObject" JSON
     * object, while "metadata" is read from the top level.
     */
    public void addBucketObject(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal addBucketObject Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    JSONObject bucketObject = sdkParams.getJSONObject("bucketObject");
                    JSONObject metadata = sdkParams.getJSONObject("metadata");

                    // Inside bucketObject the keys are snake_case ("bucket_name", "name",
                    // "value"), unlike the camelCase "bucketName" used by the bucket-level
                    // methods. For example,
                    // {"bucketObject":{"bucket_name":"b","name":"n","value":"v"},"metadata":{}}
                    // yields addBucketObject("b", "n", "v", {}, ...). A missing nested key throws
                    // JSONException and no reply is sent.
                    NcStorage.addBucketObject(bucketObject.getString("bucket_name"), bucketObject.getString("name"),
                            bucketObject.getString("value"), metadata, new NcCallback()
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
     * Fetches one bucket named by the top-level "bucketName" field and forwards the NcResult
     * unchanged to nativeCallback.
     */
    public void getBucket(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal getBucket Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcStorage.getBucket(sdkParams.getString("bucketName"),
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
     * Fetches a single object. Unlike addBucketObject, this method takes the flat top-level fields
     * "bucketName" and "objectName" rather than a nested bucketObject.
     */
    public void getBucketObject(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal getBucketObject Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcStorage.getBucketObject(sdkParams.getString("bucketName"), sdkParams.getString("objectName"),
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
     * Lists the objects in one bucket as a page. "offset" and "count" are read as ints and passed
     * straight through, so {"bucketName":"b","offset":20,"count":10} asks NcStorage for ten
     * objects starting at position 20.
     */
    public void getBucketObjects(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal getBucketObject Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcStorage.getBucketObjects(sdkParams.getString("bucketName"), sdkParams.getInt("offset"),
                            sdkParams.getInt("count"),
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
     * Lists buckets as a page using only the top-level "offset" and "count" ints; no bucket name
     * is involved.
     */
    public void getBuckets(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal getBuckets Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcStorage.getBuckets(sdkParams.getInt("offset"), sdkParams.getInt("count"), new NcCallback()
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
     * Fetches several objects in one request. The "bucketObjectNames" JSONArray is handed to
     * NcStorage as-is, without any per-element checking or conversion here.
     */
    public void getMultipleBucketObjects(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal getMultipleBucketObjects Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcStorage.getMultipleBucketObjects(sdkParams.getJSONArray("bucketObjectNames"),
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
     * Deletes the bucket named by the top-level "bucketName" field and reports the outcome through
     * nativeCallback.
     */
    public void removeBucket(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal removeBucket Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    NcStorage.removeBucket(sdkParams.getString("bucketName"),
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
     * Deletes one object identified by the nested bucketObject's "bucket_name" and "name". The
     * object's "value" field is not read, so it may be absent.
     */
    public void removeBucketObject(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal removeBucketObject Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    JSONObject bucketObject = sdkParams.getJSONObject("bucketObject");

                    NcStorage.removeBucketObject(bucketObject.getString("bucket_name"), bucketObject.getString("name"), new NcCallback()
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
     * Rewrites an object's value. "bucket_name", "name" and "value" come from the nested
     * bucketObject, while "expirationSeconds" is read as an int from the top level of the params,
     * not from inside bucketObject.
     */
    public void updateBucketObject(final String callbackId, Activity activity, final String jsonParamsString)
    {
        LogUtils.d("DEBUG", "NcStorageUnreal updateBucketObject Start with params : " + jsonParamsString);
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    SdkParams sdkParams = new SdkParams(jsonParamsString);
                    JSONObject bucketObject = sdkParams.getJSONObject("bucketObject");

                    NcStorage.updateBucketObject(bucketObject.getString("bucket_name"), bucketObject.getString("name"), bucketObject.getString("value"), sdkParams.getInt("expirationSeconds"), new NcCallback()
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
