/*
 * Exposes the signed-in user's identifiers, profile image operations and linked-account queries as
 * static calls that all pass through to UserManager. Each operation has a shorter overload that
 * passes a null MetaData to the full one. The full form tags the MetaData from MetaData.get(meta)
 * with this class's tag, the operation name and its NcDomain code. It then runs a Validate, adding
 * a NotEmptyValidator for each required string, and returns early when validation fails. The two
 * id getters answer synchronously and record their own result through ApiLogManager; the rest hand
 * UserManager the callback, wrapped by ApiLogHelper, together with the tagged MetaData.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.Map;

public class NcUser {
    /**
     * Used both as the log tag and as the class name stamped into every MetaData by setApiInfo.
     */
    private final static String TAG = "NcUser";

    public static String getUserId() {
        return getUserId(null);
    }

    /**
     * Returns null both when validation fails and when UserManager has no id, so a null result
     * alone does not tell the two apart. On success the value is debug-logged and recorded through
     * ApiLogManager end with injectedMeta before being returned.
     */
    public static String getUserId(MetaData meta) {
        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"getUserId", NcDomain.NcUser_GetUserId);

        Validate v = new Validate(injectedMeta);
        if(!v.isValid()) {
            return null;
        }

        final String res = UserManager.get().getUserId();

        LogUtils.d(TAG, "getUserId{userId=%s}", res);

        ApiLogManager.get().end(res, injectedMeta);

        return res;
    }

    public static String getGameAccountId() {
        return getGameAccountId(null);
    }

    /**
     * Same flow as getUserId but reads the game account id; null again covers both a failed
     * validation and an absent id.
     */
    public static String getGameAccountId(MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"getGameAccountId", NcDomain.NcUser_GetGameAccountId);

        Validate v = new Validate(injectedMeta);
        if(!v.isValid()) {
            return null;
        }

        final String res = UserManager.get().getGameAccountId();
        LogUtils.d(TAG, "getGameAccountId{gameAccountId=%s}", res);

        ApiLogManager.get().end(res, injectedMeta);

        return res;
    }

    public static void getMyProfile(NcCallback callback) {
        getMyProfile(callback, null);
    }

    /**
     * UserManager receives the wrapped callback and injectedMeta, and the outcome reaches the
     * caller only through that callback. This method returns nothing and does no logging of its
     * own, and it checks no argument besides what Validate does by default.
     */
    public static void getMyProfile(final NcCallback callback,MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG, "getMyProfile",NcDomain.NcUser_GetMyProfile);
        // The callback is wrapped before validation, so both Validate and UserManager get the
        // logging wrapper rather than the caller's own callback.
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback, injectedMeta);

        final Validate v = new Validate(injectedCallback, injectedMeta);
        if(!v.isValid()) {
            return;
        }

        UserManager.get().getMyProfile(injectedCallback, injectedMeta);
    }

    public static void uploadMyProfileImage(String image, Map<String, Object> extraData,
                                            NcCallback callback) {
        uploadMyProfileImage(image, extraData, callback, null);
    }

    public static void uploadMyProfileImage(String image, Map<String, Object> extraData,
                                            NcCallback callback, MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG, "uploadMyProfileImage",NcDomain.NcUser_UploadMyProfileImage);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback, injectedMeta);

        final Validate v = new Validate(injectedCallback, injectedMeta);
        // extraData is not checked, only attached to the Validate log text, while image must be
        // non-empty or the call stops before reaching UserManager.
        v.setLog("extraData=%s", extraData);
        v.addValidator(new NotEmptyValidator("image", image));
        if(!v.isValid()) {
            return;
        }

        UserManager.get().uploadMyProfileImage(image, extraData, injectedCallback, injectedMeta);
    }

    public static void setMyProfileImage(String imageType, String imageKey,
                                         Map<String, Object> extraData, NcCallback callback) {
        setMyProfileImage(imageType, imageKey, extraData, callback, null);
    }

    public static void setMyProfileImage(String imageType, String imageKey,
                                         Map<String, Object> extraData, NcCallback callback, MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG, "setMyProfileImage",NcDomain.NcUser_SetMyProfileImage);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback, injectedMeta);

        final Validate v = new Validate(injectedCallback, injectedMeta);
        v.setLog("extraData=%s", extraData);
        // Both imageType and imageKey are required, and an empty value in either stops the call;
        // extraData is only logged.
        v.addValidator(new NotEmptyValidator("imageType", imageType));
        v.addValidator(new NotEmptyValidator("imageKey", imageKey));
        if(!v.isValid()) {
            return;
        }

        UserManager.get().setMyProfileImage(imageType, imageKey, extraData, injectedCallback, injectedMeta);
    }

    public static void removeMyProfileImage(Map<String, Object> extraData,
                                            NcCallback callback) {
        removeMyProfileImage(extraData, callback, null);
    }

    public static void removeMyProfileImage(Map<String, Object> extraData,
                                            NcCallback callback, MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG, "removeMyProfileImage",NcDomain.NcUser_RemoveMyProfileImage);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback, injectedMeta);

        // No NotEmptyValidator is added here because extraData, the only argument, is logged
        // rather than checked.
        final Validate v = new Validate(injectedCallback, injectedMeta);
        v.setLog("extraData=%s", extraData);
        if(!v.isValid()) {
            return;
        }

        UserManager.get().removeMyProfileImage(extraData, injectedCallback, injectedMeta);
    }

    public static void getProfileImage(String gameAccountId, Map<String, Object> extraData,
                                       NcCallback callback) {
        getProfileImage(gameAccountId, extraData, callback, null);
    }

    public static void getProfileImage(String gameAccountId, Map<String, Object> extraData,
                                       NcCallback callback, MetaData meta) {

        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG, "getProfileImage",NcDomain.NcUser_GetProfileImage);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback, injectedMeta);

        final Validate v = new Validate(injectedCallback, injectedMeta);
        v.setLog("extraData=%s", extraData);
        // Unlike the my-profile calls, this one takes the account to look up as gameAccountId, and
        // that value must be non-empty.
        v.addValidator(new NotEmptyValidator("gameAccountId", gameAccountId));
        if(!v.isValid()) {
            return;
        }

        UserManager.get().getProfileImage(gameAccountId, extraData, injectedCallback, injectedMeta);
    }

    @Deprecated
    public static void getAssociatedAuthProviders(NcCallback callback) {
        // Defaults to the _All provider code, which is what the three-argument form also uses for
        // a null code.
        getAssociatedAuthProviders(NcAuthProvider._All.getCode(), callback);
    }

    @Deprecated
    public static void getAssociatedAuthProviders(String authProviderCode, NcCallback callback) {
        getAssociatedAuthProviders(authProviderCode, callback, null);
    }

    @Deprecated
    public static void getAssociatedAuthProviders(String authProviderCode, NcCallback callback, MetaData meta) {
        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"getAssociatedAuthProviders",NcDomain.NcUser_GetAssociatedAuthProviders);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback,injectedMeta);

        final Validate v = new Validate(injectedCallback, injectedMeta);
        // authProviderCode is only logged, not validated, so null gets past this point.
        v.setLog("authProviderCode=%s", authProviderCode);
        if (!v.isValid()) {
            return;
        }

        final String injectedCode;
        // A null code is replaced with the _All code after validation, so NcAuthProvider.get
        // always receives a non-null code. Any other string, including an empty one, is passed
        // through unchanged.
        if(authProviderCode == null) {
            injectedCode = NcAuthProvider._All.getCode();
        } else {
            injectedCode = authProviderCode;
        }

        UserManager.get().getAssociatedAuthProviders(NcAuthProvider.get(injectedCode), injectedCallback, injectedMeta);
    }

    @Deprecated
    public static void getAssociatedAccountInfo(NcCallback callback) {
        getAssociatedAccountInfo(callback, null);
    }

    @Deprecated
    public static void getAssociatedAccountInfo(NcCallback callback, MetaData meta) {
        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"getAssociatedAccountInfo",NcDomain.NcUser_GetAssociatedAccountInfo);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback,injectedMeta);

        final Validate v = new Validate(injectedCallback, injectedMeta);
        if(!v.isValid()) {
            return;
        }

        UserManager.get().getAssociatedAccountInfo(injectedCallback, injectedMeta);
    }

    public static void getAccountInfo(NcCallback callback) {
        getAccountInfo(callback,null);
    }

    /**
     * Has the same shape as getAssociatedAccountInfo but is not deprecated and carries its own
     * NcDomain code in the MetaData.
     */
    public static void getAccountInfo(NcCallback callback, MetaData meta) {
        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"getAccountInfo",NcDomain.NcUser_GetAccountInfo);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback,injectedMeta);

        final Validate v = new Validate(injectedCallback, injectedMeta);
        if(!v.isValid()) {
            return;
        }

        UserManager.get().getAccountInfo(injectedCallback, injectedMeta);
    }

    public static void getAccountsByGameCode(String gameCode, NcCallback callback) {
        getAccountsByGameCode(gameCode, callback, null);
    }

    public static void getAccountsByGameCode(String gameCode, NcCallback callback, MetaData meta) {
        final MetaData injectedMeta = MetaData.get(meta).setApiInfo(TAG,"getAccountsByGameCode",NcDomain.NcUser_GetAccountsByGameCode);
        final NcCallback injectedCallback = ApiLogHelper.wrap(callback, injectedMeta);

        final Validate v = new Validate(injectedCallback, injectedMeta);
        // gameCode must be non-empty before the lookup is handed to UserManager.
        v.addValidator(new NotEmptyValidator("gameCode", gameCode));
        if (!v.isValid()) {
            return;
        }

        UserManager.get().getAccountsByGameCode(gameCode, injectedCallback, injectedMeta);
    }
}
