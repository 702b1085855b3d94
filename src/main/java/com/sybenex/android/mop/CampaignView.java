/*
 * Builds a campaign popup from a campaign JSON object and reports its lifecycle to a listener.
 * setCampaign must run before showView or loadUrl: it inflates the layout and title bar chosen by
 * the template, configures the WebView, reads the URL, and applies alpha and sizing rules. The
 * WebViewClient intercepts links with the custom scheme to log clicks, follow web or market
 * redirects, forward other hosts to WebViewReceiverHandler, and trigger closing. Every close path
 * runs sendCampaignViewLog, which may record an opt-out, logs how long the view was shown, and
 * tears down the WebView.
 */
package com.sybenex.android.mop;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.WebViewReceiverHandler;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

class CampaignView {
    private static final String TAG = "CampaignView";
    /**
     * Links with this scheme are handled by the app and never loaded by the WebView; the match
     * ignores case.
     */
    private static final String SCHEME_NC_MOP = "ncmop";

    /**
     * Compared against the action_code query parameter of a campaign_action link.
     */
    private static final String ACTION_WEB = "1";
    private static final String ACTION_MARKET = "2";

    /**
     * Passed to onWebViewClientPageEvent, and only while loadUrl was called with true.
     */
    public static final int PAGE_STARTED = 0;
    public static final int PAGE_FINISHED = 1;

    /**
     * Values of the campaign's contentMode; any other value leaves the root view's padding
     * unchanged.
     */
    private static final int PADDING_MODE = 1;
    private static final int ASPECT_TO_FIT_MODE = 2;

    private Context mContext;
    private View mRootView;
    private WebView mWebView;
    private LinearLayout mNDateLinearLayout;

    private OnEventListener mOnEventListener;

    private JSONObject mCampaign;
    private String mUrl;
    /**
     * Becomes true only when the N-date bar is tapped, and is one of the conditions for storing an
     * opt-out record on close.
     */
    private boolean mNDateIsChecked = false;
    /**
     * Opacity as a percentage; showView divides it by 100.
     */
    private int mAlpha;

    private boolean mDisplayProgress;
    /**
     * Set by showView and subtracted from the current time in sendCampaignViewLog.
     */
    private long mDisplayStartTime;

    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (!mDisplayProgress) {
                return;
            }

            if (mOnEventListener != null) {
                mOnEventListener.onWebViewClientPageEvent(PAGE_STARTED);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!mDisplayProgress) {
                return;
            }

