/*
 * Exposes backup authentication as static calls that each tag MetaData with their API name and
 * domain, wrap the callback for the API log, validate, and hand on to the BackupAuthManager
 * singleton. The four step calls go through the start and finish helpers, which differ only in
 * whether a session is required and passed. All of them end in BackupAuthManager.step, which is
 * given a URI constant from Constants.ApiUri and the session (null for a start). The caller must
 * chain the two steps: the session answered to a start goes into the matching finish.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

/**
 * Backup authentication of the signed-in user: the auth types that can back up the login, and the
 * two steps (start, then finish with the session the start answered) that register one of them or
 * authenticate with it.
 */
public class NcBackupAuth {
    /**
     * A literal rather than the class's simple name, so it stays the same if the class is renamed.
     */
    private static final String TAG = "NcBackupAuth";

    /**
     * The class holds only static calls and is never instantiated.
     */
    private NcBackupAuth() {
    }

    /**
     * Takes no arguments, so Validate adds no validators and checks only what it checks by itself.
     */
    public static void getAuthTypes(NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "getAuthTypes", NcDomain.NcBackupAuth_GetAuthTypes);
        callback = ApiLogHelper.wrap(callback, meta);

        Validate v = new Validate(callback, meta);
        // On a failed validation the method returns without reaching the manager.
        if (!v.isValid()) {
            return;
        }

        BackupAuthManager.get().getAuthTypes(callback, meta);
    }

    public static void getAuthTypeInfo(String authType, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "getAuthTypeInfo", NcDomain.NcBackupAuth_GetAuthTypeInfo);
        callback = ApiLogHelper.wrap(callback, meta);

        Validate v = new Validate(callback, meta);
        v.addValidator(new NotEmptyValidator("authType", authType));
        if (!v.isValid()) {
            return;
        }

        BackupAuthManager.get().getAuthTypeInfo(authType, callback, meta);
    }

    /**
     * The registration and authentication pairs share the helpers and differ only in the URI
     * constant and the NcDomain value.
     */
    public static void startBackupAuthRegistration(String authType, Map<String, Object> authParams, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "startBackupAuthRegistration", NcDomain.NcBackupAuth_StartBackupAuthRegistration);
        start(Constants.ApiUri.BACKUP_AUTH_REGISTER_START, authType, authParams, callback, meta);
    }

    public static void finishBackupAuthRegistration(String authType, Map<String, Object> authParams, String session, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "finishBackupAuthRegistration", NcDomain.NcBackupAuth_FinishBackupAuthRegistration);
        finish(Constants.ApiUri.BACKUP_AUTH_REGISTER_FINISH, authType, authParams, session, callback, meta);
    }

    public static void startBackupAuthAuthentication(String authType, Map<String, Object> authParams, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "startBackupAuthAuthentication", NcDomain.NcBackupAuth_StartBackupAuthAuthentication);
        start(Constants.ApiUri.BACKUP_AUTH_START, authType, authParams, callback, meta);
    }

    public static void finishBackupAuthAuthentication(String authType, Map<String, Object> authParams, String session, NcCallback callback, MetaData meta) {
        meta = MetaData.get(meta).setApiInfo(TAG, "finishBackupAuthAuthentication", NcDomain.NcBackupAuth_FinishBackupAuthAuthentication);
        finish(Constants.ApiUri.BACKUP_AUTH_FINISH, authType, authParams, session, callback, meta);
    }

    /**
     * The public callers set the API info on meta before calling, so the callback is wrapped here
     * with metadata that already names the API.
     */
    private static void start(String pathFormat, String authType, Map<String, Object> authParams, NcCallback callback, MetaData meta) {
        callback = ApiLogHelper.wrap(callback, meta);

        Validate v = new Validate(callback, meta);
        // The log line carries authType and authParams but never the session.
        v.setLog("authType=%s, authParams=%s", authType, authParams);
        v.addValidator(new NotEmptyValidator("authType", authType));
        if (!v.isValid()) {
            return;
        }

        // The session is null because a start has no earlier step to continue.
        BackupAuthManager.get().step(pathFormat, authType, authParams, null, callback, meta);
    }

    /**
     * Unlike start, this rejects an empty session, so a finish without the session a start
     * answered never reaches the server.
     */
    private static void finish(String pathFormat, String authType, Map<String, Object> authParams, String session, NcCallback callback, MetaData meta) {
        callback = ApiLogHelper.wrap(callback, meta);

        Validate v = new Validate(callback, meta);
        v.setLog("authType=%s, authParams=%s", authType, authParams);
        v.addValidator(new NotEmptyValidator("authType", authType));
        v.addValidator(new NotEmptyValidator("session", session));
        if (!v.isValid()) {
            return;
        }

        // The same step call as in start; only the session argument differs.
        BackupAuthManager.get().step(pathFormat, authType, authParams, session, callback, meta);
    }
}
