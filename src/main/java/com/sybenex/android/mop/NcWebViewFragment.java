/*
 * Hosts a WebView that shows login, sign-up or caller-supplied pages, chosen from the fragment
 * arguments, and turns navigation to the ncmop scheme into InternalCallbackHelper results.
 * onCreateView finds the WebView and calls initialize. initialize configures the WebView and loads
 * a URL built by UrlBuilder or, for custom URLs that need SSO, first fetches an authn token. The
 * WebViewClient subclasses intercept navigation: http(s) links are reloaded or opened outside, and
 * ncmop links close the page, show alerts, deliver tokens, open a gallery picker or go to
 * WebViewReceiverHandler. Picker results return through onActivityResult, either to the page's
 * file-input callbacks or to an inquiry image upload whose outcome goes back to the page or into a
 * dialog.
 */
package com.sybenex.android.mop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.MultiPartClient;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.ImageFileUploadHelper;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.WebViewReceiverHandler;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;
import com.sybenex.android.mop.utils.UriBuilder;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NcWebViewFragment extends BaseNcFragment {
	/**
	 * ACTION_* values arrive under EXTRA_ACTION and decide which URL initialize loads;
	 * ACTION_ACCOUNT_ERROR ends the fragment at once with an UNKNOWN error callback.
	 */
	static final int ACTION_PLAYNC_LOGIN = 1;
	static final int ACTION_FACEBOOK_LOGIN = 2;
	static final int ACTION_GOOGLE_LOGIN = 3;
	static final int ACTION_TWITTER_LOGIN = 4;
	static final int ACTION_LINE_LOGIN = 5;
	static final int ACTION_APPLEID_LOGIN = 6;
	static final int ACTION_PLAYNC_LOGIN_PHONE = 7;
	static final int ACTION_PLAYNC_LOGIN_EMAIL = 8;
	static final int ACTION_ACCOUNT_ERROR = 99;
	static final int ACTION_CUSTOM_URL = 50;

	/**
	 * ACTION_CODE_* values arrive under the "action_code" argument and decide which callback
	 * receives a cancel (onBackPressed) or a token (processUrl); ACTION_CODE_UNKNOWN fails the
	 * same way as ACTION_ACCOUNT_ERROR.
	 */
	static final int ACTION_CODE_PLAYNC_LOGIN = 101;
	static final int ACTION_CODE_LOGIN_SELECT_VIEW_PLAYNC_LOGIN = 103;
	static final int ACTION_CODE_SIGN_UP = 104;
	static final int ACTION_CODE_TWITTER_LOGIN = 105;
	static final int ACTION_CODE_LINE_LOGIN = 106;
	static final int ACTION_CODE_APPLE_LOGIN = 107;
	static final int ACTION_CODE_UNKNOWN = 199;

	static final String SCHEME_NC_MOP = "ncmop";
	/**
	 * Sent as return_url to the login pages; when a page later navigates here,
	 * shouldOverrideUrlLoading passes it to processUrl under the host login_token.
	 */
	static final String SCHEME_LOGIN_TOKEN = "ncmop://login_token";
	static final String LOGIN_TOKEN = "login_token";
	static final String SIGN_UP = "sign-up";
	static final String OPEN_FINDER = "open_finder";
	static final String OPEN_EXTERNAL_BROWSER = "open_external_browser";

	static final String EXTRA_ACTION = "extra_action";
	static final String EXTRA_PARAMS = "extra_params";

	static final String EXTRA_KEY_CUSTOM_URL = "extra_key_custom_url";
	static final String EXTRA_KEY_CUSTOM_AUTH_REQUIRED = "extra_key_custom_auth_required";
	static final String EXTRA_KEY_AUTH_PROVIDER_CODE = "extra_key_auth_provider_code";
	static final String EXTRA_KEY_CUSTOM_METADATA = "extra_key_custom_metadata";

	/**
	 * Request codes checked in onActivityResult: an inquiry gallery pick is uploaded by
	 * handleInquiryFileUpload, and a file-input pick is handed to the WebView's chooser callback.
	 */
	static final int REQUEST_INQUIRY_GALLERY = 101;
	private static final int REQUEST_CODE_INPUT_FILE = 102;

	private static final String TYPE_IMAGE = "image/*";

	/**
	 * Divisor that turns a byte count into whole megabytes for dialog text; integer division
	 * rounds down, so 5,500,000 bytes shows as 5.
	 */
	static final int ONE_MEGABYTE = 1024 * 1024;

	private static final String TAG = NcWebViewFragment.class.getSimpleName();

	private int mAction;
	/**
	 * -1 matches no ACTION_CODE_* constant, so with no "action_code" argument the back key only
	 * finishes.
	 */
	private int mActionCode = -1;

	private Uri mFinderUri;

	private String mAuthProvider;
	private WebView mWebView;
	private MetaData mMetaData;

	/**
	 * Pending file-input callbacks: the single-Uri form comes from openFileChooser and the array
	 * form from onShowFileChooser; onActivityResult answers and clears both.
	 */
	private ValueCallback<Uri> mFilePathCallback;
	private ValueCallback<Uri[]> mFilesPathCallback;

	/**
	 * Url builder
	 */
	static class UrlBuilder {
		/**
		 * No extra parameters and no action_code.
		 */
		static String build(int action) {
			return build(action, null, -1);
		}

		/**
		 * Only the login actions listed in the switch get a base URL; for any other action url is
		 * still null when passed to Utils.addParameterToUrl. Caller parameters are appended first
		 * and action_code last.
		 */
		static String build(int action, Map<String, String> params, int actionCode) {
			String url = null;

			switch (action) {
				case ACTION_GOOGLE_LOGIN:
					url = buildLoginUrl("/login/google/signin");
					break;
				case ACTION_FACEBOOK_LOGIN:
					url = buildLoginUrl("/login/facebook/signin");
					break;
				case ACTION_PLAYNC_LOGIN:
				case ACTION_PLAYNC_LOGIN_PHONE:
				case ACTION_PLAYNC_LOGIN_EMAIL:
					url = buildPlayncLoginUrl("/login/signin", action);
					break;
			}

			url = Utils.addParameterToUrl(url, params);

			// action_code is added only for positive codes, so 101 appends action_code=101 while
			// the -1 that initialize passes appends nothing.
			if (actionCode > 0) {
				Map<String, String> paramsEx = new HashMap<>();
				paramsEx.put("action_code", String.valueOf(actionCode));
				url = Utils.addParameterToUrl(url, paramsEx);
			}

			return url;
		}

		private static String buildLoginUrl(String path) {
			StringBuffer url = new StringBuffer();
			url.append(NcEnvironment.get().getLoginWebUrl());
			url.append(path);

			try {
				url.append("?");
				url.append("app_id=");
				url.append(NcPlatformSdk.getAppIdInternal());
				url.append("&");
				url.append("target_app_id=");
				url.append(NcPlatformSdk.getAppIdInternal());
				url.append("&");
				url.append("return_url=");
				url.append(URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
			}
			return url.toString();
		}

		/**
		 * Sends the same app ids and return_url as buildLoginUrl, but through UriBuilder. It also
		 * adds a login_type for the phone and email variants, asks the page to hide its external
		 * login button, and appends the SDK-wide web extra parameters last.
		 */
		private static String buildPlayncLoginUrl(String path, int action) {
			UriBuilder uriBuilder;

			String loginUrl = String.format("%s%s", NcEnvironment.get().getLoginWebUrl(), path);
			String returnUrl = null;

			try {
				returnUrl = URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
			}

			uriBuilder = UriBuilder.create()
					.path(loginUrl);

			// Plain ACTION_PLAYNC_LOGIN sends no login_type; phone sends np_phone and email sends
			// np_email.
			if (action == ACTION_PLAYNC_LOGIN_PHONE) {
				uriBuilder.param("login_type", "np_phone");
			} else if (action == ACTION_PLAYNC_LOGIN_EMAIL) {
				uriBuilder.param("login_type", "np_email");
			}

			uriBuilder.param("app_id", NcPlatformSdk.getAppIdInternal())
					.param("target_app_id", NcPlatformSdk.getAppIdInternal())
					.param("return_url", returnUrl)
					.param("hide_external_login_button", "true")
					.param(PlatformSdkManager.get().getWebExtraParams());

			String url = uriBuilder.toString();
			LogUtils.d(TAG, "requestUrl: " + url);

			return url;
		}

		private static String buildThirdPartyAuthWebUrl(String authProvider) {
			String loginUrl = NcEnvironment.get().getThirdpartyAuthWebUrl();
			String returnUrl = ThirdPartyAuthWebConstants.RETURN_URL_SCHEME + ThirdPartyAuthWebConstants.RETURN_URL_SCHEME_DELIMITER + ThirdPartyAuthWebConstants.RETURN_URL_HOST;

			try {
				returnUrl = URLEncoder.encode(returnUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, "buildThirdPartyAuthWebUrl - " + e.getMessage());
			}

			loginUrl = String.format("%s/%s%s", loginUrl, authProvider, ThirdPartyAuthWebConstants.URL_GET_AUTHNTOKEN);

			String url = UriBuilder.create()
					.path(loginUrl)
					.param(ThirdPartyAuthWebConstants.THIRDPARTY_AUTH_WEB_QUERY_RETURN_URL, returnUrl)
					.param(ThirdPartyAuthWebConstants.THIRDPARTY_AUTH_WEB_QUERY_APP_ID, NcPlatformSdk.getAppId())
					.toString();

			LogUtils.d(TAG, "requestUrl: " + url);

			return url;
		}
	}

	@Override
	public int getLayoutResId() {
		return ResourceUtils.getLayoutResId(getActivity(), "ncmop_fragment_webview");
	}

	/**
	 * Returns null when data is null. On API 21 and later the data string is parsed directly.
	 * Below that, Utils.getRealPathFromUri turns the picked Uri into a path, which is prefixed
	 * with "file:/".
	 */
	private Uri getResultUri(Intent data) {
		Uri resultUri = null;

		if (data != null) {
			String dataString;

			if (Build.VERSION.SDK_INT >= 21) {
				// API Level 21 or higher
				resultUri = Uri.parse(data.getDataString());

			} else if (Build.VERSION.SDK_INT >= 19) {
				// API Level 19 or higher
				dataString = "file:/" + Utils.getRealPathFromUri(getActivity(), data.getData());
				resultUri = Uri.parse(dataString);

			} else {
				dataString = "file:/" + Utils.getRealPathFromUri(getActivity(), data.getData());
				resultUri = Uri.parse(dataString);
			}
		}

		return resultUri;
	}

	/**
	 * Expects mFinderUri to hold the open_finder URI, which supplies the size limit, the allowed
	 * extensions and a service_parameter JSON whose "uploadUrl" is the upload target. The upload
	 * URL stays "" when the key is missing or the JSON fails to parse. The helper's pre-check code
	 * picks a dialog, and only code 0 starts the asynchronous upload.
	 */
	private void handleInquiryFileUpload(Uri uri) {

		String maxSize = mFinderUri.getQueryParameter("size");
		String extensions = mFinderUri.getQueryParameter("extensions");
		String jsonParam = mFinderUri.getQueryParameter("service_parameter");
		String uploadUrl = "";

		try {
			uploadUrl = new NcJSONObject(jsonParam).optString("uploadUrl", "");
		} catch (JSONException e) {
			LogUtils.e(TAG, "uploadUrl JSONException : %s", e);
		}

		ImageFileUploadHelper imageFileUploadHelper = new ImageFileUploadHelper(uri, maxSize, extensions, uploadUrl);

		boolean imageFileUploadAbled = false;
		int imageFileCode = imageFileUploadHelper.checkBeforeImageFileUpload();

		switch (imageFileCode) {
			case -2:
			case -3:
			case -4:
				// the file cannot be found or read
				showCannotFindFileDialog();
				break;
			case -5:
				// invalid file type
				showInvalidExtensionDialog(imageFileUploadHelper.getExtensions());
				break;
			case -6:
				// file size overflow
				showSizeOverflowDialog(imageFileUploadHelper.getFileSize() / ONE_MEGABYTE);
				break;
			case -1:
				showFailDialog();
				break;
			// Falls through into default, which only breaks; any code not listed also leaves the
			// flag false, so nothing is uploaded.
			case 0:
				// uploadable
				imageFileUploadAbled = true;
			default:
				break;
		}

		if (!imageFileUploadAbled) {
			return;
		}

		// Whichever response callback runs dismisses this progress.
		showProgress();

		try {
			imageFileUploadHelper.sendImageFile(new MultiPartClient.IResponseHandler() {

				@Override
				public void onErrorResponse(VolleyError err) {
					dismissProgress();
					LogUtils.e(TAG, "Volley Error : " + err.toString());
					showFailDialog();
				}

				@Override
				public void onResponse(String response) {
					dismissProgress();

					LogUtils.d(TAG, "Multipart onResponse[response=%s]", response);

					try {
						NcJSONObject jsonResponse = new NcJSONObject(response);

						// "successed" holds either "true" or an error name. Each known name maps
						// to its own dialog, and any other value gives the generic INQUIRY_UNKNOWN
						// dialog, as does a JSON parse failure.
						switch (jsonResponse.getString("successed")) {
							case "true":
								if (mWebView != null) {
									// The raw response is quoted as a JavaScript string literal
									// and passed to the page's setUploadedFileInfo, which the page
									// must define; {"successed":"true"} becomes
									// setUploadedFileInfo("{\"successed\":\"true\"}").
									mWebView.loadUrl(String.format("javascript:setUploadedFileInfo(%s)", JSONObject.quote(response)));
								}
								break;
							case "INVALID_TOKEN":
								showFailDialog(NcError.Error.INQUIRY_INVALID_TOKEN);
								break;
							case "EXPIRED_TOKEN":
								showFailDialog(NcError.Error.INQUIRY_EXPIRED_TOKEN);
								break;
							case "EXCEED_FILE_SIZE":
								showSizeOverflowDialog(imageFileUploadHelper.getFileSize() / ONE_MEGABYTE);
								break;
							case "INVALID_FILE_TYPE":
								showInvalidExtensionDialog(imageFileUploadHelper.getExtensions());
								break;
							case "FILESERVER_ERROR":
								showFailDialog(NcError.Error.INQUIRY_FILESERVER_ERROR);
								break;
							case "EXCEED_MAX_UPLOAD":
								showFailDialog(NcError.Error.INQUIRY_EXCEED_MAX_UPLOAD);
								break;
							case "INVALID_REQUEST":
								showFailDialog(NcError.Error.INQUIRY_INVALID_REQUEST);
								break;
							case "INVALID_CHANNEL":
								showFailDialog(NcError.Error.INQUIRY_INVALID_CHANNEL);
								break;
							default:
								showFailDialog();
								break;
						}
					} catch (JSONException e) {
						LogUtils.e(TAG, "executeMultiPartRequest response JSONException : %s", e);
						showFailDialog();
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e(TAG, "executeMultiPartRequest request Exception : %s", e);
			showFailDialog();
		}

		// Cleared as soon as the upload is started, not when it completes; the response handlers
		// do not read it, and the next open_finder sets it again.
		mFinderUri = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == REQUEST_INQUIRY_GALLERY) && (data != null)) {
			Uri uri = data.getData();

			if (uri != null) {
				handleInquiryFileUpload(uri);
			} else {
				LogUtils.w(TAG, "Request Inquiry Gallery[uri is  null]");
				showCannotFindFileDialog();
			}
		}

		if (requestCode == REQUEST_CODE_INPUT_FILE) {
			Uri resultUri = null;

			if (resultCode == Activity.RESULT_OK && data != null) {
				LogUtils.d(TAG, "data : %s", data.getDataString());

				resultUri = getResultUri(data);

				if (resultUri != null) {
					LogUtils.d(TAG, "resultUri : %s", resultUri.toString());

					// From Lollipop on, the page came through onShowFileChooser and the array
					// callback is expected; older versions used openFileChooser. If the matching
					// callback is missing, the fail dialog is shown.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						if (mFilesPathCallback != null) {
							mFilesPathCallback.onReceiveValue(new Uri[] { resultUri });
						} else {
							showFailDialog();
						}
					} else {
						if (mFilePathCallback != null) {
							mFilePathCallback.onReceiveValue(resultUri);
						} else {
							showFailDialog();
						}
					}
				} else {
					LogUtils.e(TAG, "resultUri is null");
					showCannotFindFileDialog();
				}
			} else {
				// On a cancel or missing data, both callbacks receive null, which a WebView reads
				// as nothing chosen; a WebView that got true from onShowFileChooser expects its
				// callback to be answered.
				if (mFilesPathCallback != null) {
					mFilesPathCallback.onReceiveValue(null);
				}

				if (mFilePathCallback != null) {
					mFilePathCallback.onReceiveValue(null);
				}

				// A plain cancel with null data is only logged; a dialog appears only when data
				// came back.
				if (data == null) {
					LogUtils.e(TAG, "result code : %d, data : null", resultCode);
				} else {
					LogUtils.e(TAG, "result code : %d, data : %s", resultCode, data.getDataString());
					showCannotFindFileDialog();
				}
			}

			// Cleared so a later result cannot reach a callback from an earlier chooser.
			mFilesPathCallback = null;
			mFilePathCallback = null;
		}
	}

	@Override
	protected boolean onBackPressed() {

		switch (mActionCode) {
			case ACTION_CODE_PLAYNC_LOGIN:
				InternalCallbackHelper.get().executeCallback(
						InternalCallbackHelper.CallbackId.PLAYNC_LOGIN, false, NcError.Error.USER_CANCELED.getErrorCode());
				break;

			case ACTION_CODE_SIGN_UP:
				InternalCallbackHelper.get().executeCallback(
						InternalCallbackHelper.CallbackId.SIGN_UP, false, NcError.Error.USER_CANCELED.getErrorCode());
				break;
			case ACTION_CODE_TWITTER_LOGIN:
			case ACTION_CODE_LINE_LOGIN:
			case ACTION_CODE_APPLE_LOGIN:
				InternalCallbackHelper.get().executeCallback(
						InternalCallbackHelper.CallbackId.WEB_LOGIN, false, NcError.Error.USER_CANCELED.getErrorCode());
				break;
		}

		finish();
		return true;
	}

	/**
	 * Order matters. Missing arguments finish without a callback. Metadata and the action values
	 * are read before the error exit, and setupWebView runs before any load because loadUrl and
	 * the SSO path depend on the configured WebView.
	 */
	private void initialize() {
		Bundle arguments = getArguments();
		if (arguments == null) {
			finish();
			return;
		}

		// Falls back to the global MetaData; the SSO token request uses it.
		mMetaData = (MetaData) arguments.getSerializable(EXTRA_KEY_CUSTOM_METADATA);

		if (mMetaData == null) {
			mMetaData = MetaData.get();
		}

		mAction = arguments.getInt(EXTRA_ACTION);
		// Read under the literal key "action_code" rather than an EXTRA_ constant, so a missing
		// key gives -1.
		mActionCode = arguments.getInt("action_code", -1);

		// Either error marker reports UNKNOWN on WEB_LOGIN, whatever flow started the fragment.
		if (mAction == NcWebViewFragment.ACTION_ACCOUNT_ERROR || mActionCode == NcWebViewFragment.ACTION_CODE_UNKNOWN) {
			InternalCallbackHelper.get().executeCallback(
					InternalCallbackHelper.CallbackId.WEB_LOGIN, false, NcError.Error.UNKNOWN.getErrorCode());
			dismissProgress();
			finish();
			return;
		}

		Map<String, String> params = (Map<String, String>) arguments.getSerializable(EXTRA_PARAMS);
		mAuthProvider = arguments.getString(EXTRA_KEY_AUTH_PROVIDER_CODE, null);

		setupWebView();

		String url = null;
		// Taken for ACTION_CUSTOM_URL (50) and also when mAction equals ACTION_CODE_SIGN_UP (104),
		// the same value processUrl checks before delivering a sign-up token. An empty URL
		// finishes here without a callback.
		if (mAction == ACTION_CUSTOM_URL || mAction == ACTION_CODE_SIGN_UP) {
			url = arguments.getString(EXTRA_KEY_CUSTOM_URL);
			boolean requiredSSO = arguments.getBoolean(EXTRA_KEY_CUSTOM_AUTH_REQUIRED);

			if (!TextUtils.isEmpty(url)) {
				// With auth required, the page loads only after the token request succeeds.
				if (requiredSSO) {
					loadUrlWithSso(url);
					return;
				}
				loadUrl(url);
			} else {
				LogUtils.d(TAG, "The url cannot be null or empty.");
				finish();
				return;
			}
		} else {
			// Any other action returns with the WebView configured but nothing loaded.
			switch (mAction) {
				case ACTION_PLAYNC_LOGIN:
				case ACTION_PLAYNC_LOGIN_PHONE:
				case ACTION_PLAYNC_LOGIN_EMAIL:
				case ACTION_GOOGLE_LOGIN:
				case ACTION_FACEBOOK_LOGIN: {
					// Passes -1, so no action_code is appended even when mActionCode is set;
					// params may be null if EXTRA_PARAMS was absent.
					url = UrlBuilder.build(mAction, params, -1);
					break;
				}
				case ACTION_TWITTER_LOGIN:
				case ACTION_LINE_LOGIN:
				case ACTION_APPLEID_LOGIN: {
					// The provider code from EXTRA_KEY_AUTH_PROVIDER_CODE names the URL path, and
					// the same value is returned with the token in response().
					url = UrlBuilder.buildThirdPartyAuthWebUrl(mAuthProvider);
					break;
				}
				default:
					return;
			}

			loadUrl(url);
		}
	}

	private void loadUrl(String url) {
		String scheme = Uri.parse(url).getScheme();

		if (TextUtils.isEmpty(scheme)) {
			url = "http://" + url;
		}

		if (mWebView != null) {
			LogUtils.d(TAG, "WEB LoadUrl : " + url);
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Requests an authn token for the PlayNC app id using mMetaData. An error finishes without a
	 * callback. On success, the target is reached only through /login/sso, which receives app_id,
	 * the encoded token and the encoded target as return_url.
	 */
	private void loadUrlWithSso(String url) {
		showProgress();
		String appId = NcEnvironment.get().getPlayncAppId();
		AuthManager.get().authnToken(appId, new BaseHttpRequest.Listener() {
			@Override
			public void onError(HttpResponse err) {
				dismissProgress();
				finish();
			}

			@Override
			public void onResponse(HttpResponse res) {
				dismissProgress();

				String rawAuthnToken = res.getData().optString("authn_token");
				String authnToken = null;
				String returnUrl = null;

				try {
					authnToken = URLEncoder.encode(rawAuthnToken, "UTF-8");
					returnUrl = URLEncoder.encode(url, "UTF-8");

				} catch (UnsupportedEncodingException e) {
					LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
				}

				String loginUrl = String.format("%s%s", NcEnvironment.get().getLoginWebUrl(), "/login/sso");

				UriBuilder uriBuilder = UriBuilder.create()
						.path(loginUrl)
						.param("app_id", NcPlatformSdk.getAppIdInternal())
						.param("authn_token", authnToken)
						.param("return_url", returnUrl);

				String requestUrl = uriBuilder.toString();
				LogUtils.d(TAG, "requestUrl: " + requestUrl);

				loadUrl(requestUrl);

			}
		}, mMetaData);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		mWebView.setWebChromeClient(new NcWebChromeClient());
		mWebView.setWebViewClient(new NcWebViewClient());
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.resumeTimers();
		mWebView.getSettings().setUserAgentString(Utils.getCustomUserAgentForWebView(mWebView));
		LogUtils.d(TAG, "Web User-Agent : " + mWebView.getSettings().getUserAgentString());

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.clearFormData();
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setSaveFormData(false);

		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.getSettings().setAppCacheEnabled(true);
	}

	@Override
	public void onCreateView() {
		NcPlatformSdk.setLanguageCode(NcPlatformSdk.getLanguageCode());

		if (mProgressSpinner != null) {
			mProgressSpinner.setDimBehind(false);
		}

		mWebView = (WebView) mRootView.findViewById(ResourceUtils.getIdResId(getActivity(), "webview"));
		mRootView.findViewById(ResourceUtils.getIdResId(getActivity(), "close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		initialize();
	}

	@Override
	public void onDestroy() {
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.clearView();
			mWebView = null;
		}
		if (mAction == ACTION_CUSTOM_URL) {
			InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.OPEN_WEB_VIEW);
		} else if ((mAction == ACTION_PLAYNC_LOGIN || mAction == ACTION_PLAYNC_LOGIN_EMAIL || mAction == ACTION_PLAYNC_LOGIN_PHONE) && !isFinished) {
			InternalCallbackHelper.executeUserCanceled(InternalCallbackHelper.CallbackId.PLAYNC_LOGIN);
		}
		super.onDestroy();
	}

	/**
	 * The query name sent is return_uri, while the host nc_authn_token is what processUrl matches
	 * to deliver the third-party token.
	 */
	class ThirdPartyAuthWebConstants {
		// return_url = ncmop://nc_authn_token
		public static final String THIRDPARTY_AUTH_WEB_QUERY_RETURN_URL = "return_uri";
		public static final String THIRDPARTY_AUTH_WEB_QUERY_APP_ID = "app_id";
		public static final String RETURN_URL_SCHEME = "ncmop";
		public static final String RETURN_URL_HOST = "nc_authn_token";
		public static final String RETURN_URL_SCHEME_DELIMITER = "://";

		public static final String URL_GET_AUTHNTOKEN = "/login/authntoken";
		public static final String URL_GET_ACCESSTOKEN = "/login/accesstoken";

		public static final String THIRDPARTY_CALLBACK_QUERY_AUTHNTOKEN_PARAMETER = "authn_token";
	}

	// Base client handling the ext_browser and wv_close query parameters and the ncmop scheme.
	private abstract class BaseWebViewClient extends WebViewClient {
		/**
		 * Runs page JavaScript that focuses the first input whose type attribute is "email";
		 * onPageFinished calls it on the login pages.
		 */
		public void focusEmailInput(WebView view) {
			view.loadUrl("javascript:var inputs = document.getElementsByTagName(\"input\");" +
					" for(var i = 0; i < inputs.length; i++) {" +
					"if( inputs[i].getAttribute(\"type\") == \"email\") { inputs[i].focus(); break;} }");
		}

		public String extractObsoleteParamFromUri(String url) {
			try {
				String beforeUrl = (url.replaceAll("(&?ext_browser=yes|&?ext_browser=no|&?wv_close=yes|&?wv_close=no)", ""));
				beforeUrl = beforeUrl.replaceAll("(\\?&)", "\\?").trim();

				if (beforeUrl.charAt(beforeUrl.length() - 1) == '?') {
					beforeUrl = beforeUrl.substring(0, beforeUrl.length() - 1);
				}

				Uri uri = Uri.parse(beforeUrl);

				return uri.toString();

			} catch (Exception e) {
				LogUtils.e(TAG, "extractObsoleteParamFromUri : ", e);
			}
			return url;
		}

		protected abstract void processUrl(Uri uri);

		/**
		 * Forces the BROWSABLE category and drops any explicit component and selector, so the
		 * intent resolves only by action, data and category. When no activity matches and the
		 * intent names a package, that package goes to Utils.showAppStore and true is still
		 * returned. Without a package it returns false, so the caller can continue.
		 */
		private boolean sendUrlActionIntent(String url, int flags) {
			Intent intent;
			try {
				intent = Intent.parseUri(url, flags);
			} catch (URISyntaxException e) {
				LogUtils.e(TAG, "URISyntaxException", e);
				return false;
			}

			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				intent.setSelector(null);
			}

			try {
				getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				String packageName = intent.getPackage();
				if (TextUtils.isEmpty(packageName)) {
					return false;
				}

				Utils.showAppStore(getActivity(), packageName);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();

			switch (mAction) {
				case ACTION_PLAYNC_LOGIN:
				case ACTION_PLAYNC_LOGIN_PHONE:
				case ACTION_PLAYNC_LOGIN_EMAIL: {
					try {
						if (url.contains(URLEncoder.encode(SCHEME_LOGIN_TOKEN, "UTF-8"))) {
							focusEmailInput(view);
						}
					} catch (UnsupportedEncodingException e) {
						LogUtils.e(TAG, "UnsupportedEncodingException : ", e);
					}
					break;
				}
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgress();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			LogUtils.d(TAG, "WEB OverUrl : " + urlString);
			Uri uri = Uri.parse(urlString);
			String scheme = uri.getScheme();

			// The scheme can be case-insensitive.
			if (!TextUtils.isEmpty(scheme)) {
				scheme = scheme.toLowerCase();
			}

			if ("http".equals(scheme) || "https".equals(scheme)) {
				String extBrowser = uri.getQueryParameter("ext_browser");
				String wvClose = uri.getQueryParameter("wv_close");
				String newUrl = extractObsoleteParamFromUri(urlString);
				if ("yes".equalsIgnoreCase(extBrowser)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
					startActivity(intent);
				} else {
					loadUrl(newUrl);
				}

				if ("yes".equalsIgnoreCase(wvClose)) {
					finish();
				}

				return true;
			} else if (SCHEME_NC_MOP.equals(scheme)) {
				String host = uri.getHost();
				// close finishes with no callback; alert shows the title and content queries in a
				// dialog whose confirm button only dismisses.
				if ("close".equals(host)) {
					finish();
					return true;
				} else if ("alert".equals(host)) {
					NcAlertDialog dialog = new NcAlertDialog(getActivity());
					dialog.setTitle(uri.getQueryParameter("title"));
					dialog.setMessage(uri.getQueryParameter("content"));
					dialog.setPositiveButton(getString(ResourceUtils.getStringResId(getActivity(), "ncmop_common_confirm")),
							null);
					dialog.show();
					return true;
				} else {
					processUrl(uri);
					return true;
				}
			}

			// intent: links are parsed with URI_INTENT_SCHEME, while other schemes are parsed as
			// plain URIs with no flags.
			if ("intent".equals(scheme)) {
				if (sendUrlActionIntent(urlString, Intent.URI_INTENT_SCHEME)) {
					return true;
				}
			} else {
				if (sendUrlActionIntent(urlString, 0)) {
					return true;
				}
			}

			// For this one scheme below KitKat, when no activity took the link, a fixed package is
			// passed to Utils.showAppStore.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && "kakaolink".equals(scheme)) {
				Utils.showAppStore(getActivity(), "com.kakao.talk");
				return true;
			}

			// false lets the WebView try the URL itself.
			return false;
		}
	}

	private class NcWebViewClient extends BaseWebViewClient {
		/**
		 * Only the third-party token path uses this: it sends args to WEB_LOGIN and then closes
		 * the page.
		 */
		private void response(Object... args) {
			showProgress(false, false);
			InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.WEB_LOGIN, args);
			dismissProgress();
			finish();
		}

		@Override
		public void processUrl(Uri uri) {
			String host = uri.getHost();

			if (LOGIN_TOKEN.equalsIgnoreCase(host)) {
				String authnToken = uri.getQueryParameter("authn_token");
				// A missing or empty token finishes without any callback.
				if (TextUtils.isEmpty(authnToken)) {
					finish();
					return;
				}

				showProgress();

				// Only ACTION_CODE_PLAYNC_LOGIN delivers the token. Any other code returns without
				// a callback and without finishing.
				switch (mActionCode) {
					case ACTION_CODE_PLAYNC_LOGIN: {
						String authProvider = null;

						// The email and phone variants name their provider; plain login passes
						// null.
						if (mAction == ACTION_PLAYNC_LOGIN_EMAIL) {
							authProvider = NcAuthProvider.NpEmail.getCode();
						} else if (mAction == ACTION_PLAYNC_LOGIN_PHONE) {
							authProvider = NcAuthProvider.NpPhone.getCode();
						}

						InternalCallbackHelper.get().executeCallback(
								InternalCallbackHelper.CallbackId.PLAYNC_LOGIN, true, authnToken, authProvider);
						dismissProgress();
						break;
					}
					default:
						return;
				}

				finish();

			} else if (OPEN_EXTERNAL_BROWSER.equalsIgnoreCase(host)) {

				// Opens the url query in any ACTION_VIEW handler; wv_close=yes then closes the
				// page.
				String targetUrl = uri.getQueryParameter("url");
				String wvClose = uri.getQueryParameter("wv_close");

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
				startActivity(intent);

				if ("yes".equalsIgnoreCase(wvClose)) {
					finish();
				}

			} else if (OPEN_FINDER.equalsIgnoreCase(host)) {

				// Saved for handleInquiryFileUpload. Only type=image opens the gallery.
				// service_type=inquiry uses REQUEST_INQUIRY_GALLERY so the pick gets uploaded, and
				// any other service type uses request code 0, which onActivityResult ignores.
				mFinderUri = uri;
				LogUtils.d(TAG, "File Upload Button Scheme Uri[uri=%s]", mFinderUri.toString());
				String type = mFinderUri.getQueryParameter("type");
				String serviceType = mFinderUri.getQueryParameter("service_type");

				if ("image".equalsIgnoreCase(type)) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");

					int requestCode = 0;
					if ("inquiry".equals(serviceType)) {
						requestCode = REQUEST_INQUIRY_GALLERY;
					}

					startActivityForResult(intent, requestCode);
				}
			} else if (SIGN_UP.equalsIgnoreCase(host)) {
				// The token is delivered only when mAction equals ACTION_CODE_SIGN_UP, the same
				// value initialize treats as a custom-URL action.
				String playncToken = uri.getQueryParameter(LOGIN_TOKEN);

				switch (mAction) {
					case ACTION_CODE_SIGN_UP:
						InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SIGN_UP, true, playncToken);
						dismissProgress();
						finish();
						break;
				}
			} else if (ThirdPartyAuthWebConstants.RETURN_URL_HOST.equalsIgnoreCase(host)) {
				// The token is passed on even when empty; the log records only whether it was
				// present.
				String authNToken = uri.getQueryParameter("authn_token");
				LogUtils.d(TAG, "uri authn_token received: " + !TextUtils.isEmpty(authNToken));

				response(true, authNToken, mAuthProvider);
			} else if (TextUtils.isEmpty(host)) {
				// URIs without a host are ignored.
			} else {
				// Hosts not matched above go to WebViewReceiverHandler. A wv_close of "yes" in any
				// letter case then closes the page.
				WebViewReceiverHandler.onReceive(0, uri);

				String wvClose = null;
				if (uri.getQueryParameter("wv_close") != null) {
					wvClose = uri.getQueryParameter("wv_close").toLowerCase();
				}

				if (TextUtils.equals(wvClose, "yes")) {
					finish();
					return;
				}
			}
		}
	}

	/**
	 * Progress updates are ignored. Both file-chooser entry points open the same image chooser
	 * under REQUEST_CODE_INPUT_FILE.
	 */
	private class NcWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			LogUtils.d(TAG, "onShowFileChooser (API Version : %d", Build.VERSION.SDK_INT);

			// A still-pending array callback is answered with null before it is replaced, so the
			// earlier request is not left waiting.
			if (mFilesPathCallback != null) {
				mFilesPathCallback.onReceiveValue(null);
			}

			mFilesPathCallback = filePathCallback;

			imageChooser();

			return true;
		}

		/**
		 * Not part of the public WebChromeClient API; older WebView versions look this method up
		 * by name.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			LogUtils.d(TAG, "openFileChooser (API Version : %d", Build.VERSION.SDK_INT);
			mFilePathCallback = uploadMsg;

			imageChooser();
		}

		private void imageChooser() {
			Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
			getContentIntent.setType(TYPE_IMAGE);

			Intent pickIntent = new Intent(Intent.ACTION_CHOOSER);
			pickIntent.putExtra(Intent.EXTRA_INTENT, getContentIntent);
			pickIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

			startActivityForResult(pickIntent, REQUEST_CODE_INPUT_FILE);
		}
	}

	/**
	 * Receives whole megabytes, which fill the format argument of the string resource.
	 */
	private void showSizeOverflowDialog(long size) {
		showAlertDialog(
				ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_exceed_file_size", size));
	}

	private void showInvalidExtensionDialog(String extensions) {
		showAlertDialog(
				ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_invalid_file_type", extensions));
	}

	private void showCannotFindFileDialog() {
		showAlertDialog(
				ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_cannot_find_file"));
	}

	/**
	 * INQUIRY_UNKNOWN is the code used when no specific error applies.
	 */
	private void showFailDialog() {
		showFailDialog(NcError.Error.INQUIRY_UNKNOWN);
	}

	private void showFailDialog(NcError.Error error) {
		showAlertDialog(
				ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_inquiry_server_error", error.getErrorCode()));
	}

	/**
	 * Every message is logged at error level before display. The dialog has a confirm button that
	 * only dismisses it. Any exception while building or showing the dialog is logged and
	 * swallowed.
	 */
	private void showAlertDialog(String message) {
		LogUtils.e(TAG, "AlertDialog Message : %s", message);

		try {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

			builder.setTitle(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_notice"));
			builder.setMessage(message);

			builder.setPositiveButton(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_common_confirm"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			builder.show();

		} catch (Exception e) {
			LogUtils.e(TAG, "AlertDialog Exception", e);
		}
	}
}