            if (mOnEventListener != null) {
                mOnEventListener.onWebViewClientPageEvent(PAGE_FINISHED);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.d(TAG, "shouldOverrideUrlLoading : %s", url);
            Uri uri = Uri.parse(url);
            // Any other URL falls through to the default WebViewClient handling.
            if (SCHEME_NC_MOP.equalsIgnoreCase(uri.getScheme())) {
                String host = uri.getHost();
                // Both close parameters are read here, so campaign_action and custom_value links
                // can each close the view.
                String closeAll = uri.getQueryParameter("campaign_close_all");
                String wvClose = uri.getQueryParameter("wv_close");

                if ("campaign_action".equals(host)) {
                    // The click is logged before the action code is checked, even when no redirect
                    // follows.
                    NcLogger.sendCampaignClickLog(mCampaign.optString("id"));
                    String actionType = uri.getQueryParameter("action_code");
                    String redirectURL = uri.getQueryParameter("return_url");

                    if (TextUtils.equals(actionType, ACTION_WEB) && !TextUtils.isEmpty(redirectURL)) {
                        // Only http or https redirects are loaded in place; any other scheme is
                        // ignored without a message.
                        if (mWebView != null && isWebUrl(redirectURL)) {
                            LogUtils.d(TAG, "WEB LoadUrl : %s", redirectURL);
                            mWebView.loadUrl(redirectURL);
                        }
                    } else if (TextUtils.equals(actionType, ACTION_MARKET) && !TextUtils.isEmpty(redirectURL)) {
                        redirectMarket(redirectURL);
                    }
                } else {
                    // Every host other than campaign_action is forwarded with code 1.
                    WebViewReceiverHandler.onReceive(1, uri);
                    // Only custom values go on to the close handling
                    if (!"custom_value".equals(host)) {
                        return true;
                    }
                }

                processClose(closeAll, wvClose);

                // Returning true keeps the WebView from trying to load the custom-scheme URL
                // itself.
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        private boolean isWebUrl(String url) {
            String scheme = Uri.parse(url).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
        }

        private void redirectMarket(String marketURI) {
            LogUtils.d(TAG, "Market URI : %s", marketURI.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component lets the system pick a handler from the data URI alone;
            // NEW_TASK is needed when the context is not an Activity.
            intent.setComponent(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(marketURI));

            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e(TAG, "Exception : ", e);
            }
        }

        // campaign_close_all takes precedence over wv_close; each counts only when equal to "yes"
        // in any case. Without a listener, neither logging nor closing happens.
        private void processClose(String closeAll, String wvClose) {
            if (mOnEventListener == null) {
                return;
            }

            if ("yes".equalsIgnoreCase(closeAll)) {
                sendCampaignViewLog();
                mOnEventListener.onAllDismiss();
            } else if ("yes".equalsIgnoreCase(wvClose)) {
                cancelWithLog();
            }
        }
    };

    CampaignView(Context context) {
        mContext = context;
    }

    void setOnEventListener(OnEventListener listener) {
        mOnEventListener = listener;
    }

    View getRootView() {
        return mRootView;
    }

    /**
     * setCampaignUi must run first because the alpha and size steps both write to the mRootView it
     * creates.
     */
    void setCampaign(JSONObject campaign) throws JSONException {
        mCampaign = campaign;
        setCampaignUi();
        setCampaignAlpha();
        setCampaignSize();
    }

    /**
     * Dereferences the listener without a check, so setOnEventListener must have been called
     * first.
     */
    void cancelWithLog() {
        sendCampaignViewLog();

        mOnEventListener.onClose();
    }

    /**
     * setCampaignAlpha left the view fully transparent, so it stays invisible until here; for
     * example, alpha 80 gives 0.8.
     */
    void showView() {
        mDisplayStartTime = System.currentTimeMillis();
        mRootView.setAlpha((float)mAlpha / 100);
    }

    /**
     * The flag decides whether page start and finish reach the listener. After a close has nulled
     * mWebView, this call does nothing.
     */
    void loadUrl(boolean active) {
        mDisplayProgress = active;

        if (mWebView != null) {
            LogUtils.d(TAG, "WEB LoadUrl : %s", mUrl);
            mWebView.loadUrl(mUrl);
        }
    }

    private void setCampaignAlpha() {
        // A missing value gives 100, and zero or negative values are also replaced by 100.
        mAlpha = mCampaign.optInt("alpha", 100);
        if (mAlpha <= 0) {
            mAlpha = 100;
        }

        LogUtils.d(TAG, "campaign alpha : %s", mAlpha);

        mRootView.setAlpha(0);
    }

    private void setCampaignSize() {
        // A missing contentMode reads as 0 and takes the default branch.
        int contentMode = mCampaign.optInt("contentMode");
        switch (contentMode) {
            case PADDING_MODE:
                JSONObject paddingJSONObj =  mCampaign.optJSONObject("padding");

                int top = 0, bottom = 0, left = 0, right = 0;
                if (paddingJSONObj != null) {
                    // Each axis is validated on its own, so a bad vertical pair does not clear
                    // valid horizontal padding.
                    int[] verticalPading = getPaddingValue(paddingJSONObj.optInt("top"), paddingJSONObj.optInt("bottom"));
                    int[] horizontalPading = getPaddingValue(paddingJSONObj.optInt("left"), paddingJSONObj.optInt("right"));

                    top = verticalPading[0];
                    bottom = verticalPading[1];
                    left = horizontalPading[0];
                    right = horizontalPading[1];
                }

                if (top > 0 || bottom > 0 || left > 0 || right > 0) {
                    DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                    LogUtils.d(TAG, "setCampaignSize width=%d, height=%d, densityDpi=%d", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);

                    // Percentages become pixels; for example, top 10 on a 1920-pixel-high screen
                    // gives 192.
                    top = top * metrics.heightPixels / 100;
                    bottom = bottom * metrics.heightPixels / 100;
                    left = left * metrics.widthPixels / 100;
                    right = right * metrics.widthPixels / 100;

                    LogUtils.d(TAG, "setCampaignSize top=%d, bottom=%d, left=%d, right=%d ", top, bottom, left, right);

                    mRootView.setPadding(left, top, right, bottom);
                }
                break;

            case ASPECT_TO_FIT_MODE:
                JSONObject aspectToFitJSONObj =  mCampaign.optJSONObject("aspectToFit");

                double width = 0;
                double height = 0;
                double scale = 1;
                double topMarginRate = 50;
                double leftMarginRate = 50;

                if (aspectToFitJSONObj != null) {
                    width = aspectToFitJSONObj.optDouble("width");
                    height = aspectToFitJSONObj.optDouble("height");
                    // The scale percentage is turned into a fraction, and both margin rates are
                    // range-checked.
                    scale = getScaleValue(aspectToFitJSONObj.optDouble("scale", 100));
                    topMarginRate = getMarginRateValue(aspectToFitJSONObj.optDouble("topMarginRate", 50));
                    leftMarginRate = getMarginRateValue(aspectToFitJSONObj.optDouble("leftMarginRate", 50));
                }

                // At least one target dimension must be positive. The root view's size is only
                // known after layout, so padding is computed in a layout listener, which stays
                // registered and recomputes on every global layout pass.
                if (height > 0 || width > 0) {

                    final double finalWidth = width;
                    final double finalHeight = height;
                    final double finalScale = scale;
                    final double finalTopMarginRate = topMarginRate;
                    final double finalLeftMarginRate = leftMarginRate;
                    mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            setPaddingByScreenSize(finalWidth, finalHeight, mRootView.getWidth(), mRootView.getHeight(), finalScale, finalTopMarginRate, finalLeftMarginRate);
                        }
                    });
                }
                break;

