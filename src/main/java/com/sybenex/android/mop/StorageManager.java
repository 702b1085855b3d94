/*
 * Reaches the member's cloud storage through one shared instance. Each write first fetches the
 * stored session and executes a StorageRequest built with it. Each read sends a session-authorised
 * request for a formatted path through read. When no session is stored, getSession routes the call
 * through the logout path and nothing is sent. Every result comes back through the same listener
 * shape: the response data as a success, or, once checkSessionError has handled the failure, an
 * error in the caller's api domain.
 */
package com.sybenex.android.mop;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.StorageRequest;
import com.sybenex.android.mop.utils.NcResultBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's cloud storage, with the stored session: the reads are GETs on the paths below, the
 * changes go through StorageRequest.
 */
class StorageManager extends BaseManager {

    /**
     * Volatile so that the double-checked get never sees a half-built instance that another thread
     * published.
     */
    private static volatile StorageManager mInstance;

    private StorageManager() {
    }

    /**
     * Double-checked locking: the outer check keeps later calls lock-free, and the second check
     * inside the lock stops two threads that both saw null from each creating an instance.
     */
    static StorageManager get() {
        if (mInstance == null) {
            synchronized (StorageManager.class) {
                if (mInstance == null) {
                    mInstance = new StorageManager();
                }
            }
        }
        return mInstance;
    }

    void addBucket(String bucketName, JSONObject metadata, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        // A null session means the logout path has already answered the callback, so returning
        // here keeps it from being answered twice.
        if (session == null) return;
        StorageRequest.addBucket(bucketName, metadata, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void removeBucket(String bucketName, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        StorageRequest.removeBucket(bucketName, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void addBucketObject(String bucketName, String objectName, String value, JSONObject metadata, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        StorageRequest.addBucketObject(bucketName, objectName, value, metadata, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void updateBucketObject(String bucketName, String objectName, String value, int expirationSeconds, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        StorageRequest.updateBucketObject(bucketName, objectName, value, expirationSeconds, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void removeBucketObject(String bucketName, String objectName, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        StorageRequest.removeBucketObject(bucketName, objectName, session, getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    void getBuckets(int offset, int count, NcCallback callback, MetaData metaData) {
        // The path format takes the count before the offset, so getBuckets(20, 10, ...) (offset
        // 20, count 10) fills it with 10 and then 20.
        read(String.format(Constants.ApiUri.STORAGE_GET_BUCKETS, count, offset), callback, metaData);
    }

    void getBucket(String bucketName, NcCallback callback, MetaData metaData) {
        // Uri.encode escapes the bucket name, so a name with a slash or a space stays one path
        // segment instead of changing the path.
        read(String.format(Constants.ApiUri.STORAGE_GET_BUCKET, Uri.encode(bucketName)), callback, metaData);
    }

    void getBucketObjects(String bucketName, int offset, int count, NcCallback callback, MetaData metaData) {
        read(String.format(Constants.ApiUri.STORAGE_GET_BUCKET_OBJECTS, Uri.encode(bucketName), count, offset), callback, metaData);
    }

    void getBucketObject(String bucketName, String objectName, NcCallback callback, MetaData metaData) {
        read(String.format(Constants.ApiUri.STORAGE_GET_BUCKET_OBJECT, Uri.encode(bucketName), Uri.encode(objectName)), callback, metaData);
    }

    /**
     * The names, each {"bucket_name", "name"}, go in the query as one JSON array.
     */
    void getMultipleBucketObjects(JSONArray bucketObjectNames, NcCallback callback, MetaData metaData) {
        NcJSONObject query = new NcJSONObject();
        query.put("bucket_objects", bucketObjectNames);
        // The array goes in as the value of bucket_objects through addParameterToUrl rather than
        // Uri.encode, and read sends it with no body.
        read(Utils.addParameterToUrl(Constants.ApiUri.STORAGE_GET_MULTIPLE_BUCKET_OBJECTS, query), callback, metaData);
    }

    private void read(String path, NcCallback callback, MetaData metaData) {
        String session = getSession(callback, metaData);
        if (session == null) return;
        // Method 0 is Volley's GET; the request has no body and carries the session as its access
        // token.
        new NcHttpRequest(0, path, null, new NcAccessToken(NcAccessToken.Type.SESSION, session),
                getHttpRequestListener(callback, metaData)).execute(metaData);
    }

    /**
     * The stored session, or null after the logout path has answered the callback.
     */
    private String getSession(NcCallback callback, MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            logoutInternalWithCallback(metaData.getApiDomain(), callback);
            return null;
        }
        return session;
    }

    private BaseHttpRequest.Listener getHttpRequestListener(final NcCallback callback, final MetaData metaData) {
        return new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // A null callback is allowed: the request still runs and its result is dropped.
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(response.getData()));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // The failed response first goes through checkSessionError, and only the response
                // it hands back becomes the caller's error.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse resultResponse) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), resultResponse));
                        }
                    }
                }, metaData);
            }
        };
    }
}
