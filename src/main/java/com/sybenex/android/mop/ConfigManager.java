/*
 * Fetches a server-issued symmetric key, then uses it to decrypt configuration and maintenance
 * payloads and apply them to the app. getConfiguration and getMaintenanceInfo each start with
 * getPolicyKey, which requests an RSA-encrypted key, decrypts it with the bundled private key and
 * passes it on through the callback result under "symmetricKey". The follow-up request's Base64
 * "value" is then AES-decrypted with that key and parsed as JSON. Configuration JSON is written
 * into the process-wide NcEnvironment, plus one NcPreference value, before the caller receives the
 * filtered app custom data. showMaintenanceInfo turns the maintenance result into a non-cancelable
 * dialog and usually delays the callback until a button is pressed.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.apigate.requests.ConfigRequest;
import com.sybenex.android.mop.cligate.common.Environment;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached only through get(), since the constructor is private; it declares no instance
 * fields, so all lasting effects go through NcEnvironment, Environment, NcPreference and the
 * request classes.
 */
class ConfigManager extends BaseManager {
	static final String TAG = "ConfigManager";
	/**
	 * volatile is needed for the double-checked locking in get(), so another thread never sees a
	 * reference to a partly constructed instance.
	 */
	private static volatile ConfigManager mInstance = null;

	/**
	 * Key under which getPolicyKey stores the decrypted key in its success result;
	 * getConfiguration and getMaintenanceInfo read it back under the same name.
	 */
	private static final String CALLBACK_SYMMETRIC_KEY = "symmetricKey";

	/**
	 * Compared with the "error" field of a failed maintenance result, and reused as the code of
	 * the error passed on after the user confirms the not-found dialog.
	 */
	private final static int ERR_NOT_EXISTED_VERSION = 13001;
	/**
	 * Three mobile custom data flags are compared with this constant after trim and lowercase, so
	 * case and surrounding spaces in the input do not matter. A match turns internal logging on
	 * but turns map logging and custom map logging off.
	 */
	private static final String ENABLE_LOG_HIDDEN_KEY = "eoqkrskfk1!";

	private ConfigManager() {
	}

