/*
 * Hosts community board pages in a WebView that adds a progress bar, a single-sign-on step and
 * handling for in-app nc2 and ncmop URL commands. Callers load pages with loadUrlWithSso, which
 * reuses a stored login time or fetches an authentication token and routes through a login
 * redirect; checkSSO later records the new login time once navigation reaches the requested URL.
 * The internal chrome and view clients are installed once, and any client a caller sets is only
 * stored and called from inside them. A broadcast receiver registered while attached passes an
 * image-upload result back into the page by running script.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Auth;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.BoardConstants;
import com.sybenex.sdk.community.ui.board.ui.image.BImagePickerView;
import com.sybenex.sdk.community.ui.iu.common.IUObservableWebView;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * WebView subclass whose own setWebViewClient and setWebChromeClient only store the caller's
 * client, so the internal clients stay installed for the life of the view.
 */
public class BCoreWebView extends IUObservableWebView {
    private static final String TAG = BCoreWebView.class.getSimpleName();

    public static final String NOT_FOUND_BOARD_SDK_COMMENT = "Uncaught ReferenceError: BoardSDKComment is not defined";
    public static final String NOT_FOUND_BOARD_SDK_ARTICLE = "Uncaught ReferenceError: BoardSDKArticle is not defined";

    /**
     * Caller's client, stored by the overridden setter; each internal callback checks it for null
     * before forwarding, so null just means no forwarding.
     */
    private WebViewClient additionalWebViewClient;
    private WebChromeClient additionalWebChromeClient;
    /**
     * Receives close requests from the nc2 close command and from error paths; while null, closing
     * does nothing.
     */
    private BCommunityView bCommunityView;
    private ProgressBar topProgress;

    /**
     * Last URL given to loadUrlWithSso or loadUrlWithoutSso; checkSSO compares each navigated URL
     * with it to tell that the SSO redirect has reached its target.
     */
    private String mUrl;
    /**
     * When true, getSsoValidateTime returns 30 ms, so in practice each loadUrlWithSso fetches a
     * new token.
     */
    boolean isDebugMode = false;

    private OnPageFinished onPageFinished;
    /**
     * Set just before the login redirect is loaded and cleared by checkSSO, so a login time is
     * stored only for navigations that follow an SSO redirect.
     */
    private boolean isTryingSSOLogin = false;

    /**
     * Each constructor runs initialize, so every instance gets the same settings and internal
     * clients.
     */
    public BCoreWebView(Context context) {
        super(context);
        initialize();
    }

    public BCoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public BCoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Writes 0 as the stored login time, so the next loadUrlWithSso sees now - 0, which is far
     * above the 1,800,000 ms window, and requests a token; commit writes synchronously before
     * returning.
     */
    public static void initSSO(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong("sso_time", 0L).commit();
    }

