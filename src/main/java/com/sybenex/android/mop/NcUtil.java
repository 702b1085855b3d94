/*
 * Groups device and app utilities: an emulator check, opening this app's system settings page,
 * fetching a camera or gallery resource, the device model, the advertising ID, the local UTC
 * offset and a persisted unique identifier. Each public operation takes the same entry path. A
 * short overload passes a null MetaData, and the full form tags it with this class's tag, the
 * operation name and an NcDomain code, runs Validate and returns early on failure. Synchronous
 * getters hand their value to ApiLogManager end, while asynchronous ones report through a callback
 * wrapped by ApiLogHelper. The *Internal helpers do the work without validation or API logging.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.DeviceResourceFragment;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class NcUtil {
    private static final String TAG = "NcUtil";

    /**
     * Check Android Emulator
     *
     * @return true if using emulator, otherwise false.
     */
    public static boolean checkAndroidEmulator() {
        return checkAndroidEmulator(null);
    }

    /**
     * Treats the device as an emulator exactly when NcPreference holds an emulator name. false is
     * also returned when validation fails, so it does not prove a real device. The result is
     * logged as the text "true" or "false".
     */
    public static boolean checkAndroidEmulator(MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"checkAndroidEmulator",NcDomain.NcUtil_CheckAndroidEmulator);

        Validate v = new Validate(injectedMeta);
        if(!v.isValid()) {
            return false;
        }

        boolean isEmulator = NcPreference.getAndroidEmulatorName() != null;
        ApiLogManager.get().end(String.valueOf(isEmulator), injectedMeta);
        return isEmulator;
    }

    /**
     * Open App Settings The [App info] view in Phone Settings.
     *
     * @param activity
     *            Activity
     * @param callback
     *            Callback
     */
    public static void openAppSettings(Activity activity, NcCallback callback) {
        openAppSettings(activity, callback, null);
    }

    public static void openAppSettings(Activity activity, NcCallback callback, MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG, "openAppSettings", NcDomain.NcUtil_OpenAppSettings);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback, injectedMeta);

        final Validate v = new Validate(injectedCallback, injectedMeta);
        v.addValidator(new NotNullValidator("activity", activity));
        if (!v.isValid()) {
            return;
        }

        // The API log is closed and success is reported before the settings screen is launched, so
        // success means the request passed validation, not that the screen opened. The "package:"
        // URI names this app so the system shows its own App info page.
        ApiLogManager.get().end(injectedMeta);
        if (injectedCallback != null) {
            injectedCallback.onCompleted(NcResultBuilder.buildSuccess());
        }

        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(settingsIntent);
    }

    /**
     * Get Device Resource
     *
     * @param activity
     *            Activity
     * @param type
     *            resource type, 0 or 1
     */
    public static void getDeviceResource(Activity activity, final int type, Map<String, Object> options, NcCallback callback) {
        getDeviceResource(activity, type, options, callback,null);
    }

    /**
     * Obtains a resource string from DeviceResourceFragment, started as a camera request (type 0)
     * or a gallery request (type 1), and delivers it through a callback rather than a return
     * value. The internal callback is registered under GET_DEVICE_RESOURCE first, then the
     * fragment is launched with a Bundle carrying the request type and optional image settings, so
     * the callback is in place before the fragment can answer.
     */
    public static void getDeviceResource(Activity activity, final int type, Map<String, Object> options, final NcCallback callback, MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG, "getDeviceResource", NcDomain.NcUtil_GetDevicelResource);
        final NcCallback apiCallback = ApiLogHelper.wrap(callback, injectedMeta);

        Validate v = new Validate(apiCallback, injectedMeta);
        v.setLog("type=%s, options=%s", type, options);
        v.addValidator(new NotNullValidator("activity", activity));
        v.addValidator(new RangeValidator("type", type).setMin(0).setMax(1));
        if(!v.isValid()) {
            return;
        }

        // Device Resource Callback
        InternalCallbackHelper.get().registerCallback(InternalCallbackHelper.CallbackId.GET_DEVICE_RESOURCE, new InternalCallback() {

            @Override
            public Object callback(Object... params) {
                NcResult result;

                // params has a fixed shape, with params[0] as a Boolean success flag. On success
                // params[1] is the resource string, returned as JSON with the requested type, e.g.
                // {"type":1,"resource":...}. On failure params[1] is an Integer code and params[2]
                // a message, which become an error under this API's domain.
                if ((Boolean)params[0]) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("type", type);
                        json.put("resource", (String)params[1]);
                    } catch (JSONException e) {
                    }

                    result = NcResultBuilder.buildSuccess(json);
                } else {
                    Integer code = (Integer) params[1];
                    String message = (String) params[2];
                    result = NcResultBuilder.buildError(injectedMeta.getApiDomain(), code, message);
                }

                if (apiCallback != null) {
                    apiCallback.onCompleted(result);
                }

                return null;
            }
        });

        Bundle params = new Bundle();
        // Request type passed to DeviceResourceFragment
        switch (type) {
            case 0:
                params.putInt("type", DeviceResourceFragment.REQUEST_FROM_CAMERA);
                break;
            case 1:
                params.putInt("type", DeviceResourceFragment.REQUEST_FROM_GALLERY);
                break;
            default:
                params.putInt("type", 0);
                break;
        }

        // Options are read only when the map is non-empty; the inner type test always holds after
        // validation.
        if (options != null && options.size() > 0) {
            if (type == 0 || type == 1) {
                Object tempImageSize = options.get("image_size");
                String tempImageFormat = (String) options.get("image_format");

                LogUtils.d(TAG,"temp ImageSize=%s, ImageFormat=%s", tempImageSize, tempImageFormat);

                int imageSize;
                String imageFormat;

                // A missing image_size becomes 0. 512, 512.0 and "512" give 512, and a fraction is
                // dropped. Text that is not a number makes Double.valueOf throw
                // NumberFormatException.
                imageSize = tempImageSize != null ? Double.valueOf(tempImageSize.toString()).intValue() : 0;
                // image_format is kept only when its lower-cased text matches png, jpeg or jpg in
                // full, and it keeps the caller's casing. For example, "PNG" stays "PNG", while
                // "gif" or "png8" become null.
                imageFormat = tempImageFormat != null && tempImageFormat.toLowerCase().matches("png|jpeg|jpg") ? tempImageFormat : null;

                params.putInt("image_size", imageSize);
                params.putString("image_format", imageFormat);
            }
        }

        Utils.startNcActivity(activity, DeviceResourceFragment.class, params);
    }


    /**
     * Get Model Name
     *
     * @return the device model name
     */
    public static String getDeviceModelName() {
        return getDeviceModelName(null);
    }

    public static String getDeviceModelName(MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"getDeviceModelName",NcDomain.NcUtil_GetDeviceModelName);

        Validate v = new Validate(injectedMeta);

        if(!v.isValid()) {
            return null;
        }

        String res;

        // The try also covers ApiLogManager end, so an exception there is logged as a warning and
        // turns the result into null.
        try {
            res = Build.MODEL;
            ApiLogManager.get().end(res, injectedMeta);
        } catch (Exception e) {
            LogUtils.w(TAG, "Exception : ", e);
            return null;
        }

        return res;
    }

    /**
     * Get Advertising ID
     */
    public static void getAdvertisingId(Context context, NcCallback callback) {
        getAdvertisingId(context, callback,null);
    }

    public static void getAdvertisingId(final Context context, final NcCallback callback, MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG, "getAdvertisingId",NcDomain.NcUtil_GetAdvertisingId);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback,injectedMeta);

        // Validate gets only injectedMeta and false here, not the callback; on validation failure
        // the method simply returns.
        final Validate v = new Validate(injectedMeta, false);
        v.addValidator(new NotNullValidator("context", context));

        if (!v.isValid()) {
            return;
        }

        NcUtil.getAdvertisingIdInternal(context, injectedCallback);
    }

    /**
     * Reads the advertising ID in doInBackground, off the main thread, because
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not run on the main thread. The
     * result is reported to callback from onPostExecute on the main thread. THREAD_POOL_EXECUTOR
     * lets the task run alongside other AsyncTasks instead of queuing on the serial default
     * executor.
     */
    static void getAdvertisingIdInternal(final Context context, final NcCallback callback) {
        final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... urls) {
                // adid starts as "" and stays so for a null Info, a null id or any exception,
                // which are only logged as warnings. The caller therefore gets a success result
                // whose adid may be empty.
                String adid = "";

                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo == null) {
                        return adid;
                    }

                    adid = adInfo.getId();
                    if(adid == null) {
                        adid = "";
                    }
                } catch (IOException e) {
                    LogUtils.w(TAG, "IOException : ", e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    LogUtils.w(TAG, "GooglePlayServicesNotAvailableException : ", e);
                } catch (GooglePlayServicesRepairableException e) {
                    LogUtils.w(TAG, "GooglePlayServicesRepairableException : ", e);
                } catch (Exception e) {
                    LogUtils.w(TAG, "Exception : ", e);
                }

                return adid;
            }

            protected void onPostExecute(String adid) {
                if(callback != null) {
                    NcJSONObject json = new NcJSONObject();
                    json.put("adid", adid);
                    callback.onCompleted(NcResultBuilder.buildSuccess(json));
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Logs and returns the emulator name stored in NcPreference, the same value
     * checkAndroidEmulator tests for null.
     */
    private static String getAndroidEmulatorName() {
        LogUtils.d(TAG, "getAndroidEmulatorName");

        return NcPreference.getAndroidEmulatorName();
    }

    /**
     * Get TimeZoneOffset
     *
     * @return offset from UTC, such as "+09:00"
     */
    public static String getTimeZoneOffset() {
        return getTimeZoneOffset(null);
    }

    public static String getTimeZoneOffset(MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"getTimeZoneOffset",NcDomain.NcUtil_GetTimeZoneOffset);

        final Validate v = new Validate(injectedMeta);
        if(!v.isValid()) {
            return null;
        }

        final String timeZoneOffset = getTimeZoneOffsetInternal();

        ApiLogManager.get().end(timeZoneOffset, injectedMeta);

        return timeZoneOffset;
    }

    /**
     * Uses the default zone's offset at the current instant, so daylight saving time is included.
     * The hour comes from truncating division and the minute from the remainder of whole minutes,
     * both made positive, with the sign taken from the whole offset. For example, 32400000 ms
     * gives "+09:00", -12600000 ms gives -3 and -30 and so "-03:30", and zero gives "+00:00".
     */
    static String getTimeZoneOffsetInternal() {
        TimeZone tz = TimeZone.getDefault();
        Calendar calendar = GregorianCalendar.getInstance(tz);
        int offsetMillis = tz.getOffset(calendar.getTimeInMillis());

        String offsetPrefix = "";
        if (offsetMillis >= 0) {
            offsetPrefix = "+";
        } else {
            offsetPrefix = "-";
        }
        int offsetHour = Math.abs((offsetMillis / 3600000));
        int offsetMin = Math.abs((offsetMillis / 60000) % 60);

        String timeZoneOffset = offsetPrefix + String.format("%02d", offsetHour) + ":" + String.format("%02d", offsetMin);

        LogUtils.d(TAG, "getTimeZoneOffset{timeZoneOffset=%s}", timeZoneOffset);

        return timeZoneOffset;
    }

    public static String getUniqueId() {
        return getUniqueId(null);
    }

    public static String getUniqueId(MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"getUniqueId",NcDomain.NcUtil_GetUniqueId);

        final Validate v = new Validate(injectedMeta, false);
        if(!v.isValid()) {
            return null;
        }

        String uuId = getUniqueIdInternal();

        ApiLogManager.get().end(uuId, injectedMeta);

        return uuId;
    }

    /**
     * Returns the id kept in NcPreference. When that id is null or empty, a random UUID is made
     * and stored first, so later calls return the same value as long as the preference keeps it.
     */
    public static String getUniqueIdInternal() {

        String uuId = NcPreference.getMapDeviceId();

        if (TextUtils.isEmpty(uuId)) {
            uuId = UUID.randomUUID().toString();
            NcPreference.putMapDeviceId(uuId);    //Generate UUID
        }

        return uuId;
    }
}