	/**
	 * The outer null check skips locking once the instance exists; the inner check stops two
	 * threads that both saw null from creating two instances.
	 */
	public static ConfigManager get() {
		if (mInstance == null) {
			synchronized (ConfigManager.class) {
				if (mInstance == null) {
					mInstance = new ConfigManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Store type code sent with every ConfigRequest. It defaults to 2 when neither NcEnvironment
	 * store check is true, and the first check wins if both are, giving 5 rather than 3.
	 */
	final int getAppConfigType() {
		int type = 2;

		if (NcEnvironment.get().isUsingStoreTypeSamsung()) {
			type = 5;
		} else if (NcEnvironment.get().isUsingStoreTypeOnestore()) {
			type = 3;
		}
		return type;
	}

	/**
	 * Applies the "ncmobile_custom_data" object and returns untouched if it is absent, so earlier
	 * NcEnvironment values stay. Inside, the log flags, both timeouts, immersive mode, notch and
	 * icon type are reset to defaults when their key is missing; the other keys only overwrite
	 * when present.
	 */
	private void getMobileCustomData(JSONObject configData) {
		JSONObject customData = configData.optJSONObject("ncmobile_custom_data");
		if (customData == null) {
			return;
		}

		String enableLog = customData.optString("enable_log");
		if (!TextUtils.isEmpty(enableLog)) {
			// Internal logging is on only for a matching value; a missing or any other value sets
			// it to false.
			NcEnvironment.get().setInternalEnableLog(enableLog.trim().toLowerCase().equals(ENABLE_LOG_HIDDEN_KEY));
		} else {
			NcEnvironment.get().setInternalEnableLog(false);
		}

		String useMapLog = customData.optString("use_map_log");
		if (!TextUtils.isEmpty(useMapLog)) {
			// Inverse of enable_log: map logging stays on unless the value matches, and a missing
			// key also enables it.
			NcEnvironment.get().setEnableMapLog(!useMapLog.trim().toLowerCase().equals(ENABLE_LOG_HIDDEN_KEY));
		} else {
			NcEnvironment.get().setEnableMapLog(true);
		}

		String usePrivateCustomLog = customData.optString("use_private_custom_log");
		if (!TextUtils.isEmpty(usePrivateCustomLog)) {
			NcEnvironment.get().setEnableSdkMapCustomLog(!usePrivateCustomLog.trim().toLowerCase().equals(ENABLE_LOG_HIDDEN_KEY));
		} else {
			NcEnvironment.get().setEnableSdkMapCustomLog(true);
		}

		// Api Gate Timeout
		if (customData.optInt("api_gate_timeout") >= 1000) {
			NcEnvironment.get().setApiGateTimeout(customData.optInt("api_gate_timeout"));
		} else {
			NcEnvironment.get().setApiGateTimeout(30 * 1000);
		}
		// Same 1000 threshold as above, with a 5000 default.
		if (customData.optInt("api_gate_map_log_timeout") >= 1000) {
			NcEnvironment.get().setApiGateMapLogTimeout(customData.optInt("api_gate_map_log_timeout"));
		} else {
			NcEnvironment.get().setApiGateMapLogTimeout(5 * 1000);
		}

		String refundContactUrl = customData.optString("refund_contact_url");
		if (!TextUtils.isEmpty(refundContactUrl)) {
			NcEnvironment.get().setRefundContactUrl(refundContactUrl);
		}

		String refundContactUrlSsoEnabled = customData.optString("refund_contact_url_sso_enabled");
		if (!TextUtils.isEmpty(refundContactUrlSsoEnabled)) {
			// Only "true" or "false", ignoring case, change the setting; any other text such as
			// "yes" leaves the current value.
			if (refundContactUrlSsoEnabled.equalsIgnoreCase("false")) {
				NcEnvironment.get().setRefundContactUrlSsoEnabled(false);
			} else if (refundContactUrlSsoEnabled.equalsIgnoreCase("true")) {
				NcEnvironment.get().setRefundContactUrlSsoEnabled(true);
			}
		}

		int pgId = customData.optInt("pg_id");
		// optInt returns 0 for a missing key, so 0 is treated as absent and can never be set as a
		// pg id.
		if (pgId != 0) {
			NcEnvironment.get().setPgId(pgId);
		}

		String store_app_url = customData.optString("store_app_url");
		if (!TextUtils.isEmpty(store_app_url)) {
			NcEnvironment.get().setStoreAppUrl(store_app_url);
		}

		String store_web_url = customData.optString("store_web_url");
		if (!TextUtils.isEmpty(store_web_url)) {
			NcEnvironment.get().setStoreWebUrl(store_web_url);
		}

		String thirdpartyAuthWebUrl = customData.optString("thirdparty_auth_web_url");
		// Fills the URL only while NcEnvironment has none. processConfigurationData applies the
		// top-level thirdparty_auth_web_url before calling this method, so a top-level value takes
		// precedence over this one.
		if (!TextUtils.isEmpty(thirdpartyAuthWebUrl) && TextUtils.isEmpty(NcEnvironment.get().getThirdpartyAuthWebUrl())) {
			NcEnvironment.get().setThirdpartyAuthWebUrl(thirdpartyAuthWebUrl);
		}
		
		
		String oneStoreAid = customData.optString("one_store_aid");
		if (!TextUtils.isEmpty(oneStoreAid)) {
			// The id is stored uppercased, whatever case the server sends.
			NcEnvironment.get().setOneStoreAID(oneStoreAid.toUpperCase());
		}

		String oneTestPayment = customData.optString("one_store_test_payment");
		if (!TextUtils.isEmpty(oneTestPayment)) {
			// Any non-empty text other than "true" after trim and lowercase sets false; an empty
			// value keeps the current setting.
			NcEnvironment.get().setOneStoreTestPayment(oneTestPayment.trim().toLowerCase().equals("true") ? true : false);
		}

		String oneLicenseKey = customData.optString("one_store_license_key");
		if (!TextUtils.isEmpty(oneLicenseKey)) {
			NcEnvironment.get().setOneStoreLicenseKey(oneLicenseKey);
		}

		String samsungTestPayment = customData.optString("samsung_test_payment");
		if (!TextUtils.isEmpty(samsungTestPayment)) {
			NcEnvironment.get().setSamsungTestPayment(samsungTestPayment.trim().toLowerCase().equals("true") ? true : false);
		}

		int mapLogMaxCount = customData.optInt("map_log_max_count");
		// Only positive counts are applied; the value is written both to NcEnvironment and through
		// NcPreference.
		if (mapLogMaxCount > 0) {
			NcEnvironment.get().setMapLogMaxCount(mapLogMaxCount);
			NcPreference.putMapLogMaxCount(mapLogMaxCount);
		}

		String latencyServerUrl = customData.optString("latency_server_url");
		if (!TextUtils.isEmpty(latencyServerUrl)) {
			NcEnvironment.get().setLatencyServerUrl(latencyServerUrl);
		}

		String enableHashingMapLogAdid = customData.optString("enable_hashing_map_log_adid");
		if (!TextUtils.isEmpty(enableHashingMapLogAdid)) {
			NcEnvironment.get().setEnableHashingMapLogAdid(enableHashingMapLogAdid.trim().toLowerCase().equals("true") ? true : false);
		}
		
		String cliGateUrl = customData.optString("cli_gate_url");
		if(!TextUtils.isEmpty(cliGateUrl)) {
			// This URL goes to the cligate Environment singleton, not NcEnvironment.
			Environment.get().setCliGateUrl(cliGateUrl);
		}

		// Both flags are always overwritten: a missing key gives true for immersive mode and false
		// for notch.
		boolean foundImmersiveModeEnabled = customData.optBoolean("immersive_mode_enabled", true);
		NcEnvironment.get().setImmersiveModeEnabled(foundImmersiveModeEnabled);

		boolean hasNotchScreen = customData.optBoolean("notch_screen", false);
		NcEnvironment.get().setNotchScreen(hasNotchScreen);
		
		String nc2SignUpPolicyUrl = customData.optString("sign_up_policy_url");
		// As with the third-party auth URL, a top-level sign_up_policy_url applied earlier by
		// processConfigurationData wins over this one.
		if (!TextUtils.isEmpty(nc2SignUpPolicyUrl) && TextUtils.isEmpty(NcEnvironment.get().getSignUpPolicyUrl())) {
			NcEnvironment.get().setSignUpPolicyUrl(nc2SignUpPolicyUrl);
		}
		
		String pnsIconType = customData.optString("plaync_auth_provider_icon_type");
		// Only the exact value "nc" is kept; anything else, including a missing key, clears the
		// icon type to null.
		if(TextUtils.equals(pnsIconType, "nc")) {
			NcEnvironment.get().setPlayAuthProviderIconType(pnsIconType);
		} else {
			NcEnvironment.get().setPlayAuthProviderIconType(null);
		}
	}

	/**
	 * The same bytes serve as key and CBC IV. An AES IV must be one 16-byte block, so init accepts
	 * only a 16-byte key here; a wrong key or corrupted input normally surfaces as
	 * BadPaddingException from doFinal.
	 */
	private byte[] decryptAES(byte[] value, byte[] privateKey) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		SecretKeySpec s_key = new SecretKeySpec(privateKey, "AES");
		cipher.init(Cipher.DECRYPT_MODE, s_key, new IvParameterSpec(privateKey));

		byte[] decryptData = cipher.doFinal(value);

		return decryptData;
	}

	/**
	 * Expects the private key as PKCS#8 DER bytes, otherwise generatePrivate throws
	 * InvalidKeySpecException; the value must be a single RSA block with PKCS#1 v1.5 padding.
	 */
	byte[] decryptRSA(byte[] value, byte[] privateKey) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");

		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKey);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey key = keyFactory.generatePrivate(keySpec);

		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] decryptData = cipher.doFinal(value);

		return decryptData;
	}

