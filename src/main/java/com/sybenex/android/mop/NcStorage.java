/*
 * The rules kept before any request is sent are these: bucket and object names must be non-empty,
 * and an object's value need only be non-null, so an empty string can be stored. Paging takes an
 * offset of 0 or more and a count of 1 or more, with no upper bound. JSON arguments are passed on
 * as given; the metadata objects are only logged and may be null. Whenever a check fails, the
 * method returns before StorageManager is called.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static entry points for the member's cloud storage: buckets and the objects in them. Each call
 * tags its metadata, wraps the callback for the API log, validates, then hands off to
 * StorageManager.
 */
public class NcStorage {
    private static final String TAG = NcStorage.class.getSimpleName();

    public static void addBucket(String bucketName, JSONObject metadata, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "addBucket", NcDomain.NcStorage_AddBucket);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // metadata has no validator and is only recorded, so null passes and reaches
        // StorageManager unchanged.
        validate.setLog("metadata=%s", metadata);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        if (!validate.isValid()) return;

        StorageManager.get().addBucket(bucketName, metadata, callback, metaData);
    }

    public static void addBucketObject(String bucketName, String objectName, String value, JSONObject metadata,
                                       NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "addBucketObject", NcDomain.NcStorage_AddBucketObject);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("metadata=%s", metadata);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        // value is checked for null only, not emptiness, so storing "" is allowed while null is
        // rejected.
        validate.addValidator(new NotNullValidator("value", value));
        if (!validate.isValid()) return;

        StorageManager.get().addBucketObject(bucketName, objectName, value, metadata, callback, metaData);
    }

    public static void getBucket(String bucketName, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getBucket", NcDomain.NcStorage_GetBucket);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // bucketName must be non-empty; whether the bucket exists is left to StorageManager.
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        if (!validate.isValid()) return;

        StorageManager.get().getBucket(bucketName, callback, metaData);
    }

    public static void getBucketObject(String bucketName, String objectName, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getBucketObject", NcDomain.NcStorage_GetBucketObject);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        if (!validate.isValid()) return;

        StorageManager.get().getBucketObject(bucketName, objectName, callback, metaData);
    }

    /**
     * offset starts at 0, and count must be at least 1.
     */
    public static void getBucketObjects(String bucketName, int offset, int count, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getBucketObjects", NcDomain.NcStorage_GetBucketObjects);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        // Only a minimum is set for each value, so offset 0 with count 1 passes, as do very large
        // values. A count of 0 or an offset of -1 is rejected.
        validate.addValidator(new RangeValidator("offset", offset).setMin(0));
        validate.addValidator(new RangeValidator("count", count).setMin(1));
        if (!validate.isValid()) return;

        StorageManager.get().getBucketObjects(bucketName, offset, count, callback, metaData);
    }

    public static void getBuckets(int offset, int count, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getBuckets", NcDomain.NcStorage_GetBuckets);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // These are the same paging bounds as in getBucketObjects, without a bucket name: offset
        // of 0 or more, count of 1 or more.
        validate.addValidator(new RangeValidator("offset", offset).setMin(0));
        validate.addValidator(new RangeValidator("count", count).setMin(1));
        if (!validate.isValid()) return;

        StorageManager.get().getBuckets(offset, count, callback, metaData);
    }

    /**
     * Each name is an object {"bucket_name": ..., "name": ...}.
     */
    public static void getMultipleBucketObjects(JSONArray bucketObjectNames, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMultipleBucketObjects", NcDomain.NcStorage_GetMultipleBucketObjects);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // An empty JSONArray is rejected, but the entries are not inspected, so an entry without
        // "bucket_name" or "name" still passes to StorageManager.
        validate.addValidator(new NotEmptyValidator("bucketObjectNames", bucketObjectNames));
        if (!validate.isValid()) return;

        StorageManager.get().getMultipleBucketObjects(bucketObjectNames, callback, metaData);
    }

    public static void removeBucket(String bucketName, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "removeBucket", NcDomain.NcStorage_RemoveBucket);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // Only the name is checked; the bucket's contents are not examined here.
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        if (!validate.isValid()) return;

        StorageManager.get().removeBucket(bucketName, callback, metaData);
    }

    public static void removeBucketObject(String bucketName, String objectName, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "removeBucketObject", NcDomain.NcStorage_RemoveBucketObject);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // Both names must be non-empty, just as in getBucketObject.
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        if (!validate.isValid()) return;

        StorageManager.get().removeBucketObject(bucketName, objectName, callback, metaData);
    }

    /**
     * expirationSeconds must not be negative.
     */
    public static void updateBucketObject(String bucketName, String objectName, String value, int expirationSeconds,
                                          NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "updateBucketObject", NcDomain.NcStorage_UpdateBucketObject);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.addValidator(new NotEmptyValidator("bucketName", bucketName));
        validate.addValidator(new NotEmptyValidator("objectName", objectName));
        // As in addBucketObject, an empty value is allowed but null is not.
        validate.addValidator(new NotNullValidator("value", value));
        // Zero passes the minimum and -1 does not; no upper limit is applied.
        validate.addValidator(new RangeValidator("expirationSeconds", expirationSeconds).setMin(0));
        if (!validate.isValid()) return;

        // All four values reach StorageManager only after every validator above has passed.
        StorageManager.get().updateBucketObject(bucketName, objectName, value, expirationSeconds, callback, metaData);
    }
}