    /**
     * Inflates the layout into this view, tints and hides the progress bar, extends the user
     * agent, enables JavaScript and DOM storage, and installs the internal clients.
     */
    private void initialize() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.board_core_webview, null, false);
        addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        topProgress = (ProgressBar) findViewById(R.id.progress);
        topProgress.getProgressDrawable().setColorFilter(IUTheme.getThemeColor("identity"), PorterDuff.Mode.SRC_IN);
        topProgress.setVisibility(GONE);

        // The resulting agent is the default WebView agent, one space, then the value from
        // BSession.userAgent().
        getSettings().setUserAgentString(String.format("%s %s", getSettings().getUserAgentString(), BSession.userAgent()));

        // for javascript
        getSettings().setJavaScriptEnabled(true);
        // Password and form-data saving are switched off, and DOM storage is enabled for page
        // scripts.
        getSettings().setSavePassword(false);
        getSettings().setSaveFormData(false);
        getSettings().setDomStorageEnabled(true);

        // Only API 21 and later get compatibility mixed-content mode; older versions keep the
        // WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Colour 0 is fully transparent ARGB, so the parent shows through until the page paints.
        setBackgroundColor(0);

        // super is required because this class's own setters only store the client; calling them
        // here would leave no internal client installed.
        super.setWebChromeClient(new Nc2WebChromeClient());
        super.setWebViewClient(new Nc2WebViewClient());
    }

    /**
     * guessUrl turns loose input such as a host with no scheme into a full URL so getHost can
     * parse it; a null URL or null host gives false. The check is a substring test on the host, so
     * any host that contains one of the four strings, including subdomains, returns true.
     */
    public static boolean isRequiredLoginSso(String url) {
        if (url == null) return false;

        String host = Uri.parse(URLUtil.guessUrl(url)).getHost();
        if (null == host) {
            return false;
        }
        if (host.contains("plaync") || host.contains("nc.com") || host.contains("sybenex") || host.contains("ncpurple")) {
            return true;
        }

        return false;
    }

    private void onBackKeyPressed() {
        if (null != bCommunityView) {
            bCommunityView.onBackKeyPressed();
        }
    }

    /**
     * Shows the message as a toast, then closes through the community view.
     */
    private void onBackKeyPressedWithError(String error) {
        IUUtil.showToast(getContext(), error);
        onBackKeyPressed();
    }

    /**
     * Posting to the view's queue lets callers on any thread run script; the javascript: prefix
     * runs it in the current page through loadUrl, which also logs it.
     */
    protected void callScript(final String script) {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(String.format("javascript:%s", script));
            }
        });
    }

    /**
     * Called for every URL that reaches the string form of shouldOverrideUrlLoading. The match
     * with mUrl is an exact string comparison, so a return URL that comes back with different
     * text, such as an added trailing slash, leaves the flag set and stores no time.
     */
    public void checkSSO(String url) {
        if (isTryingSSOLogin && url.equals(mUrl)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.putLong("sso_time", System.currentTimeMillis()).commit();
            isTryingSSOLogin = false;
        }
    }

    /**
     * The window is in milliseconds: 1800 * 1000 = 1,800,000, which fits in an int before widening
     * to long.
     */
    public long getSsoValidateTime() {
        if (isDebugMode) {
            return 30; // 30 ms
        }
        return 1800 * 1000; // 30 min
    }

    public void hideTopProgress() {
        if (topProgress != null) {
            topProgress.setVisibility(GONE);
        }
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    /**
     * Every load through this override is logged with the current user agent, including
     * javascript: URLs from callScript and the upload receiver.
     */
    @Override
    public void loadUrl(final String url) {
        CLog.l(TAG, "loadUrl : " + url + " / User-Agent : " + getSettings().getUserAgentString());
        super.loadUrl(url);
    }

    /**
     * Compares time since the stored login with the window. With a stored time of 1,000,000 and
     * now 2,500,000, the elapsed 1,500,000 is within 1,800,000, so the URL loads directly. At now
     * 3,000,000 the elapsed 2,000,000 exceeds it and a token is fetched first.
     */
    public void loadUrlWithSso(final String url) {
        mUrl = url;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        long loginTime = sharedPreferences.getLong("sso_time", 0);
        long now = System.currentTimeMillis();

        if (now - loginTime > getSsoValidateTime()) { // Token 제한 시간 경과
            CLog.d(TAG, "loadUrlWithSso: " + url);
            // The token request is asynchronous; a failed response, an empty token or any
            // exception while building the redirect shows a toast and closes the view instead of
            // loading anything.
            Nc2Auth.authNToken(new Nc2ApiCallback<Nc2Auth>() {
                @Override
                public void onResult(Nc2ApiResponse<Nc2Auth> response) {
                    if (response.isSuccess()) {
                        String encodedToken = response.result.authnToken;
                        try {
                            if (TextUtils.isEmpty(encodedToken)) {
                                onBackKeyPressedWithError("Error : authnToken is null.");
                                return;
                            }

                            // Both the token and the return URL are URL-encoded as query values,
                            // so characters such as & or ? in the return URL cannot split the
                            // login query; an encoding exception falls to the catch below.
                            String redirectUrl = RuntimeEnvironment.LOGIN_URL + "/login/sso?authn_token=" + URLEncoder.encode(encodedToken, "UTF-8") + "&return_url=" + URLEncoder.encode(url, "UTF-8");
                            // The flag must be set before the redirect starts so checkSSO sees it
                            // when navigation reaches the return URL.
                            isTryingSSOLogin = true;
                            // skips the URL logging in loadUrl() so the token stays out of the log
                            BCoreWebView.super.loadUrl(redirectUrl);
                            return;
                        } catch (Exception e) {
                            onBackKeyPressedWithError("Error : Unknown error.");
                            return;
                        }
                    }
                    onBackKeyPressedWithError("Error : Get authnToken is failed.");
                }
            });
        } else {
            loadUrl(url);
        }
    }

    /**
     * Records mUrl but leaves the SSO flag alone, so checkSSO stores no login time for these
     * loads.
     */
    void loadUrlWithoutSso(String url) {
        mUrl = url;
        loadUrl(url);
    }

    /**
     * Created on the first attach and set back to null on detach, so each later attach registers a
     * fresh receiver.
     */
    BroadcastReceiver receiver;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The null check stops a second registration if the view is attached again without a
        // detach in between.
        if (null == receiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sybenex.sdk.community.board.event.EVENT_POST_UPLOAD_CS_IMAGE");

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.sybenex.sdk.community.board.event.EVENT_POST_UPLOAD_CS_IMAGE".equals(intent.getAction())) {
                        String result = intent.getStringExtra(BoardConstants.RESULT);
                        CLog.d(TAG, "CS-IMAGE-UPLOAD-RESULT: " + result);
                        if (result == null) {
                            return;
                        }
                        // The result is URL-encoded, with each + turned into %20 so spaces stay in
                        // percent form, and is then placed unquoted as the argument of
                        // setUploadedFileInfo in a javascript: URL.
                        loadUrl(String.format("javascript:setUploadedFileInfo(%s)", URLEncoder.encode(result).replace("+", "%20")));
                    }
                }
            };
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33
                getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(receiver, filter);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering is wrapped so an exception, such as a receiver that is no longer
        // registered, is only logged and does not break detach.
        super.onDetachedFromWindow();
        try {
            if (null != receiver) {
                getContext().unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
    }

    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    public void setOnPageFinished(OnPageFinished onPageFinished) {
        this.onPageFinished = onPageFinished;
    }

    /**
     * Values 0 and 100 hide the bar and anything between shows it; the value is set in both cases.
     * For example, 45 shows the bar at 45 and 100 hides it.
     */
    public void setTopProgress(int progress) {
        if (progress != 100 && progress != 0) {
            showTopProgress();
        } else {
            hideTopProgress();
        }
        topProgress.setProgress(progress);
    }

    /**
     * Does not replace the internal chrome client; it only changes the client that
     * Nc2WebChromeClient forwards to, and null stops forwarding.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        additionalWebChromeClient = client;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        additionalWebViewClient = client;
    }

    public void setbCommunityView(BCommunityView bCommunityView) {
        this.bCommunityView = bCommunityView;
    }

    public void showTopProgress() {
        if (topProgress != null) {
            topProgress.setVisibility(VISIBLE);
        }
    }

    /**
     * Forwards console messages and progress to the caller's chrome client; progress first drives
     * the top bar.
     */
    private class Nc2WebChromeClient extends WebChromeClient {
        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (additionalWebChromeClient != null) {
                additionalWebChromeClient.onConsoleMessage(message, lineNumber, sourceID);
            }
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (additionalWebChromeClient != null) {
                additionalWebChromeClient.onConsoleMessage(consoleMessage);
            }

            // The caller's return value is ignored; only the default result is returned.
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            setTopProgress(newProgress);

            if (null != additionalWebChromeClient) {
                additionalWebChromeClient.onProgressChanged(view, newProgress);
            }
        }
    }

    /**
     * Most callbacks call the caller's client first and then the default; onPageStarted runs the
     * default first. Newer-API callbacks are forwarded only on the API level noted beside them.
     */
    private class Nc2WebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (additionalWebViewClient != null) {
                additionalWebViewClient.doUpdateVisitedHistory(view, url, isReload);
            }

            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (additionalWebViewClient != null) {
                additionalWebViewClient.onFormResubmission(view, dontResend, resend);
            }

            super.onFormResubmission(view, dontResend, resend);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (additionalWebViewClient != null) {
                additionalWebViewClient.onLoadResource(view, url);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            if (additionalWebViewClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //API 23
                    additionalWebViewClient.onPageCommitVisible(view, url);
                }
            }
            super.onPageCommitVisible(view, url);
        }

        /**
         * The OnPageFinished listener runs before the caller's client is told the page finished.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (null != onPageFinished) {
                onPageFinished.onPageFinished();
            }

            if (additionalWebViewClient != null) {
                additionalWebViewClient.onPageFinished(view, url);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (additionalWebViewClient != null) {
                additionalWebViewClient.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            if (additionalWebViewClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
                    additionalWebViewClient.onReceivedClientCertRequest(view, request);
                }
            }
            super.onReceivedClientCertRequest(view, request);
        }

        /**
         * Only bad URL, timeout, I/O, unknown and host-lookup errors return true; any other code
         * is only logged and forwarded.
         */
        private boolean isHandleError(int errorCode) {
            switch (errorCode) {
                case WebViewClient.ERROR_BAD_URL: // -12
                case WebViewClient.ERROR_TIMEOUT: // -8
                case WebViewClient.ERROR_IO: // -7
                case WebViewClient.ERROR_UNKNOWN: // -1
                case WebViewClient.ERROR_HOST_LOOKUP: // -2
                    return true;
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            CLog.e(TAG, "onReceivedError : " + errorCode);

            // For these codes, a toast with the description, code and failing URL is shown and the
            // view closes; the caller's client is still notified afterwards.
            if (isHandleError(errorCode)) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                String error = String.format("Error : %s (errorCode : %d, url : %s)", description, errorCode, failingUrl);
                onBackKeyPressedWithError(error);
            }

            if (additionalWebViewClient != null) {
                additionalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (additionalWebViewClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 23
                    additionalWebViewClient.onReceivedError(view, request, error);
                }
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            if (additionalWebViewClient != null) {
                additionalWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (additionalWebViewClient != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // API 23
                    additionalWebViewClient.onReceivedHttpError(view, request, errorResponse);
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            if (additionalWebViewClient != null) {
                additionalWebViewClient.onReceivedLoginRequest(view, realm, account, args);
            }

            super.onReceivedLoginRequest(view, realm, account, args);
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (additionalWebViewClient != null) {
                additionalWebViewClient.onReceivedSslError(view, handler, error);
            }

            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // API 26
                // A true result from the caller's client ends handling; otherwise the default
                // result is returned.
                if (additionalWebViewClient != null && additionalWebViewClient.onRenderProcessGone(view, detail)) {
                    return true;
                }
            }
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            if (additionalWebViewClient != null) {
                additionalWebViewClient.onScaleChanged(view, oldScale, newScale);
            }

            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
            if (additionalWebViewClient != null) {
                additionalWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
            }

            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }

        @Override
        public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
            if (additionalWebViewClient != null) {
                additionalWebViewClient.onUnhandledKeyEvent(view, event);
            }

            super.onUnhandledKeyEvent(view, event);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // On API 21 and later with a caller's client present, that client's response is used
            // and the default is not consulted.
            return (additionalWebViewClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? additionalWebViewClient.shouldInterceptRequest(view, request) : super.shouldInterceptRequest(view, request);  // API 21
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return (additionalWebViewClient != null) ? additionalWebViewClient.shouldInterceptRequest(view, url) : super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // The caller's result is discarded; the default decides whether the key event is
            // consumed.
            if (additionalWebViewClient != null) {
                additionalWebViewClient.shouldOverrideKeyEvent(view, event);
            }

            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and later with a caller's client present, that client decides alone.
            // Otherwise the platform default passes the request's URL to the string overload
            // below, so nc2 handling applies.
            return (additionalWebViewClient != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? additionalWebViewClient.shouldOverrideUrlLoading(view, request) : super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * Every URL first goes through checkSSO. nc2 URLs run in-app commands, ncmop URLs open the
         * picker only for open_finder, and any other scheme is loaded in this view through
         * loadUrl. Every path returns true, so the WebView never navigates on its own.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CLog.d(TAG, "BCoreWebView : " + url);
            checkSSO(url);

            String scheme;
            Uri uri = Uri.parse(url);
            scheme = uri.getScheme();

            // The host of an nc2 URL selects the command, and after the switch true is returned
            // without notifying the caller's client, except in the default branch.
            if (TextUtils.equals(scheme, "nc2")) {
                String path = uri.getHost();
                switch (path) {
                    case "close":
                        // 컬리백 호출없이 화면 닫기하고 싶을 때: nc2://close
                        onBackKeyPressed();
                        break;

                    case "open_finder":
                        // openFinder Callback: nc2://open_finder?service_parameter={"uploadUrl": "URL주소"}
                        openPicker(uri);
                        break;

                    case "toast":
                        // Toast 호출: nc2://toast?message=메시지

                        String message = uri.getQueryParameter("message");
                        if (message != null) {
                            IUUtil.showToast(getContext(), message);
                        }
                        break;

                    case "web":
                        // 동일한 URL 을 OS 브라우져에서 열고 싶은 경우: nc2://web/externalurl?url=URL주소

                        String commandPath = IUri.getPath(uri, 0);
                        if (!TextUtils.isEmpty(commandPath) && "externalurl".equals(commandPath.toLowerCase())) {
                            String targetUrl = uri.getQueryParameter("url");
                            IUri.openExternal(view.getContext(), targetUrl);
                        }
                        break;

                    // An unknown nc2 command is offered to the caller's client first, and true
                    // from it stops here. Otherwise it goes to IUri.execute, with the context
                    // Activity passed only when there is no community view and the context is an
                    // Activity.
                    default:
                        boolean overriding = false;
                        if (additionalWebViewClient != null) {
                            overriding = additionalWebViewClient.shouldOverrideUrlLoading(view, url);
                        }
                        if (overriding) {
                            return true;
                        }

                        if (CommunityUI.communityView() == null && view.getContext() instanceof Activity) {
                            IUri.execute((Activity) view.getContext(), url);
                        } else {
                            IUri.execute(url);
                        }
                        break;
                }
                return true;
            } else if (TextUtils.equals(scheme, "ncmop")) {
                String path = uri.getHost();
                if (TextUtils.equals(path, "open_finder")) {
                    openPicker(uri);
                }
            } else {
                // Ordinary URLs such as http and https are reloaded through this class's loadUrl,
                // which logs them and keeps them in this view.
                loadUrl(url);
            }

            // For ncmop and ordinary URLs, the caller's client is notified, but its result is
            // ignored and true is still returned.
            if (additionalWebViewClient != null) {
                additionalWebViewClient.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        /**
         * Expects a service_parameter query value holding JSON with an uploadUrl key. If the value
         * is missing or the key is absent, the exception is thrown before the picker opens and is
         * only logged. The receiver registered in onAttachedToWindow passes an upload result back
         * to the page.
         */
        private void openPicker(Uri uri) {
            try {
                JSONObject object = new JSONObject(uri.getQueryParameter("service_parameter"));
                String uploadUrl = object.getString("uploadUrl");
                BImagePickerView.open(getContext(), BImagePickerView.ImagePickerType.CS_IMAGE);
                BImagePickerView.setData(uploadUrl, 0);
            } catch (Exception e) {
                CLog.e(TAG, "JSONObject - openPicker() uri : %s ", uri);
            }
        }
    }

    /**
     * Called with no arguments from Nc2WebViewClient.onPageFinished for each finished page, before
     * the caller's view client.
     */
    public interface OnPageFinished {
        void onPageFinished();
    }

}