	/**
	 * First step of both fetches. An empty "value" gives INVALID_RESPONSE_DATA, an empty decrypted
	 * key gives CRYPTO_KEY_NOT_FOUND, and an error response is forwarded as a server error. The
	 * callback may be null, and every branch checks it before use.
	 */
	private void getPolicyKey(final NcCallback callback, final MetaData meta) {

		ConfigRequest.getPolicyKey(getAppConfigType(), new BaseHttpRequest.Listener() {

			@Override
			public void onResponse(HttpResponse response) {
				if (!response.hasError()) {
					try {
						String policyKeyValue = response.getData().optString("value");
						if (TextUtils.isEmpty(policyKeyValue)) {
							if (callback != null) {
								callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
							}
							return;
						}

						byte[] byteKey = Base64.decode(policyKeyValue, Base64.NO_WRAP);
						byte[] privateKey = Base64.decode(Constants.getConfigPrivateKey(), Base64.NO_WRAP);
						// new String uses the platform default charset, UTF-8 on Android, to turn
						// the RSA output into the key string.
						String symmetricKey = new String(decryptRSA(byteKey, privateKey));
						if (TextUtils.isEmpty(symmetricKey)) {
							if (callback != null) {
								callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.CRYPTO_KEY_NOT_FOUND));
							}
							return;
						}
						if (callback != null) {
							NcJSONObject result = new NcJSONObject();
							result.put(CALLBACK_SYMMETRIC_KEY, symmetricKey);

							callback.onCompleted(NcResultBuilder.buildSuccess(result));
						}
					} catch (Exception e) {
						LogUtils.e(TAG, "getPolicyKey decryption fail", e);
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.DECRYPTION_FAIL));
						}
					}
				} else if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
				}
			}

			@Override
			public void onError(HttpResponse response) {
				LogUtils.e(TAG, "getPolicyKey onError", response.getError().toString());

				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
				}
			}
		}).execute(meta);
	}

	/**
	 * The first argument is Base64 ciphertext, not plain text. The key string's bytes in the
	 * default charset are used directly as the AES key, so its encoded length must meet
	 * decryptAES's 16-byte requirement.
	 */
	String getDecryptData(String plainText, String symmetricKey) throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] byteValue = Base64.decode(plainText, Base64.NO_WRAP);
		byte[] byteKey = symmetricKey.getBytes();
		byteKey = decryptAES(byteValue, byteKey);

		return byteKey == null ? null : new String(byteKey);
	}

	/**
	 * A null configData gives INVALID_JSON_DATA. Otherwise the top-level URLs and app id are
	 * applied only when non-empty, then app custom data is collected, then the mobile block is
	 * applied, and only after all that does the callback get a success result.
	 */
	private void processConfigurationData(JSONObject configData, List<String> customFieldKeys,
			final NcCallback callback, MetaData meta) {

		try {
			if (configData == null) {
				if (callback != null) {
					callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
				}
				return;
			}

			LogUtils.d(TAG, "config json : %s", configData.toString());

			String apiGate = configData.optString("api_gate");
			String loginWeb = configData.optString("login_web");
			String playncAppId = configData.optString("plaync_app_id");
			String nc2SignUpPolicyUrl = configData.optString("sign_up_policy_url");
			String thirdpartyAuthWebUrl = configData.optString("thirdparty_auth_web_url");

			if (!TextUtils.isEmpty(apiGate)) {
				NcEnvironment.get().setApiUrl(apiGate);
			}

			if (!TextUtils.isEmpty(loginWeb)) {
				NcEnvironment.get().setLoginWebUrl(loginWeb);
			}

			if (!TextUtils.isEmpty(playncAppId)) {
				NcEnvironment.get().setPlayncAppId(playncAppId);
			}
			
			if (!TextUtils.isEmpty(nc2SignUpPolicyUrl)) {
				NcEnvironment.get().setSignUpPolicyUrl(nc2SignUpPolicyUrl);
			}

			if (!TextUtils.isEmpty(thirdpartyAuthWebUrl)) {
				NcEnvironment.get().setThirdpartyAuthWebUrl(thirdpartyAuthWebUrl);
			}

			// app 개별 Custom Data 처리
			NcJSONObject customData = new NcJSONObject();
			JSONObject appCustomData = configData.optJSONObject("custom_data");
			if (appCustomData != null) {
				// A null key list copies the whole custom_data object. A list keeps only the
				// listed keys that are present and stores their values via optString, so numbers
				// and objects become text; an empty list, or missing custom_data, yields an empty
				// object.
				if (customFieldKeys == null) {
					customData = new NcJSONObject(appCustomData);
				} else {
					String field;
					for (Iterator<?> keys = appCustomData.keys(); keys.hasNext();) {
						field = keys.next().toString();
						if (customFieldKeys.contains(field)) {
							customData.put(field, appCustomData.optString(field));
						}
					}
				}
			}

			// Mobile Custom Data 처리
			getMobileCustomData(configData);

			// The caller receives only the app custom data; every NcEnvironment change has already
			// been made by this point.
			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildSuccess(customData));
			}
		} catch (JSONException e) {
			LogUtils.e(TAG, "processConfigurationData JSONException : ", e);
			if (callback != null) {
				callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
			}
		}
	}

	/**
	 * Runs two requests in sequence: the key from getPolicyKey decrypts the configuration
	 * response. A failed key step is forwarded unchanged, and processConfigurationData reports its
	 * own results.
	 */
	void getConfiguration(final String version, final List<String> customFieldKeys, final NcCallback callback,
			final MetaData meta) {
		getPolicyKey(new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				if (result.isSucceed()) {
					final String symmetricKey = result.getData().optString(CALLBACK_SYMMETRIC_KEY);
					ConfigRequest.getConfiguration(getAppConfigType(), version, new BaseHttpRequest.Listener() {

						@Override
						public void onResponse(HttpResponse response) {
							try {
								String value = response.getData().optString("value");
								if (TextUtils.isEmpty(value)) {
									if (callback != null) {
										callback.onCompleted(NcResultBuilder.buildError(
												meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
									}
									return;
								}

								String plainText = getDecryptData(value, symmetricKey);
								NcJSONObject configData = new NcJSONObject(plainText);

								processConfigurationData(configData, customFieldKeys, callback, meta);
							} catch (JSONException e) {
								LogUtils.e(TAG, "getConfiguration JSONException : ", e);
								if (callback != null) {
									callback.onCompleted(NcResultBuilder.buildError(
											meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
								}
							} catch (Exception e) {
								LogUtils.e(TAG, "getConfiguration decryption fail", e);
								if (callback != null) {
									callback.onCompleted(NcResultBuilder.buildError(
											meta.getApiDomain(), NcError.Error.DECRYPTION_FAIL));
								}
							}
						}

						@Override
						public void onError(HttpResponse response) {
							if (callback != null) {
								callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
							}
						}
					}).execute(meta);
				} else {
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}
		}, meta);
	}

	/**
	 * Three chained asynchronous steps: the policy key, then the advertising id, then the
	 * maintenance request, which sends both the id and the version. A failure in either earlier
	 * step is passed to the callback as its own result.
	 */
	public void getMaintenanceInfo(final String appVersion, final String languageCode, final NcCallback callback,
			final MetaData meta) {
		getPolicyKey(new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				if (result.isSucceed()) {
					final String symmetricKey = result.getData().optString(CALLBACK_SYMMETRIC_KEY);

					NcUtil.getAdvertisingId(NcPlatformSdk.getApplicationContext(), new NcCallback() {
						@Override
						public void onCompleted(NcResult resultAdid) {
							if (resultAdid.isSucceed()) {
								String adid = resultAdid.getData().optString("adid");
								// An empty appVersion falls back to the SDK's internal app
								// version.
								String version = TextUtils.isEmpty(appVersion) ? NcPlatformSdk.getAppVersionInternal() : appVersion;

								ConfigRequest.getMaintenanceInfo(getAppConfigType(), version, languageCode, adid,
										new BaseHttpRequest.Listener() {

											@Override
											public void onResponse(HttpResponse response) {
												try {
													String value = response.getData().optString("value");
													if (TextUtils.isEmpty(value)) {
														if (callback != null) {
															callback.onCompleted(NcResultBuilder.buildError(
																	meta.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
														}
														return;
													}

													String plainText = getDecryptData(value, symmetricKey);
													NcJSONObject maintenanceJson = new NcJSONObject(plainText);

													LogUtils.d(TAG, "maintenanceJson : %s", maintenanceJson.toString());

													// The whole decrypted JSON is returned without
													// filtering; showMaintenanceInfo reads
													// service_status, message and landing_url from it.
													if (callback != null) {
														callback.onCompleted(NcResultBuilder.buildSuccess(maintenanceJson));
													}
												} catch (JSONException e) {
													LogUtils.e(TAG, "getMaintenanceInfo JSONException : ", e);
													if (callback != null) {
														callback.onCompleted(NcResultBuilder.buildError(
																meta.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
													}
												} catch (Exception e) {
													LogUtils.e(TAG, "getMaintenanceInfo decryption fail", e);
													if (callback != null) {
														callback.onCompleted(NcResultBuilder.buildError(
																meta.getApiDomain(), NcError.Error.DECRYPTION_FAIL));
													}
												}
											}

											@Override
											public void onError(HttpResponse response) {
												if (callback != null) {
													callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), response));
												}
											}
										}).execute(meta);
							} else {
								if (callback != null) {
									callback.onCompleted(resultAdid);
								}
							}
						}
					});
				} else {
					if (callback != null) {
						callback.onCompleted(result);
					}
				}
			}
		}, meta);
	}

	/**
	 * Resolves the version before calling getMaintenanceInfo. The dialog builder is created from
	 * activity before the outcome is known, so activity must still be able to host a dialog when
	 * the result arrives.
	 */
	void showMaintenanceInfo(final String appVersion, String languageCode, final Activity activity, final NcCallback callback, final MetaData meta) {
		String version = TextUtils.isEmpty(appVersion) ? NcPlatformSdk.getAppVersionInternal() : appVersion;

		getMaintenanceInfo(version, languageCode, new NcCallback() {
			@Override
			public void onCompleted(final NcResult result) {
				String alertTitle = null;
				String alertMessage = null;
				AlertDialog.Builder alertPopup = new AlertDialog.Builder(activity);
				alertPopup.setCancelable(false);
				if (result.isSucceed()) {
					// Status 1 returns the result at once with no dialog. Status 2 uses the
					// maintenance title, status 3 the notice title, and status 4 the notice title
					// plus a cancel button; any other value, including a missing one read as 0,
					// shows an untitled dialog. For example, status 4 with a landing_url lets
					// cancel return the result, while confirm returns it and opens the URL.
					int serviceStatus = result.getData().optInt("service_status");
					alertMessage = result.getData().optString("message");
					final String landingUrl = result.getData().optString("landing_url");

					switch (serviceStatus) {
						case 1: {
							if (callback != null) {
								callback.onCompleted(result);
							}
							return;
						}
						case 3:
							alertTitle = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
							break;
						case 4: {
							alertTitle = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice");
							alertPopup.setNegativeButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_cancel"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (callback != null) {
												callback.onCompleted(result);
											}
											dialog.dismiss();
										}
									});
							break;
						}
						case 2: {
							alertTitle = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_maintenance");
							break;
						}
						default:
							break;
					}

					// The confirm button runs the callback before any URL launch. A failed
					// startActivity, for instance when nothing handles the URI, is only logged,
					// because the callback has already run.
					alertPopup.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (callback != null) {
										callback.onCompleted(result);
									}
									if (!TextUtils.isEmpty(landingUrl)) {
										try {
											activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl)));
										} catch (Exception e) {
											LogUtils.e(TAG, "showMaintenanceInfo landingUrl Exception", e);
										}
									} else {
										dialog.dismiss();
									}
								}
							});
				} else {
					// Error code 13001 shows a maintenance dialog with the not-found text and
					// reports a newly built error only after confirm. Any other error skips the
					// dialog and goes straight to the callback, rebuilt from the original code and
					// message.
					if (result.getError().optInt("error") == ERR_NOT_EXISTED_VERSION) { // 없는 버전 정보
						alertTitle = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_maintenance");
						alertMessage = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_maintenance_not_found");

						alertPopup.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (callback != null) {
											callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), ERR_NOT_EXISTED_VERSION,
													"ERR_NOT_EXISTED_VERSION"));
										}
									}
								});
					} else {
						if (callback != null) {
							callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), result.getError().optInt("error"),
									result.getError().optString("message")));
						}
						return;
					}
				}

				// The title stays null on the default status path. optString gives "" rather than
				// null for a missing message, so every success path sets a message, even an empty
				// one.
				if (alertTitle != null) {
					alertPopup.setTitle(alertTitle);
				}
				if (alertMessage != null) {
					alertPopup.setMessage(alertMessage);
				}

				alertPopup.show();
			}
		}, meta);
	}
}
