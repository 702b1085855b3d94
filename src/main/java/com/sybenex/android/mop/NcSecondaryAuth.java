/*
 * getDeviceId is the one synchronous method here. It returns its value directly and ends its own
 * API log entry with that value. Every other method wraps the callback for the API log, records
 * its inputs through setLog where it has any, validates, and hands off to SecondaryAuthManager,
 * which answers later through the callback. Validation covers only string and list emptiness; what
 * a device id, session or token must look like is left to the manager.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;

/**
 * 2차 인증(기기 인증) 서비스 클래스
 * Registers this device for secondary authentication, lists, renames and removes the user's
 * devices, verifies this device, and runs a secondary-auth session for another app.
 */
public class NcSecondaryAuth {

    private static final String TAG = NcSecondaryAuth.class.getSimpleName();

    /**
     * The id of this device's registration, or null before a registration has finished.
     */
    public static String getDeviceId(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getDeviceId", NcDomain.NcSecondaryAuth_GetDeviceId);

        // No validators are added, so any rejection comes only from Validate's own metadata
        // checks.
        Validate validate = new Validate(metaData);
        if (!validate.isValid()) {
            // A failed validation returns null, the same value as an unregistered device, so a
            // caller cannot tell the two cases apart from the result.
            return null;
        }

        String deviceId = SecondaryAuthManager.get().getDeviceId();
        // Because there is no callback to wrap, the log entry is closed here directly with the
        // returned id, which may be null.
        ApiLogManager.get().end(deviceId, metaData);
        return deviceId;
    }

    public static void getDevices(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getDevices", NcDomain.NcSecondaryAuth_GetDevices);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        if (!validate.isValid()) {
            return;
        }

        SecondaryAuthManager.get().getDevices(callback, metaData);
    }

    public static void updateDeviceAlias(String deviceId, String deviceAlias, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "updateDeviceAlias", NcDomain.NcSecondaryAuth_UpdateDeviceAlias);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        // setLog comes before the validators, so both values are recorded even when one of them is
        // rejected.
        validate.setLog("deviceId=%s, deviceAlias=%s", deviceId, deviceAlias);
        validate.addValidator(new NotEmptyValidator("deviceId", deviceId));
        validate.addValidator(new NotEmptyValidator("deviceAlias", deviceAlias));
        if (!validate.isValid()) {
            return;
        }

        SecondaryAuthManager.get().updateDeviceAlias(deviceId, deviceAlias, callback, metaData);
    }

    /**
     * @param tokenId     the registration token the user got for this device
     * @param deviceAlias the name the device is listed under
     */
    public static void registerDevice(String tokenId, String deviceAlias, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "registerDevice", NcDomain.NcSecondaryAuth_RegisterDevice);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("tokenId=%s, deviceAlias=%s", tokenId, deviceAlias);
        // Only tokenId is validated; deviceAlias is logged but may be null or empty when it goes
        // to the manager, unlike updateDeviceAlias, which requires it.
        validate.addValidator(new NotEmptyValidator("tokenId", tokenId));
        if (!validate.isValid()) {
            return;
        }

        SecondaryAuthManager.get().registerDevice(tokenId, deviceAlias, callback, metaData);
    }

    public static void unregisterDevice(List<String> deviceIds, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "unregisterDevice", NcDomain.NcSecondaryAuth_UnregisterDevice);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("deviceIds=%s", deviceIds);
        // An empty list is rejected, but the entries themselves are not checked, so a list holding
        // an empty or null id passes.
        validate.addValidator(new NotEmptyValidator("deviceIds", deviceIds));
        if (!validate.isValid()) {
            return;
        }

        SecondaryAuthManager.get().unregisterDevice(deviceIds, callback, metaData);
    }

    /**
     * Verifies this device for the secondary-auth session given.
     */
    public static void authenticateDevice(String session, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "authenticateDevice", NcDomain.NcSecondaryAuth_AuthenticateDevice);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("session=%s", session);
        // The session string must be non-empty; its content is not examined here.
        validate.addValidator(new NotEmptyValidator("session", session));
        if (!validate.isValid()) {
            return;
        }

        SecondaryAuthManager.get().authenticateDevice(session, callback, metaData);
    }

    /**
     * Starts a secondary-auth session for the app given; the answer is the server's session data.
     */
    public static void startSecondaryAuthAuthentication(String targetAppId, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "startSecondaryAuthAuthentication",
                NcDomain.NcSecondaryAuth_StartSecondaryAuthAuthentication);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("targetAppId=%s", targetAppId);
        // targetAppId must be non-empty; whether it names a real app is decided by the manager.
        validate.addValidator(new NotEmptyValidator("targetAppId", targetAppId));
        if (!validate.isValid()) {
            return;
        }

        SecondaryAuthManager.get().startSecondaryAuthAuthentication(targetAppId, callback, metaData);
    }

    public static void finishSecondaryAuthAuthentication(String session, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "finishSecondaryAuthAuthentication",
                NcDomain.NcSecondaryAuth_FinishSecondaryAuthAuthentication);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("session=%s", session);
        // The same non-empty rule applies to the session here as in authenticateDevice.
        validate.addValidator(new NotEmptyValidator("session", session));
        if (!validate.isValid()) {
            return;
        }

        SecondaryAuthManager.get().finishSecondaryAuthAuthentication(session, callback, metaData);
    }
}
