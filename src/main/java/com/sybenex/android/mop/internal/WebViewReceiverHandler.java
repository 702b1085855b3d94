package com.sybenex.android.mop.internal;

import android.net.Uri;

import com.sybenex.android.mop.Constants;
import com.sybenex.android.mop.OnWebViewEventListener;
import com.sybenex.android.mop.utils.LogUtils;

/**
 * Hands the custom values of the web views (Constants.RECEIVER_WEB_VEIW) and of the campaign web
 * views (Constants.RECEIVER_CAMPAIGN_WEB_VIEW) to the listener the game set for that source.
 */
public class WebViewReceiverHandler {
    private static final String TAG = WebViewReceiverHandler.class.getSimpleName();

    private static final OnWebViewEventListener[] mListeners = new OnWebViewEventListener[2];

    public static void setWebViewEventListener(OnWebViewEventListener listener) {
        mListeners[Constants.RECEIVER_WEB_VEIW] = listener;
    }

    public static void setCampaignWebViewEventListener(OnWebViewEventListener listener) {
        mListeners[Constants.RECEIVER_CAMPAIGN_WEB_VIEW] = listener;
    }

    /**
     * Only a custom_value URI carries an event; its "values" parameter is what the listener gets.
     */
    public static void onReceive(int source, Uri uri) {
        if (uri == null || !Constants.CUSTOM_VALUE_NAME.equals(uri.getHost())) {
            return;
        }

        OnWebViewEventListener listener = mListeners[source];
        LogUtils.d(TAG, "onReceive[source=%d, uri=%s, listener=%b]", source, uri, listener != null);
        if (listener != null) {
            listener.onCustomValueEvent(uri.getQueryParameter(Constants.CUSTOM_VALUE_PARAMETER));
        }
    }
}
