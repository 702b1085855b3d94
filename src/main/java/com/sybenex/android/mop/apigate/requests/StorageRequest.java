/*
 * Builds the session-authenticated HTTP requests that change cloud storage. Each public factory
 * makes a JSON body where one is needed and builds the path from an Apis template through
 * bucketPath or objectPath. It returns an NcHttpRequest that carries a SESSION access token built
 * from sessionId, plus the caller's listener. The class keeps no state, so the factories can be
 * called in any order.
 */
package com.sybenex.android.mop.apigate.requests;

import android.net.Uri;

import com.android.volley.Request;

import com.sybenex.android.mop.NcAccessToken;
import com.sybenex.android.mop.NcHttpRequest;
import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.NcJSONObject;

import org.json.JSONObject;

/**
 * The cloud storage changes: buckets are added and removed, bucket objects added, updated and
 * removed. Bucket and object names are path segments.
 */
public class StorageRequest {

    /**
     * Creates a bucket with a POST to its path; the body holds only the metadata object, under
     * "metadata".
     */
    public static NcHttpRequest addBucket(String bucketName, JSONObject metadata, String sessionId, BaseHttpRequest.Listener listener) {
        NcJSONObject body = new NcJSONObject();
        body.put("metadata", metadata);
        return new NcHttpRequest(Request.Method.POST, bucketPath(bucketName), body, new NcAccessToken(NcAccessToken.Type.SESSION, sessionId), listener);
    }

    /**
     * A DELETE sends no body, so null is passed in its place.
     */
    public static NcHttpRequest removeBucket(String bucketName, String sessionId, BaseHttpRequest.Listener listener) {
        return new NcHttpRequest(Request.Method.DELETE, bucketPath(bucketName), null, new NcAccessToken(NcAccessToken.Type.SESSION, sessionId), listener);
    }

    /**
     * Adds an object with a POST that sends both its value and its metadata.
     */
    public static NcHttpRequest addBucketObject(String bucketName, String objectName, String value, JSONObject metadata, String sessionId, BaseHttpRequest.Listener listener) {
        NcJSONObject body = new NcJSONObject();
        body.put("value", value);
        body.put("metadata", metadata);
        return new NcHttpRequest(Request.Method.POST, objectPath(bucketName, objectName), body, new NcAccessToken(NcAccessToken.Type.SESSION, sessionId), listener);
    }

    /**
     * Unlike addBucketObject, the update is a PUT whose body carries expiration_seconds instead of
     * metadata.
     */
    public static NcHttpRequest updateBucketObject(String bucketName, String objectName, String value, int expirationSeconds, String sessionId, BaseHttpRequest.Listener listener) {
        NcJSONObject body = new NcJSONObject();
        body.put("value", value);
        body.put("expiration_seconds", expirationSeconds);
        return new NcHttpRequest(Request.Method.PUT, objectPath(bucketName, objectName), body, new NcAccessToken(NcAccessToken.Type.SESSION, sessionId), listener);
    }

    public static NcHttpRequest removeBucketObject(String bucketName, String objectName, String sessionId, BaseHttpRequest.Listener listener) {
        return new NcHttpRequest(Request.Method.DELETE, objectPath(bucketName, objectName), null, new NcAccessToken(NcAccessToken.Type.SESSION, sessionId), listener);
    }

    private static String bucketPath(String bucketName) {
        // Uri.encode percent-encodes '/' and the other reserved characters. A name like "a/b"
        // becomes "a%2Fb", so it stays one path segment instead of adding a level.
        return String.format(Apis.STORAGE_MODIFY_BUCKET, Uri.encode(bucketName));
    }

    private static String objectPath(String bucketName, String objectName) {
        // The template takes the bucket first and the object second, and both names are encoded
        // the same way.
        return String.format(Apis.STORAGE_MODIFY_BUCKET_OBJECT, Uri.encode(bucketName), Uri.encode(objectName));
    }
}
