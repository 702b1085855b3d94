/*
 * Wraps the user-account server calls as a lazily created singleton. Most methods read the session
 * from NcPreference, stop early with an error or a logout when it is empty, send a request through
 * UserRequest or NcHttpRequest, and report the outcome to an NcCallback built by NcResultBuilder.
 * Request errors pass through checkSessionError before being reported. A profile image upload is a
 * chain of calls: uploadMyProfileImage writes a temporary PNG, getProfileImageToken fetches an
 * upload URL, sendImage validates and posts the file, and completeSendImage registers the key the
 * file server returns. getAssociatedAccountInfo, getAssociatedAuthProviders and isGuestLogin reuse
 * getMyAccountInfo and reshape its data.
 */
package com.sybenex.android.mop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.apigate.BaseHttpRequest.Listener;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.MultiPartClient;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.UserRequest;
import com.sybenex.android.mop.internal.ImageFileUploadHelper;
import com.sybenex.android.mop.utils.ImageUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends BaseManager {

	private static final String TAG = "UserManager";

	/**
	 * volatile makes a fully constructed instance visible to every thread once it is assigned,
	 * which the double-checked locking in get() relies on.
	 */
	private static volatile UserManager mInstance;

	private UserManager() {
	}

	/**
	 * The outer null check skips locking once the instance exists; the inner check, under the
	 * class lock, stops two threads that both saw null from each creating an instance.
	 */
	public static UserManager get() {
		if (mInstance == null) {
			synchronized (UserManager.class) {
				if (mInstance == null) {
					mInstance = new UserManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Read from preferences on every call rather than cached, so the value always matches the
	 * latest stored login.
	 */
	String getGameAccountId() {
		return NcPreference.getGameAccountId();
	}

	String getUserId() {
		return NcPreference.getUserId();
	}

	/**
	 * 사용자의 계정 정보(login_name, user_name, user_credentials)를 조회하는 함수다.
	 *
	 * @param callback
	 *            결과를 전달받을 callback
	 * @param meta
	 *            mop server domain type
	 */
	void getAccountInfo(final NcCallback callback, final MetaData meta) {
		// Unlike the other methods, an empty session is reported as INVALID_SESSION instead of
		// triggering a logout, and the callback is used without a null check, so callers must pass
		// one.
		if (TextUtils.isEmpty(NcPreference.getSession())) {
			callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_SESSION));
			return;
		}

		UserRequest.getAccountInfo(NcPreference.getSession(), new Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				try {
					// A missing user_credentials array is treated as empty, so the result still
					// carries an empty list rather than failing.
					JSONArray credentials = response.getData().optJSONArray("user_credentials");
					if (credentials == null) {
						credentials = new JSONArray();
					}
					JSONArray resultCredentials = new JSONArray();
					for (int i = 0; i < credentials.length(); i++) {
						JSONObject credential = new JSONObject();
						// get() throws JSONException when an entry lacks user_credential_code, and
						// that fails the whole result with INVALID_RESPONSE_DATA; only the code
						// and a non-empty display_name are copied, and all other fields are
						// dropped.
						credential.put("user_credential_code", credentials.getJSONObject(i).get("user_credential_code"));
						String displayName = credentials.getJSONObject(i).optString("display_name");
						if (!TextUtils.isEmpty(displayName)) {
							credential.put("display_name", displayName);
						}
						resultCredentials.put(credential);
					}
					NcJSONObject resultJson = new NcJSONObject();
					// login_name and user_name come from stored preferences, not from this
					// response; only the credentials are taken from the server.
					resultJson.put("login_name", NcPreference.getLoginName());
					resultJson.put("user_name", NcPreference.getUserName());
					resultJson.put("user_credentials", resultCredentials);
					callback.onCompleted(NcResultBuilder.buildSuccess(resultJson));
				} catch (JSONException e) {
					LogUtils.e(TAG, "JSONException", e);
					callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
							NcError.Error.INVALID_RESPONSE_DATA));
				}
			}

			@Override
			public void onError(HttpResponse response) {
				// checkSessionError receives the failed response and a continuation; the result is
				// reported only from inside that continuation, using the response it hands back.
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
					}
				}, meta);
			}
		}).execute(meta);
	}

	/**
	 * 사용자의 프로필을 조회하는 함수다.
	 *
	 * @param callback
	 *            요청 결과 callback
	 * @param meta
	 *            mop server domain type
	 */
	void getMyProfile(final NcCallback callback, final MetaData meta) {
		final String session = NcPreference.getSession();
		// Here an empty session leads to logoutInternalWithCallback, which is given the callback
		// and so reports the outcome itself.
		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		UserRequest.getMyProfile(session, new Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				NcJSONObject jsonObj = response.getData();
				// The callback is optional in this method; a null callback simply discards the
				// profile.
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess(jsonObj));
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
		}).execute(meta);
	}

	/**
	 * 사용자 프로필 이미지 설정 요청
	 *
	 * @param imageType
	 *            사용자 프로필 이미지의 타입
	 * @param imageKey
	 *            사용자 프로필 이미지를 관리하는 고유키
	 * @param extraData
	 *            요청에 함께 전달할 추가 파라미터
	 * @param callback
	 *            결과를 전달받을 callback
	 * @param meta
	 *            서버 정보
	 */
	void setMyProfileImage(final String imageType, final String imageKey,
			Map<String, Object> extraData, final NcCallback callback, final MetaData meta) {
		String session = NcPreference.getSession();
		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		} else if (TextUtils.isEmpty(imageType) || TextUtils.isEmpty(imageKey)) {
			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
						NcError.Error.INVALID_PARAMETER));
			}
			return;
		}

		NcJSONObject params = new NcJSONObject();
		params.put("image_type", imageType);
		params.put("image_key", imageKey);
		// Extra entries are put after image_type and image_key, so an extra entry using either
		// name is put over the fixed value.
		if (extraData != null && extraData.size() > 0) {
			Iterator iter = extraData.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				params.put(key, extraData.get(key));
			}
		}

		UserRequest.registerGameProfileImage(params, getGameAccountId(), NcPreference.getSession(),
				new Listener() {
					@Override
					public void onResponse(HttpResponse response) {
						NcJSONObject jsonObj = response.getData();
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess(jsonObj));
						}
					}

					@Override
					public void onError(HttpResponse response) {
						checkSessionError(response, new CheckSessionCallback() {
									@Override
									public void onCompleted(HttpResponse response) {
										if (callback != null) {
											callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),response));
										}
									}
								}, meta);
					}
				}).execute(meta);

	}

	/**
	 * 사용자가 등록한 프로필 이미지를 삭제하는 함수다.
	 *
	 * @param extraData
	 *            요청에 함께 전달할 파라미터
	 * @param callback
	 *            요청 결과 callback
	 * @param meta
	 *            mop server domain type
	 */
	void removeMyProfileImage(Map<String, Object> extraData,
			final NcCallback callback, final MetaData meta) {
		String session = NcPreference.getSession();
		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		// Unlike setMyProfileImage, the body consists of the extra data alone; no image type or
		// key is added.
		JSONObject params = Utils.mapToJson(extraData);
		LogUtils.d(TAG, "params : %s", params);

		UserRequest.removeGameProfileImage(params, getGameAccountId(), session, new Listener() {
					@Override
					public void onResponse(HttpResponse response) {
						if (callback != null) {
							// Success carries no data, because the server's reply body is not
							// forwarded.
							callback.onCompleted(NcResultBuilder.buildSuccess());
						}
					}

					@Override
					public void onError(HttpResponse response) {
						checkSessionError(response, new CheckSessionCallback() {
									@Override
									public void onCompleted(HttpResponse response) {
										if (callback != null) {
											callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),response));
										}
									}
								}, meta);
					}

				}).execute(meta);

	}

	/**
	 * Takes Base64 image data, re-encodes it as a PNG file and starts the upload chain; the
	 * session is checked here, and the later steps read it again without checking.
	 */
	void uploadMyProfileImage(String data, Map<String, Object> extraData, NcCallback callback, MetaData meta) {
		if(TextUtils.isEmpty(NcPreference.getSession())) {
			logoutInternalWithCallback(meta.getApiDomain(),callback);
			return;
		}

		boolean isCreatedByteImage = false;

		byte[] imageBytes = Base64.decode(data, Base64.DEFAULT);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass: with inJustDecodeBounds set, only the image dimensions are read into options
		// and no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

		// The sample size is derived from those bounds and the 1024 target, and the decoder
		// shrinks each side by it; for example a factor of 4 on a 4000x3000 image decodes to
		// 1000x750.
		options.inSampleSize = ImageUtils.calculateInSampleSize(options, 1024);
		options.inJustDecodeBounds = false;

		// Returns null when the bytes are not a decodable image, which leaves isCreatedByteImage
		// false and ends in PROFILE_IMAGE_CREATE_IMAGE_ERROR.
		Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
		// A fixed file name in the app's files directory is used, so any leftover file from an
		// earlier upload is deleted first to avoid sending stale content.
		File file = new File(NcPlatformSdk.getApplicationContext().getFilesDir(), "temp_image.png");
		if (file.exists()) {
			file.delete();
		}
		OutputStream out = null;

		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			if (decodedImage != null) {
				// PNG is lossless, so the quality value 100 has no effect on the output.
				decodedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
				isCreatedByteImage = true;
			}

		} catch (IOException e) {
			// An IOException from creating or opening the file is only logged; the flag stays
			// false, so the caller still gets the create-image error.
			LogUtils.e(TAG, "Exception in photoCallback: %s", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LogUtils.e(TAG, "Exception in photoCallback(out): %s", e);
				}
			}
		}

		// The chain continues only when a PNG was written; the same file object is handed on
		// through getProfileImageToken and sendImage.
		if (isCreatedByteImage) {
			getProfileImageToken(file, extraData, callback, meta);
		}else{
			if(callback != null){
				callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
						NcError.Error.PROFILE_IMAGE_CREATE_IMAGE_ERROR,	"Error : Create image"));
			}
		}
	}

	void getProfileImage(String imageKey, Map<String, Object> extraData, NcCallback callback, MetaData meta) {

		String session = NcPreference.getSession();
		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		} else if (TextUtils.isEmpty(imageKey)) {
			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_PARAMETER));
			}
			return;
		}

		// The access token wraps the session as type SESSION and is attached to the request.
		NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, NcPreference.getSession());

		String reqPath = String.format(
				"/profileimage/v1.0/game_profile_images/%s", imageKey);

		// Extra data becomes a query string in map iteration order, with values URL-encoded and
		// keys left as they are; for example {size: "s", q: "a b"} on key k1 gives
		// /profileimage/v1.0/game_profile_images/k1?size=s&q=a+b.
		if (extraData != null && extraData.size() > 0) {
			StringBuilder paramBuilder = new StringBuilder(reqPath);
			paramBuilder.append("?");
			Iterator iter = extraData.keySet().iterator();

			try {
				while (iter.hasNext()) {
					String key = (String) iter.next();
					// An empty key is skipped, while a null or empty value still produces "key="
					// with nothing after it.
					if (TextUtils.isEmpty(key))
						continue;
					paramBuilder.append(key);
					paramBuilder.append("=");

					String value = null;
					if (extraData.get(key) != null) {
						value = extraData.get(key).toString();
					}
					if (!TextUtils.isEmpty(value)) {
						paramBuilder.append(URLEncoder.encode(value, "utf-8"));
					}

					if (iter.hasNext()) {
						paramBuilder.append("&");
					}
				}
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the partly built path is still used; UTF-8 is a standard
				// charset that every Java runtime must support.
				LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
			}
			reqPath = paramBuilder.toString();
		}

		new NcHttpRequest(0, reqPath, null, token, new Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				NcJSONObject jsonObj = response.getData();
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildSuccess(jsonObj));
				}
			}

			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse response) {
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),response));
						}
					}
				}, meta);
			}
		}).execute(meta);
	}


	/**
	 * 내 계정 정보와 external account 목록을 조회할때 사용하는 함수다.
	 *
	 * @param authProvider
	 *            조회하고자 하는 외부 계정 인증 제공자 (null 또는 _All이면 전체)
	 * @param listener
	 *            요청 결과 listener
	 * @param meta
	 *            mop server domain type
	 */
	void getMyAccountInfo(NcAuthProvider authProvider, final Listener listener, MetaData meta) {

		// The session is not checked for emptiness here; the request is always sent, and rejecting
		// a missing session is left to the server and checkSessionError.
		String session = NcPreference.getSession();
		// external_account and external_account_apps are sent with empty values alongside app_id;
		// a null provider or _All omits the provider filter, while any other provider appends its
		// code, for example "&auth_provider_code=" followed by Guest's code.
		StringBuilder builder = new StringBuilder("/users/v1.0/me?external_account=&external_account_apps=&app_id=");
		builder.append(NcPlatformSdk.getAppIdInternal());
		if (authProvider != null && authProvider != NcAuthProvider._All) {
			builder.append("&auth_provider_code=");
			builder.append(authProvider.getCode());
		}

		String reqPath = builder.toString();
		NcAccessToken token = new NcAccessToken(NcAccessToken.Type.SESSION, session);

		// The raw HttpResponse is passed straight to the listener, so each caller parses the
		// account data itself.
		new NcHttpRequest(0, reqPath, null, token, new Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				if (listener != null) {
					listener.onResponse(response);
				}
			}
			@Override
			public void onError(HttpResponse response) {
				checkSessionError(response, new CheckSessionCallback() {
					@Override
					public void onCompleted(HttpResponse sessionResponse) {
						// the original error response is passed on to the listener
						if (listener != null) {
							listener.onError(response);
						}
					}
				}, meta);
			}
		}).execute(meta);
	}

	void getAssociatedAccountInfo(final NcCallback callback, final MetaData meta){
		getMyAccountInfo(NcAuthProvider._All, new Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				// Builds an accounts list from the plain account and the linked external accounts,
				// with login_name and user_name taken from this response.
				JSONObject resultData = response.getData();
				JSONArray accounts = new JSONArray();
                String userName = resultData.optString("user_name");
                String loginName = resultData.optString("login_name");

                // The Plaync entry is added only when is_login_name_validated is the string "1",
                // and it uses user_name as its account name.
                boolean isPlaync = TextUtils.equals(resultData.optString("is_login_name_validated"), "1");
                if(isPlaync){
					NcJSONObject account = new NcJSONObject();
					account.put("auth_provider_code",NcAuthProvider.Plaync.getCode());
					account.put("account_name", userName);
					accounts.put(account);
                }
                JSONArray externalAccounts = resultData.optJSONArray("external_accounts");
                if(externalAccounts != null){
                	JSONObject externalAcc;
                	for(int i = 0 ; i < externalAccounts.length(); i++){
						externalAcc = externalAccounts.optJSONObject(i);
						if(externalAcc == null) continue;
						String authProviderCode = externalAcc.optString("auth_provider_code");
						// Entries whose auth_provider_code is unknown to NcAuthProvider.get are
						// skipped, so providers the SDK does not define never reach the caller.
						if(NcAuthProvider.get(authProviderCode) == null) continue;
						NcJSONObject account = new NcJSONObject();
						account.put("auth_provider_code",authProviderCode);
						// Guest accounts are named with user_name; all other providers use
						// external_account_name, which becomes an empty string when it is missing.
						if(TextUtils.equals(authProviderCode,NcAuthProvider.Guest.getCode())) {
							account.put("account_name", userName);
						}else{
							account.put("account_name", externalAcc.optString("external_account_name"));
						}
						accounts.put(account);
					}
                }
				if (callback != null) {
					NcJSONObject resultJson = new NcJSONObject();
					resultJson.put("login_name", loginName);
					resultJson.put("user_name", userName);
					resultJson.put("accounts", accounts);
					callback.onCompleted(NcResultBuilder.buildSuccess(resultJson));
				}
			}
			// No session check happens here because getMyAccountInfo already ran checkSessionError
			// before calling onError.
			@Override
			public void onError(HttpResponse response) {
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),response));
				}
			}
		}, meta);
	}

	void getAssociatedAuthProviders(final NcAuthProvider authProvider, final NcCallback callback, final MetaData meta){

       getMyAccountInfo(authProvider, new Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                JSONObject resultData = response.getData();
                JSONArray authProviders = new JSONArray();

                boolean isPlaync = TextUtils.equals(resultData.optString("is_login_name_validated"), "1");
                if(isPlaync){
					// && binds tighter than ||, so this reads as (non-null and Plaync) or _All;
					// the Plaync code is added only for those two filters and only when the login
					// name is validated.
					if(authProvider != null && authProvider == NcAuthProvider.Plaync || authProvider == NcAuthProvider._All) {
						authProviders.put(NcAuthProvider.Plaync.getCode());
					}
                }
                JSONArray externalAccounts = resultData.optJSONArray("external_accounts");
                if(externalAccounts != null){
                    JSONObject externalAcc;
                    for(int i = 0 ; i < externalAccounts.length(); i++){
                        externalAcc = externalAccounts.optJSONObject(i);
                        if(externalAcc == null) continue;
						// A code is added when the filter is _All or matches the entry's code; for
						// example, with filter Guest and entries [Guest, other], only Guest's code
						// is added. A null filter matches nothing, and duplicate codes are kept.
						boolean isAll = authProvider == NcAuthProvider._All;
						boolean isSame = authProvider != null && TextUtils.equals(authProvider.getCode(),externalAcc.optString("auth_provider_code"));
						if(isAll || isSame) {
                            authProviders.put(externalAcc.optString("auth_provider_code"));
						}
                    }
                }
                if (callback != null) {
                	NcJSONObject resultJson = new NcJSONObject();
					resultJson.put("auth_providers", authProviders);
                    callback.onCompleted(NcResultBuilder.buildSuccess(resultJson));
                }
            }
            @Override
            public void onError(HttpResponse response) {
                if (callback != null) {
                    callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),response));
                }
            }
        }, meta);
	}

	void getAccountsByGameCode(String gameCode, final NcCallback callback, final MetaData meta) {
		final String session = NcPreference.getSession();

		if (TextUtils.isEmpty(session)) {
			logoutInternalWithCallback(meta.getApiDomain(), callback);
			return;
		}

		UserRequest.getAccountsByGameCode(gameCode, session, new Listener() {
			@Override
			public void onResponse(HttpResponse response) {
				// With no callback there is nothing to report, so the response is not parsed at
				// all.
				if(callback == null){
					return;
				}

				try {
					NcJSONObject accountInfoJson = new NcJSONObject();
					// The account list is expected under NcJSONObject.KEY_ARRAY; if it is absent,
					// getJSONArray throws, and the catch below reports INVALID_RESPONSE_DATA.
					JSONArray accountInfoList = response.getData().getJSONArray(NcJSONObject.KEY_ARRAY);
					accountInfoJson.put("accounts", accountInfoList);

					LogUtils.d(TAG, "json : " + accountInfoJson.toString());
					callback.onCompleted(NcResultBuilder.buildSuccess(accountInfoJson));

				} catch (Exception e) {
					LogUtils.e(TAG, "Exception : ", e);
					callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),NcError.Error.INVALID_RESPONSE_DATA));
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
		}).execute(meta);
	}

	/**
	 * 게스트(임시 사용자) 계정 정보를 조회하는 함수
	 *
	 * @param listener      요청 결과 listener
	 * @param meta          mop server domain type
	 */
	void isGuestLogin(final Listener listener, MetaData meta) {
		// Only narrows getMyAccountInfo to the Guest provider; the listener gets the raw response
		// and decides for itself whether a guest account is present.
		getMyAccountInfo(NcAuthProvider.Guest,listener,meta);
	}

	private void getProfileImageToken(File data, Map<String, Object> extraData, NcCallback callback, MetaData meta) {

		UserRequest.getProfileImageToken(NcPreference.getSession(), new Listener() {
			@Override
			public void onResponse(HttpResponse response) {
                // hasError is checked even on the response path, and only an error-free reply
                // moves on to the upload; a missing upload_url becomes an empty string and is
                // passed on as is.
                if (!response.hasError()) {
                    JSONObject resultData = response.getData();
                    String uploadUrl = resultData.optString("upload_url");
                    sendImage(uploadUrl, data, extraData, callback, meta);

                } else {
                    if (callback != null) {
                        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
                                NcError.Error.PROFILE_IMAGE_NOT_FOUND_UPLOAD_URL_ERROR,"Error : Not found uploadUrl"));
                    }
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
		}).execute(meta);
	}

	private void sendImage(String imageUploadUrl, File imageFile, Map<String, Object> extraData, NcCallback callback, MetaData meta){
		// The allowed extensions include png, which is the format uploadMyProfileImage writes; the
		// helper's check must pass before any bytes are sent.
		ImageFileUploadHelper imageFileUploadHelper = new ImageFileUploadHelper(imageFile, "6291456", "gif,jpg,jpeg,png,bmp", imageUploadUrl);
		String errorMessage = null;
		boolean isValid = false;
		// Only a check result of 0 sets isValid; any code not listed leaves errorMessage null,
		// which is still reported as PROFILE_IMAGE_CHECK_IMAGE_ERROR.
		switch(imageFileUploadHelper.checkBeforeImageFileUpload()){
			case -5:
				errorMessage = String.format("error invalid extension %s", imageFileUploadHelper.getExtensions());
				break;
			case -4:
			case -3:
			case -2:
				errorMessage = "error file is null";
				break;
			case -1:
				errorMessage = "error uri is null";
				break;
			case -6:
				// The integer division followed by multiplication rounds the size down to a
				// multiple of 1024; for example 6300000 becomes 6152 × 1024 = 6299648.
				errorMessage = String.format("error over file size %d", (imageFileUploadHelper.getFileSize() / 1024) * 1024);
				break;
			case 0:
				isValid = true;
				break;
		}
		if(isValid){
			try {
				// start file transfer
				imageFileUploadHelper.sendImageFile(new MultiPartClient.IResponseHandler() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The temporary PNG is deleted as soon as the file server answers, whether
						// it succeeded or failed.
						if(imageFile.exists()){
							imageFile.delete();
						}
						LogUtils.e(TAG, "Volley Error : " + error.toString());
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
									NcError.Error.PROFILE_IMAGE_FILESERVER_ERROR,error.toString()));
						}
					}

					@Override
					public void onResponse(String response) {
						if(imageFile.exists()){
							imageFile.delete();
						}
						LogUtils.d(TAG, "file upload : %s", response);
						String imageKey;
						JSONObject jsonObj;

						try {
							jsonObj = new NcJSONObject(response);
							// getString throws when "successed" is absent, which takes the
							// JSONException branch; any value other than "true" is reported as the
							// error message.
							String successType = jsonObj.getString("successed");

							if (TextUtils.equals(successType, "true")) {
								// On success the server's "id" becomes the image key that
								// completeSendImage registers.
								imageKey = jsonObj.optString("id");
								completeSendImage(imageKey, extraData, callback, meta);

							} else {
								if (callback != null) {
									callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
											NcError.Error.PROFILE_IMAGE_FILESERVER_ERROR, successType));
								}
							}
						} catch (JSONException e) {
							LogUtils.e(TAG, "sendImageFile JSONException %s", e);
							if (callback != null) {
								callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
										NcError.Error.PROFILE_IMAGE_FILESERVER_ERROR,"sendImageFile JSONException"));
							}
						}

					}
				});
			} catch (Exception e) {
				// Exceptions thrown while starting the transfer are caught here and reported as
				// file-server errors.
				LogUtils.e(TAG, "sendImageFile Exception %s", e);
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),NcError.Error.PROFILE_IMAGE_FILESERVER_ERROR,
							"sendImageFile Exception"));
				}
			}
		}else{
			LogUtils.e(TAG, errorMessage);
			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(),
						NcError.Error.PROFILE_IMAGE_CHECK_IMAGE_ERROR,errorMessage));
			}
		}
	}

	private void completeSendImage(String imageKey, Map<String, Object> extraData, NcCallback callback, MetaData meta){
		JSONObject params;
		if (extraData != null && extraData.size() > 0) {
			// The extra data is the base of the request body, so the image_type and image_key put
			// below replace any entries with the same names.
			params = Utils.mapToJson(extraData);
		} else {
			params = new JSONObject();
		}

		try {
			// "fileserver" marks the key as one issued by the file upload; if put fails, the error
			// is only printed and registration still goes ahead.
			params.put("image_type", "fileserver");
			params.put("image_key", imageKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UserRequest.registerGameProfileImage(params, getGameAccountId(), NcPreference.getSession(), new Listener() {

					@Override
					public void onResponse(HttpResponse response) {
						NcJSONObject jsonObj = response.getData();
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildSuccess(jsonObj));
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
				}).execute(meta);
	}

	/**
	 * Decodes at a quarter of each side, then scales so that the longer side equals maxResolution,
	 * using the height when the sides are equal; for example 4000x3000 decodes to 1000x750, and
	 * with maxResolution 500 the scale is 0.5, giving 500x375. Smaller images are scaled up.
	 */
	private Bitmap resizeImage(byte[] imageBytes, int maxResolution) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 4;
		Bitmap oldBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

		double resizeScale;
		int oldWidth = oldBitmap.getWidth();
		int oldHeight = oldBitmap.getHeight();
		int newWidth = oldWidth;
		int newHeight = oldHeight;
		if (oldWidth > oldHeight) {
			newWidth = oldWidth;
			resizeScale = (double) maxResolution / (double) newWidth;
		} else {
			newHeight = oldHeight;
			resizeScale = (double) maxResolution / (double) newHeight;
		}
		double width = ((double) newWidth) * resizeScale;
		double height = ((double) newHeight) * resizeScale;
		LogUtils.d(TAG, "resize width=%s, height=%s", width, height);
		return Bitmap.createScaledBitmap(oldBitmap, (int) width, (int) height, true);

	}
}
