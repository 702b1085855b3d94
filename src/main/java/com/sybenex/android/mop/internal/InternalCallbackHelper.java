/*
 * Keeps one process-wide registry that maps each CallbackId to one pending InternalCallback. Code
 * that starts an operation registers a callback, and code that finishes it looks the callback up
 * and invokes it. Entries are keyed by the enum ordinal. Ordinary ids are removed when fetched, so
 * each registered callback is handed out at most once; permanent ids stay until they are
 * unregistered. Static helpers deliver a failure with the USER_CANCELED error code when a flow is
 * abandoned.
 */
package com.sybenex.android.mop.internal;

import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class InternalCallbackHelper {
	private static final String TAG = InternalCallbackHelper.class.getSimpleName();
	private static volatile InternalCallbackHelper mInstance = null;

	/**
	 * Ids declared without an argument use the no-arg constructor and are one-shot; only the
	 * MODULE_ ids pass true.
	 */
	public enum CallbackId {
		PLAYNC_LOGIN,
		PLAYNC_LOGIN_FINISH,
		FACEBOOK_LOGIN,
		FACEBOOK_LOGIN_FINISH,
		FACEBOOK_GAME_REQUESTS,
		FACEBOOK_GAME_REQUESTS_FINISH,
		FACEBOOK_SHOW_SHARE_LINK,
		FACEBOOK_SHOW_SHARE_LINK_FINISH,
		GOOGLE_LOGIN,
		GOOGLE_LOGIN_FINISH,
		GOOGLE_GET_TOKEN,
		GOOGLE_GET_TOKEN_FINISH,
		GOOGLE_LOGOUT,
		GOOGLE_PLAY_GAME_LOGIN_CHECK,
		GOOGLE_PLAY_GAME_GET_TOKEN,
		GOOGLE_PLAY_GAME_SHOW_ACHIEVEMENTS,
		GOOGLE_PLAY_GAME_UNLOCK_ACHIEVEMENT,
		GOOGLE_PLAY_GAME_INCREASE_STEP,
		GOOGLE_PLAY_GAME_SHOW_LEADERBOARD,
		GOOGLE_PLAY_GAME_SHOW_LEADERBOARDS,
		GOOGLE_PLAY_GAME_SUBMIT_SCORE,
		BEANFUN_LOGIN,
		BEANFUN_LOGIN_FINISH,
		BEANFUN_LOGOUT,
		BEANFUN_CHECK_ACCESS_TOKEN,

		MODULE_FACEBOOK_AUTH(true),
		MODULE_FACEBOOK_USER(true),
		MODULE_GOOGLE_AUTH(true),
		MODULE_GOOGLE_RANK(true),
		MODULE_TWITTER_AUTH(true),
		MODULE_BEANFUN_AUTH(true),
		MODULE_LINE_AUTH(true),
		MODULE_APPLE_AUTH(true),

		WEB_LOGIN,
		WEB_LOGIN_FINISH,
		SIGN_UP,
		REQUEST_PERMISSIONS,
		PUSH_REGISTER,
		PUSH_UPDATE,
		ONE_STORE_PURCHASE_V2,
		SAMSUNG_PURCHASE,
		GOOGLE_PURCHASE,
		OPEN_WEB_VIEW,
		SHOW_GUARDIAN,
		GET_DEVICE_RESOURCE,

		QR_CODE_SHOW_REQUEST,
		QR_CODE_SHOW_SCANNER,
		QR_CODE_RECOGNIZE,
		QR_CODE_AUTHENTICATE,
		QR_CODE_CANCELED,
		;

		//permanent 콜백은 조회 후에도 해제되지 않음 (MODULE_***_AUTH 등)

		private boolean isPermanent = false;

		CallbackId(){
			this(false);
		}

		CallbackId(boolean isPermanent) {
			this.isPermanent = isPermanent;
		}
	};

	private Map<Integer,InternalCallback> mCallbacks = new HashMap<Integer,InternalCallback>();

	private InternalCallbackHelper() {
		// Private constructor
	}

	/**
	 * SimpleAuth 취소 시 처리
	 * @param apiName API 이름
	 * @param callback 콜백
	 */
	public static void executeSimpleAuthUserCanceled(String apiName, InternalCallback callback) {
		if (callback != null) {
			// Reports failure with apiName as the second argument, ahead of the USER_CANCELED code
			// and message; the overload below leaves the name out.
			callback.callback(false, apiName, NcError.Error.USER_CANCELED.getErrorCode(),
					String.format("%s onDestroy Called(%s)", apiName, NcError.Error.USER_CANCELED.toString()));
		}
	}

	/**
	 * User Canceled 콜백 처리
	 * @param callback 콜백
	 */
	public static void executeUserCanceled(InternalCallback callback) {
		if (callback != null) {
			callback.callback(false, NcError.Error.USER_CANCELED.getErrorCode(),
					String.format("NcActivity onDestroy Called(%s)", NcError.Error.USER_CANCELED.toString()));
		}
	}

	/**
	 * Callback ID 로 User Canceled 콜백 처리
	 * 등록된 콜백이 없으면 실행되지 않음
	 * @param callbackId 콜백 ID
	 */
	public static void executeUserCanceled(CallbackId callbackId) {
		// Fetching through getCallback removes a non-permanent callback, so this cancel uses it up
		// and a later executeCallback for the same id finds nothing.
		InternalCallback callback = InternalCallbackHelper.get().getCallback(callbackId);
		if (callback != null) {
			LogUtils.d(TAG, "User Canceled(%s)", callbackId.toString());
			executeUserCanceled(callback);
		}
	}

	/**
	 * Singleton instance
	 */
	public static InternalCallbackHelper get() {
		// Double-checked locking; the volatile field makes the instance built inside the lock
		// visible to threads that skip the lock.
		if (mInstance == null) {
			synchronized (InternalCallbackHelper.class) {
				if (mInstance == null) {
					mInstance = new InternalCallbackHelper();
				}
			}
		}
		return mInstance;
	}

	public void executeCallback(CallbackId id, Object... args) {
		// args are passed through unchanged as the callback's varargs; with no callback registered
		// the call does nothing.
		InternalCallback callback = getCallback(id);
		if (callback != null) {
			callback.callback(args);
		}
	}

	public InternalCallback getCallback(CallbackId callbackId) {
		if (mCallbacks != null) {
			// For permanent ids get leaves the entry in place; for the others remove returns the
			// entry and clears the slot in one step.
			return (callbackId.isPermanent) ?
					mCallbacks.get(callbackId.ordinal()) : mCallbacks.remove(callbackId.ordinal());
		}
		return null;
	}

	/**
	 * Register callback
	 * @param callbackId Callback ID to register
	 * @param callback Callback to register
	 */
	public void registerCallback(CallbackId callbackId, InternalCallback callback) {
		if (callback != null) {
			// A null callback is ignored rather than stored, and a new callback for an id already
			// present replaces the old one.
			mCallbacks.put(callbackId.ordinal(), callback);
		}
	}

	/**
	 * 이미 등록되어 있는 콜백 해제
	 * @param callbackId 콜백 ID
	 */
	public void unregisterCallback(CallbackId callbackId) {
		// Also removes permanent callbacks, which getCallback never clears.
		mCallbacks.remove(callbackId.ordinal());
	}
}
