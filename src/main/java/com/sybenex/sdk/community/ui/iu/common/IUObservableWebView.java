/*
 * WebView that forwards each scroll change to one registered listener and calls the listener's
 * onIdle once scrolling has paused for 300 ms. onScrollChanged reports the move at once, then
 * cancels any pending idle check and posts a new one, so a burst of scroll events yields a single
 * onIdle after the last of them.
 */
package com.sybenex.sdk.community.ui.iu.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.sybenex.sdk.community.ui.CommunityUI;

public class IUObservableWebView extends WebView {
    public interface OnScrollChangeListener {
        void onScrollChange(WebView webView, int l, int t, int oldl, int oldt);
        void onIdle();
    }
    /**
     * Reads the listener when it runs, so a listener set to null before the delay ends gets no
     * onIdle.
     */
    Runnable checkIdle = new Runnable() {
        @Override public void run() {
            if (onScrollChangeListener != null) {
                onScrollChangeListener.onIdle();
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view.
     */
    private Handler handler = new Handler();

    public IUObservableWebView(Context context) {
        super(context);
    }

    public IUObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IUObservableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return onScrollChangeListener;
    }

    /**
     * Looks up a string in CommunityUI's local resources for the given context; it does not touch
     * the web view's state.
     */
    public String localizingString(Context context, int resourceId) {
        return CommunityUI.getLocalResources(context).getString(resourceId);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
        // Example: scrolls at 0, 100 and 250 ms keep pushing the idle check back, so onIdle fires
        // once, at 550 ms.
        handler.removeCallbacks(checkIdle);
        handler.postDelayed(checkIdle, 300);
    }

    /**
     * Null means scroll and idle events are dropped; it is set through
     * setWebViewOnScrollChangeListener.
     */
    private OnScrollChangeListener onScrollChangeListener;

    public void setWebViewOnScrollChangeListener(OnScrollChangeListener listener) {
        onScrollChangeListener = listener;
    }

}
