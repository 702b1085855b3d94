/*
 * Serves a signed-in app's extra server features: a geolocation lookup, a restriction check and a
 * report built from three merged property maps, an upload of device attributes, and an in-app
 * review prompt. Most entry points first read the stored session (and usually the game account
 * id), then build an ExtraRequest with an anonymous Listener and execute it with the caller's
 * MetaData. Failed responses pass through checkSessionError before the caller's NcCallback gets an
 * error result built from the API domain, while successes wrap the response data. The review
 * prompt runs in the GoodReviewsHandler inner class, which chains a status request, dialogs and a
 * register request, and hands the caller a single outcome.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.View;

import com.sybenex.android.mop.apigate.BaseHttpRequest.Listener;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.ExtraRequest;
import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton manager whose feature methods are package-private, so only classes in this package can
 * start these requests.
 */
public class ExtraManager extends BaseManager {

    private static final String TAG = ExtraManager.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking in get(), so no thread can see a reference
     * to a partly built instance.
     */
    private static volatile ExtraManager instance;

    private ExtraManager() {
    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from each creating an instance.
     */
    public static ExtraManager get() {
        if (instance == null) {
            synchronized (ExtraManager.class) {
                if (instance == null) {
                    instance = new ExtraManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the attribute table under fixed integer keys, reading every value from FactorHelper
     * at call time. Key 62 is not set here; sendDeviceFactor adds it once the advertising id
     * lookup returns. A second put under the same key replaces the earlier value in a SparseArray.
     */
    private SparseArray<Object> getDeviceInfoMap() {
        SparseArray<Object> map = new SparseArray<>();
        map.put(0, FactorHelper.get().getDeviceTag());
        map.put(8, FactorHelper.get().getPlatform());
        map.put(60, FactorHelper.get().getDeviceModel());
        map.put(102, FactorHelper.get().getManufacturer());
        map.put(4, FactorHelper.get().getScreenInfo());
        map.put(103, FactorHelper.get().getTotalInternalStorageSize());
        map.put(64, FactorHelper.get().getTotalExternalStorageSize());
        map.put(65, FactorHelper.get().getKernelInfo());
        map.put(41, FactorHelper.get().getOsName());
        map.put(1, FactorHelper.get().getUserAgentStringInHttp());
        map.put(66, FactorHelper.get().getStructureOfSystemStorage());
        map.put(5, FactorHelper.get().getTimezone());
        map.put(67, FactorHelper.get().getFormatOfHour());
        map.put(68, FactorHelper.get().getFormatOfDate());
        map.put(69, FactorHelper.get().isAutoTimeSync());
        map.put(70, FactorHelper.get().isAutoTimezone());
        map.put(71, FactorHelper.get().getScreenOffTimeout());
        map.put(72, FactorHelper.get().getWifiSleepPolicy());
        map.put(73, FactorHelper.get().isGpsProviderEnabled());
        map.put(74, FactorHelper.get().isGpsProviderEnabled());
        map.put(75, FactorHelper.get().getEnabledInputMethodList());
        map.put(10, FactorHelper.get().getSystemLanguage());
        map.put(76, FactorHelper.get().isRootedDevice());
        map.put(77, FactorHelper.get().getFontSize());
        map.put(11, FactorHelper.get().getFontList());
        map.put(59, FactorHelper.get().getUserPackageList());
        map.put(78, FactorHelper.get().getSystemPackageList());
        map.put(79, FactorHelper.get().getRingtone());
        map.put(80, FactorHelper.get().getAlarm());
        map.put(81, FactorHelper.get().getNotification());
        map.put(82, FactorHelper.get().isSoundEffectsEnabled());
        map.put(83, FactorHelper.get().getScreenBrightnessMode());
        map.put(84, FactorHelper.get().isAutomaticRotationScreen());
        map.put(85, FactorHelper.get().getInstanceId());
        map.put(86, FactorHelper.get().getAndroidId());
        map.put(63, FactorHelper.get().getDeviceId());
        map.put(61, FactorHelper.get().getAppId());
        map.put(9, FactorHelper.get().getCanvasInfo());
        return map;
    }

    @SafeVarargs
    private final String getDuplicatedKey(Map<String, Object>... maps) {
        // A null varargs array or a null map means there are no keys to compare, so null (no
        // duplicate) is returned or that map is skipped.
        if (maps == null) {
            return null;
        }
        // contains() on a list is a linear scan, so the cost grows with the square of the total
        // key count.
        List<String> keys = new ArrayList<>();
        for (Map<String, Object> param : maps) {
            if (param == null) {
                continue;
            }
            Set<String> paramKeys = param.keySet();
            for (String key : paramKeys) {
                if (keys.contains(key)) {
                    return key;
                }
                keys.add(key);
            }
        }
        return null;
    }

    /**
     * Copies every entry of the non-null maps into one NcJSONObject, in argument order. Callers
     * run getDuplicatedKey first, so each key arrives only once.
     */
    @SafeVarargs
    private final NcJSONObject makeParamForReport(Map<String, Object>... maps) {
        NcJSONObject params = new NcJSONObject();
        if (maps == null) {
            return params;
        }

        for (Map<String, Object> param : maps) {
            if (param == null) {
                continue;
            }
            Set<String> keys = param.keySet();
            for (String key : keys) {
                params.put(key, param.get(key));
            }
        }
        return params;
    }

    /**
     * Both the session path and the token path share the one listener below, so their responses
     * are handled the same way.
     */
    void getGeoLocation(final NcCallback callback, final MetaData meta) {

        final String session = NcPreference.getSession();
        Listener listener = new Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                NcJSONObject data = response.getData();

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildSuccess(data));
                }
            }

            @Override
            public void onError(HttpResponse response) {
                // checkSessionError gets the failed response first and calls back before the error
                // result is built with the API domain from meta.
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                        }
                    }
                }, meta);
            }
        };

        // A null or empty session switches to the token flow, which has to get an OAuth token
        // before it can ask for the geolocation.
        if (TextUtils.isEmpty(session)) {
            getGeoLocationWithoutSession(NcDomain.NcExtra_GetGeoLocation, listener, callback, meta);
        } else {
            getGeoLocationWithSession(session, listener, meta);
        }
    }

    /**
     * Passes true ahead of the session credential; the token path passes false ahead of an access
     * token.
     */
    void getGeoLocationWithSession(String session, Listener listener, MetaData meta) {
        ExtraRequest.getGeolocations(true, //
                session, //
                listener)//
                .execute(meta);
    }

    /**
     * Two chained requests: oauthToken, then the geolocation request, which reports through the
     * caller's listener. A token failure skips checkSessionError, because there is no session, and
     * builds the error from domain.getCode() rather than from meta.
     */
    void getGeoLocationWithoutSession(final NcDomain domain, final Listener listener, final NcCallback callback, final MetaData meta) {

        AuthManager.get().oauthToken(new Listener() {
            @Override
            public void onResponse(HttpResponse response) {

                NcJSONObject data = response.getData();

                // The token is handed to the request without any check that the field was present.
                String accessToken = data.optString("access_token");
                ExtraRequest.getGeolocations(false, //
                        accessToken, //
                        listener)//
                        .execute(meta);
            }

            @Override
            public void onError(HttpResponse response) {

                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(domain.getCode(), response));
                }
            }
        }, meta);
    }

    /**
     * Asks the server for a restriction code for the given category, actor and channel. The
     * duplicate check runs before the session check, so a key collision is reported even for a
     * signed-out user.
     */
    void getReportingState(final int categoryType, //
                           final int actorType, //
                           final int channelId, //
                           final Map<String, Object> actorProps, //
                           final Map<String, Object> channelProps, //
                           final Map<String, Object> productProps, //
                           final NcCallback callback, //
                           final MetaData meta) {

        String duplicatedKey = getDuplicatedKey(actorProps, channelProps, productProps);
        if (duplicatedKey != null) {
            LogUtils.d(TAG, "duplicatedKey=%s", duplicatedKey);
            if (callback != null) {
                // Example: if "item" is in both actorProps and productProps, the callback gets
                // DUPLICATED_KEY with the message "item is duplicated" and no request is sent.
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DUPLICATED_KEY, duplicatedKey + " is duplicated"));
            }
            return;
        }

        final String session = NcPreference.getSession();
        final String gameAccountId = UserManager.get().getGameAccountId();
        // The request is sent only when both the session and the game account id are non-empty. If
        // either is missing, the logout branch runs instead.
        if (!(TextUtils.isEmpty(session) || TextUtils.isEmpty(gameAccountId))) {

            NcJSONObject params = makeParamForReport(actorProps, channelProps, productProps);
            // The three type fields are written after the merged props, so they come last in the
            // request body.
            params.put("category_type", categoryType);
            params.put("actor_type", actorType);
            params.put("channel_id", channelId);
            LogUtils.d(TAG, "getRestrictedReport params=%s", params);
            ExtraRequest //
                    .getReportRestricted(params, //
                            session, //
                            new Listener() { //
                                @Override
                                public void onResponse(HttpResponse response) {
                                    NcJSONObject data = response.getData();
                                    NcJSONObject result = new NcJSONObject();
                                    // The success result is cut down to a single "result" field
                                    // holding the server's restriction_code.
                                    result.put("result", data.optInt("restriction_code"));

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildSuccess(result));
                                    }
                                }

                                @Override
                                public void onError(HttpResponse response) {
                                    checkSessionError(response, new CheckSessionCallback() {
                                        @Override
                                        public void onCompleted(HttpResponse response) {
                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                            }
                                        }
                                    }, meta);

                                }
                            }) //
                    .execute(meta);
        } else {
            // With no session or no game account, the callback goes to BaseManager's
            // logoutInternalWithCallback, and no request is built.
            logoutInternalWithCallback(meta.getApiDomain(), callback);
        }
    }

    /**
     * Same checks and request body as getReportingState, but this sends a report and passes the
     * full response data back on success.
     */
    void report(final int categoryType, //
                final int actorType, //
                final int channelId, //
                final Map<String, Object> actorProps, //
                final Map<String, Object> channelProps, //
                final Map<String, Object> productProps, //
                final NcCallback callback, //
                final MetaData meta) {

        String duplicatedKey = getDuplicatedKey(actorProps, channelProps, productProps);
        if (duplicatedKey != null) {
            LogUtils.d(TAG, "duplicatedKey=%s", duplicatedKey);
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DUPLICATED_KEY, duplicatedKey + " is duplicated"));
            }
            return;
        }

        final String session = NcPreference.getSession();
        final String gameAccountId = UserManager.get().getGameAccountId();
        if (!(TextUtils.isEmpty(session) || TextUtils.isEmpty(gameAccountId))) {

            NcJSONObject params = makeParamForReport(actorProps, channelProps, productProps);
            params.put("category_type", categoryType);
            params.put("actor_type", actorType);
            params.put("channel_id", channelId);
            LogUtils.d(TAG, "report params=%s", params);
            ExtraRequest //
                    .report(params, //
                            session, //
                            new Listener() { //
                                @Override
                                public void onResponse(HttpResponse response) {
                                    NcJSONObject data = response.getData();

                                    if (callback != null) {
                                        callback.onCompleted(NcResultBuilder.buildSuccess(data));
                                    }
                                }

                                @Override
                                public void onError(HttpResponse response) {
                                    // This error path alone logs the raw response before the
                                    // session check.
                                    LogUtils.d(TAG, "error %s", response);
                                    checkSessionError(response, new CheckSessionCallback() {
                                        @Override
                                        public void onCompleted(HttpResponse response) {
                                            if (callback != null) {
                                                callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                            }
                                        }
                                    }, meta);
                                }
                            }) //
                    .execute(meta);
        } else {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
        }
    }

    /**
     * Checks no session. The table is built right away, and the request is built and sent inside
     * the advertising id callback, so it always goes out after key 62 is filled in.
     */
    void sendDeviceFactor(final NcCallback callback, final MetaData meta) {

        final SparseArray<Object> deviceInfoSparseArray = getDeviceInfoMap();
        NcUtil.getAdvertisingId(NcPlatformSdk.getApplicationContext(), new NcCallback() {

            @Override
            public void onCompleted(NcResult result) {

                String adId = null;
                // If the advertising id lookup fails, adId stays null and becomes "", so key 62 is
                // present in every upload.
                if (result.isSucceed()) {
                    adId = result.getData().optString("adid");
                }

                deviceInfoSparseArray.put(62, adId == null ? "" : adId);

                // Converts the table to JSON; its text is then encoded with getBytes(), which uses
                // the platform default charset.
                JSONObject deviceInfoJson = JsonUtils.sparseArrayToJson(deviceInfoSparseArray);

                // NO_WRAP yields a single base64 line with no line breaks, sent as the value of
                // the "device_fingerprint" field.
                String base64DeviceId = Base64.encodeToString(deviceInfoJson.toString().getBytes(), Base64.NO_WRAP);

                NcJSONObject param = new NcJSONObject();
                param.put("device_fingerprint", base64DeviceId);

                ExtraRequest.sendDeviceFactor(param, new Listener() {
                    @Override
                    public void onResponse(HttpResponse response) {
                        NcJSONObject data = response.getData();

                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildSuccess(data));
                        }
                    }

                    @Override
                    public void onError(HttpResponse response) {
                        // This request takes no session, yet errors still go through
                        // checkSessionError before the caller is told.
                        checkSessionError(response, new CheckSessionCallback() {
                            @Override
                            public void onCompleted(HttpResponse response) {
                                if (callback != null) {
                                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
                                }
                            }
                        }, meta);
                    }
                }).execute(meta);
            }
        });
    }

    /**
     * Needs both a session and a game account id. Each call makes a new handler, so the state of
     * one prompt is never shared with another. The activity is used to show the dialogs.
     */
    void showGoodReviews(Activity activity, final NcCallback callback, final MetaData meta) {
        final String session = NcPreference.getSession();
        final String gameAccountId = UserManager.get().getGameAccountId();
        if (!(TextUtils.isEmpty(session) || TextUtils.isEmpty(gameAccountId))) {
            new GoodReviewsHandler(session, gameAccountId, activity, callback, meta).execute();
        } else {
            logoutInternalWithCallback(meta.getApiDomain(), callback);
        }
    }

    /**
     * Non-static inner class so that it can call the enclosing manager's checkSessionError. Flow:
     * checkAndReview, then showGoodReviewsDialog, then one of the interest, postpone/reject or
     * sorry paths, then putGoodReviews, and finally one success or error call on mCallback.
     */
    class GoodReviewsHandler {

        private static final int STATE_REJECT = 0;
        private static final int STATE_COMPLETE = 1;

        private static final int REVIEW_POSSIBLE = 1;
        private static final int REVIEW_IMPOSSIBLE = 0;

        /**
         * Of these review types, only INTEREST and SORRY are sent as review_type. Any other type
         * is sent with is_reviewed "false".
         */
        private static final int TYPE_INTEREST = 1;
        private static final int TYPE_SORRY = 2;
        private static final int TYPE_REJECT = 3;
        private static final int TYPE_NONE = 4;

        /**
         * Values placed in the "status" field of a success result: 3 when the server says the user
         * can't write a review, 4 after a first postpone, and 1 after a successful registration.
         */
        private static final int SUCCESS_STATUS_UNKNOWN = 0;
        private static final int SUCCESS_STATUS_COMPLETED = 1;
        private static final int SUCCESS_STATUS_SERVICE_OFF = 2;
        private static final int SUCCESS_STATUS_ALREADY_REVIEWED = 3;
        private static final int SUCCESS_STATUS_POSTPONED = 4;

        private static final int SERVICE_OFF = 0;
        private static final int SERVICE_ON = 1;

        /**
         * Captured once at construction. putGoodReviews reads the session from preferences again
         * instead of using this field.
         */
        private String mSession;
        private String mGameAccountId;
        private NcCallback mCallback;
        private Activity mActivity;
        private MetaData mMetaData;

        public GoodReviewsHandler(String session, String gameAccountId, Activity act, NcCallback callback, MetaData meta) {
            mSession = session;
            mGameAccountId = gameAccountId;
            mCallback = callback;
            mActivity = act;
            mMetaData = meta;
        }

        public void execute() {
            // Good review 상태체크 --> Dialog 표시 or return
            checkAndReview();
        }

        /**
         * Asks for the review status with a null first argument. can_write true shows the prompt;
         * false or missing ends the flow with SUCCESS_STATUS_ALREADY_REVIEWED.
         */
        private void checkAndReview() {
            ExtraRequest.getGoodReviewStatus(null, mSession, new Listener() {

                @Override
                public void onError(HttpResponse response) {
                    checkSessionError(response, new CheckSessionCallback() {
                        @Override
                        public void onCompleted(HttpResponse response) {
                            errorResponse(response);
                        }
                    }, mMetaData);
                }

                @Override
                public void onResponse(HttpResponse response) {
                    NcJSONObject jobj = response.getData();
                    if (jobj.optBoolean("can_write")) {
                        showGoodReviewsDialog(mMetaData);
                    } else {
                        successResponse(SUCCESS_STATUS_ALREADY_REVIEWED);
                    }
                }
            }).execute(mMetaData);
        }

        /**
         * Wraps {"status": n} in a success result. JSONObject.put throws only for a null key,
         * which this constant key never is, so the catch is left empty.
         */
        private void successResponse(int status) {
            if (mCallback == null) {
                return;
            }

            JSONObject jobj = new JSONObject();
            try {
                jobj.put("status", status);
            } catch (JSONException ignored) {
            }

            mCallback.onCompleted(NcResultBuilder.buildSuccess(jobj));
        }

        /**
         * With no callback, both the success and the error outcomes are dropped without effect.
         */
        private void errorResponse(HttpResponse response) {
            if (mCallback == null) {
                return;
            }

            mCallback.onCompleted(NcResultBuilder.buildError(mMetaData.getApiDomain(), response));
        }

        /**
         * Opens the store page with both the app URL and the web URL, then registers TYPE_INTEREST
         * without waiting for the store to open.
         */
        private void interestGoodReviews(MetaData meta) { // YES
            Utils.showAppStore(mActivity, NcEnvironment.get().getStoreAppUrl(), NcEnvironment.get().getStoreWebUrl());
            putGoodReviews(TYPE_INTEREST, meta);
        }

        /**
         * The preferences keep a list of hashed account ids that chose postpone. The first choice
         * adds the hash and reports POSTPONED with no server call. The next time the prompt shows,
         * the hash is removed and TYPE_NONE is registered, which sends is_reviewed "false".
         */
        private void rejectGoodReviews(boolean postponed, String hashedGameAccountId, MetaData meta) { // NO
            if (!postponed) { // Postpone
                NcPreference.putGoodReviewsPostponedReviewers(hashedGameAccountId);
                successResponse(SUCCESS_STATUS_POSTPONED);
            } else { // Reject
                NcPreference.removeGoodReviewsPostponedReviewers(hashedGameAccountId);
                putGoodReviews(TYPE_NONE, meta);
            }
        }

        /**
         * Shows the feedback dialog. Cancelling with no text registers TYPE_SORRY with no
         * feedback. Cancelling with text first asks the user to confirm leaving; leaving registers
         * TYPE_SORRY without the typed text.
         */
        private void sorryGoodReviews(MetaData meta) {
            final NcGoodReviewsDialog dialog = new NcGoodReviewsDialog(mActivity);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface di) {

                    if (dialog == null) {
                        return;
                    }

                    // trim() makes text that is only whitespace count as empty.
                    String content = dialog.getFeedbackContent();
                    if (content == null || content.trim().length() == 0) {

                        putGoodReviews(TYPE_SORRY, meta);

                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "Exception : ", e);
                        }

                    } else {

                        // The cancel button of this alert has no listener, so the feedback dialog
                        // stays open with its text.
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_feedback_cancel_dialog_content"));
                        builder.setNegativeButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_cancel"), null);
                        builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_leave"), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface di, int which) {

                                putGoodReviews(TYPE_SORRY, meta);

                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "Exception : ", e);
                                }
                            }
                        });

                        builder.show();
                    }
                }
            });
            // Submitting with empty text shows an alert and returns, and the feedback dialog stays
            // open. Otherwise the content, score and type are registered, and the alternative
            // callback decides what the caller is told.
            dialog.setOnSubmitListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (dialog == null) {
                        return;
                    }

                    String content = dialog.getFeedbackContent();
                    if (content == null || content.trim().length() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setMessage(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_feedback_submit_empty_dialog_content"));
                        builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"), null);

                        builder.show();
                        return;
                    }

                    // Either value may be null, and putGoodReviews then leaves that field out of
                    // the request.
                    Integer score = dialog.getFeedbackScore();
                    Integer reason = dialog.getFeedbackType();

                    putGoodReviews(TYPE_SORRY, content, score, reason, new InternalCallback() {

                        @Override
                        public Object callback(Object... params) {

                            if (dialog == null) {
                                return null;
                            }

                            // The argument order matches putGoodReviews, which calls back with
                            // (Boolean success, HttpResponse response).
                            boolean success = (Boolean) params[0];
                            HttpResponse response = (HttpResponse) params[1];
                            if (success) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setMessage(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_feedback_submit_done_dialog_content"));
                                builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"), null);

                                AlertDialog done = builder.create();
                                // Success reaches mCallback only after the user dismisses the done
                                // alert, not when the server replies.
                                done.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        successResponse(SUCCESS_STATUS_COMPLETED);
                                    }
                                });

                                done.show();
                            } else {
                                // A failed submit reports the error right away, with no alert.
                                errorResponse(response);
                            }

                            // The feedback dialog is dismissed whatever the outcome. The exception
                            // is logged so that a dismiss on a dialog no longer attached does not
                            // end the callback.
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                LogUtils.e(TAG, "Exception : ", e);
                            }

                            return null;
                        }
                    }, meta);
                }
            });

            dialog.show();
        }

        /**
         * An account counts as postponed if its id, hashed with Utils.toMD5, is in the stored
         * list. That flag sets both the neutral button text (postpone or reject) and what
         * rejectGoodReviews does.
         */
        private void showGoodReviewsDialog(final MetaData meta) {

            final List<String> reviewers = NcPreference.getGoodReviewsPostponedReviewerList();
            String gaIdHash = Utils.toMD5(mGameAccountId);
            final boolean postponed = reviewers.contains(gaIdHash);

            String neutralString = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), !postponed ? //
                    "ncmop_good_reviews_dialog_postpone" //
                    : "ncmop_good_reviews_dialog_reject"); //

            // Final copy of the hash that the neutral button and cancel listeners capture.
            final String hashedGameAccountId = gaIdHash;
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_title"));
            builder.setMessage(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_content"));
            builder.setNegativeButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_sorry"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sorryGoodReviews(meta);
                }
            });
            builder.setNeutralButton(neutralString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    rejectGoodReviews(postponed, hashedGameAccountId, meta);
                }
            });
            builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_good_reviews_dialog_interest"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    interestGoodReviews(meta);
                }
            });

            // Back or an outside tap is handled like the neutral button, so cancelling also
            // postpones the first time and rejects the next.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    rejectGoodReviews(postponed, hashedGameAccountId, meta);
                }
            });

            builder.show();
        }

        /**
         * Registers a review type with no feedback and no alternative callback, so the outcome
         * goes straight to successResponse or errorResponse.
         */
        private void putGoodReviews(int reviewType, MetaData meta) {
            putGoodReviews(reviewType, null, null, null, null, meta);
        }

        private void putGoodReviews(final int reviewType, final String feedbackContent, final Integer feedbackScore, final Integer feedbackReason, final InternalCallback alternativeCallback, MetaData meta) {
            // Reads the session from preferences at send time instead of using mSession.
            String session = NcPreference.getSession();

            NcJSONObject jobj = new NcJSONObject();
            jobj.put("app_id", NcPlatformSdk.getAppIdInternal());
            jobj.put("game_account_id", mGameAccountId);
            // Example: TYPE_SORRY (2) sends review_type "2" and is_reviewed "true", while
            // TYPE_NONE (4) sends only is_reviewed "false". Both values are sent as strings.
            boolean isReviewed = (reviewType == TYPE_INTEREST || reviewType == TYPE_SORRY);
            if (isReviewed) {
                jobj.put("review_type", String.valueOf(reviewType));
            }
            jobj.put("is_reviewed", String.valueOf(isReviewed));
            jobj.put("mobile_os_type", "android");

            // The optional feedback fields are sent only when given, so a registration without
            // feedback has none of them.
            if (feedbackContent != null) {
                jobj.put("feedback_content", feedbackContent);
            }

            if (feedbackScore != null) {
                jobj.put("feedback_score", feedbackScore);
            }

            if (feedbackReason != null) {
                jobj.put("feedback_type", feedbackReason);
            }

            ExtraRequest.registerGoodReview(jobj, session, new Listener() {

                @Override
                public void onError(HttpResponse response) {
                    // Session errors are checked with mMetaData, while the request itself runs
                    // with the meta argument. The alternative callback, when set, receives false
                    // and the response instead of the caller getting an error.
                    checkSessionError(response, new CheckSessionCallback() {
                        @Override
                        public void onCompleted(HttpResponse response) {
                            if (alternativeCallback == null) {
                                errorResponse(response);
                            } else {
                                alternativeCallback.callback(false, response);
                            }
                        }
                    }, mMetaData);
                }

                @Override
                public void onResponse(HttpResponse response) {
                    // With no alternative callback, a successful registration always reports
                    // SUCCESS_STATUS_COMPLETED.
                    if (alternativeCallback == null) {
                        successResponse(SUCCESS_STATUS_COMPLETED);
                    } else {
                        alternativeCallback.callback(true, response);
                    }
                }
            }).execute(meta);
        }
    }
}