            default:
                break;
        }

    }

    /**
     * Values from 1 to 100 become fractions, for example 50 gives 0.5. Anything outside that
     * range, including NaN, gives 1.0.
     */
    private double getScaleValue(double scale) {
        if(!(scale >= 1 && scale <= 100)) {
            scale = 100;
        }

        return scale / 100;
    }

    /**
     * Out-of-range or NaN rates fall back to 50, which centers the content on that axis.
     */
    private double getMarginRateValue(double rate) {
        if(!(rate >= 0 && rate <= 100)) {
            rate = 50;
        }

        return rate;
    }

    /**
     * Both values must be non-negative and sum to less than 100, or the pair becomes {0, 0}. For
     * example, 20 and 30 are kept, but 30 and 70 sum to 100 and give {0, 0}.
     */
    private int[] getPaddingValue(int start, int end) {
        int[] paddingValue = {0, 0};
        if (start >= 0 && end >= 0 && 100 - start - end > 0) {
            paddingValue[0] = start;
            paddingValue[1] = end;
        }

        return paddingValue;
    }

    /**
     * Width and height are in dp, and the measured pixel size is converted to dp for comparison.
     * The leftover space on each axis is then split into padding by the margin rates. For example,
     * 320x480 dp on a 1080x1920 px view at density 3 (360x640 dp), scale 1 and rates 50: widthRate
     * is 1/9 and heightRate is 0.25, giving 60 px left and right and 240 px top and bottom.
     */
    private void setPaddingByScreenSize(double width, double height, double screenWidth, double screenHeight, double scale, double topMarginRate, double leftMarginRate) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        double widthDpi = screenWidth / metrics.density;
        double heightDpi = screenHeight / metrics.density;

        LogUtils.d(TAG, "setCampaignSize width=%.2f, height=%.2f, densityDpi=%.2f, scale=%.2f, screenWidth=%.2f, screenHeight=%.2f,",
                width, height, metrics.density, scale, screenWidth, screenHeight);

        double ratio = 1;
        // When the content is larger than the view, ratio shrinks it by the worse axis; for
        // example, 720 dp wide on 360 dp gives 2.
        if(width > widthDpi) {
            ratio = width / widthDpi;
        }

        if(height > heightDpi) {
            ratio = Math.max(height / heightDpi, ratio);
        }

        // A margin rate of 0 puts all leftover space after the content, and 100 puts all of it
        // before.
        double topRate = 1 - topMarginRate / 100;
        double leftRate = 1 - leftMarginRate / 100;

        double widthRate = 1 - width / ratio * scale / widthDpi;
        double heightRate = 1 - height / ratio * scale / heightDpi;

        double leftPading = (1 - leftRate) * widthRate * screenWidth;
        double topPading = (1 - topRate) * heightRate * screenHeight;

        double rightPading = widthRate * leftRate * screenWidth;
        double bottomPading = heightRate * topRate * screenHeight;

        // The casts truncate fractional pixels.
        mRootView.setPadding((int)leftPading, (int)topPading, (int)rightPading, (int)bottomPading);
    }

    private void setCampaignUi() throws JSONException {
        mAlpha = 100;
        int templateId = mCampaign.optInt("template");

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);

        // Templates 11 and 21 use the layout with the bar on top; every other id uses the
        // bottom-bar layout.
        if (templateId == 11 || templateId == 21) {
            mRootView = layoutInflater.inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_campaign_webview_dialog_up_bar"), null);
        } else {
            mRootView = layoutInflater.inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_campaign_webview_dialog_down_bar"), null);
        }

        JSONObject values = NcJSONObject.toNcJsonObject(mCampaign.optJSONObject("values"));

        RelativeLayout customTitleBar;
        String title = null;

        // Templates 20 and 21 get a plain title bar with bTitle. All others get the N-date bar
        // with uTitle and a tappable area that marks the opt-out and then closes.
        if (templateId == 20 || templateId == 21) {
            customTitleBar = (RelativeLayout) layoutInflater.inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_campaign_title_bar"), null);
            title = values.optString("bTitle");
        } else {
            customTitleBar = (RelativeLayout) layoutInflater.inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_campaign_n_date_bar"), null);
            title = values.optString("uTitle");
            mNDateLinearLayout = (LinearLayout) customTitleBar.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_layout_n_date"));
            mNDateLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNDateIsChecked = true;
                    cancelWithLog();
                }
            });
        }

        View closeButton = customTitleBar.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelWithLog();
            }
        });

        TextView titleTextView = (TextView) customTitleBar.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_title"));
        titleTextView.setText(title);

        LinearLayout titleBarContainer = (LinearLayout) mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_bar_container"));
        titleBarContainer.addView(customTitleBar);

        mWebView = (WebView) mRootView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_campaign_webview"));
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setVerticalScrollbarOverlay(true);
        // Cache and history are cleared each time a campaign is set up, so earlier content does
        // not carry over.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.resumeTimers();
        mWebView.getSettings().setUserAgentString(Utils.getCustomUserAgentForWebView(mWebView));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setDomStorageEnabled(true);

        // Only stored here; loading waits for loadUrl.
        mUrl = values.optString("url");
    }

    /**
     * Runs on every close path, whether from the close button, the N-date area or a close link.
     */
    private void sendCampaignViewLog() {
        LogUtils.d(TAG, "Campaign cancel");

        if (mCampaign != null) {
            try {
                int templateId = mCampaign.optInt("template");
                JSONObject values = NcJSONObject.toNcJsonObject(mCampaign.optJSONObject("values"));

                // The opt-out record, keyed by campaign id with uDate and the current time, is
                // stored only for templates 10 and 11 after the N-date area was tapped.
                if ((templateId == 10 || templateId == 11) && (mNDateLinearLayout != null) && mNDateIsChecked) {
                    NcPreference.putExceptCampaignData(mCampaign.optString("id"), values.optInt("uDate"), System.currentTimeMillis());
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception : ", e);
            }

            // Measures the time since showView.
            long displayedDuration = System.currentTimeMillis() - mDisplayStartTime;
            LogUtils.d(TAG, "cancel displayedDuration : %s", displayedDuration);
            MapManager.get().sendCampaignViewLog(mCampaign.optString("id"), displayedDuration, null, MetaData.get());
        }

        // WebView stopLoading
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.clearView();
            // With the field nulled, later loadUrl calls and web redirects skip loading.
            mWebView = null;
        }
    }

    /**
     * onClose signals a single close and onAllDismiss a close-all request; page events carry
     * PAGE_STARTED or PAGE_FINISHED.
     */
    interface OnEventListener {
        void onClose();
        void onAllDismiss();
        void onWebViewClientPageEvent(int action);
    }
}
