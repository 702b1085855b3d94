/*
 * Screen that shows the web page named by the url parameter of its Uri, with an optional fixed
 * title and an option to hide the write-article button. onStart resolves the URL, chooses between
 * loading with and without SSO, and forwards scroll changes to the parent. onForeground sets the
 * title, waiting for the page to finish loading when no title was given.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.common.IUObservableWebView;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class BWebView extends BContentsView {
    BCoreWebView webView;
    private String title;
    private boolean hideFloatingButton;

    public BWebView(BCommunityView parents, Uri uri) {
        super(parents, uri);
    }

    @Override
    public int layout() {
        return R.layout.board_webview;
    }

    @Override
    protected Set<BCommunityView.FloatingButton> floatingButtons() {
        Set<BCommunityView.FloatingButton> buttons = new HashSet<>(Arrays.asList(BCommunityView.FloatingButton.Back, BCommunityView.FloatingButton.ToTheTop));

        // Back and ToTheTop are always offered; WriteArticle is added unless the Uri hides it or
        // ON_REVIEWING is set. hideFloatingButton stays false until onStart reads it.
        if (!hideFloatingButton && !RuntimeEnvironment.ON_REVIEWING) {
            buttons.add(BCommunityView.FloatingButton.WriteArticle);
        }

        return buttons;
    }

    @Override
    protected void onStart(Uri uri) {
        super.onStart(uri);

        webView = findViewById(R.id.boardWebView);

        String url = IUri.getParam(uri, IUri.Param.url);
        title = IUri.getParam(uri, IUri.Param.title);
        hideFloatingButton = IUri.getParamBoolean(uri, IUri.Param.hideFloatingButton);

        Uri u = Uri.parse(url);
        if (TextUtils.isEmpty(u.getScheme())) {
            url = "http://" + url;
        }

        // Without a title parameter, this shows whatever title the web view holds before the new
        // load; title() replaces it later.
        parents().setTitle(TextUtils.isEmpty(title) ? webView.getTitle() : title);

        if (BCoreWebView.isRequiredLoginSso(url)) {
            // The theme name is appended unless the text theme already appears anywhere in the
            // URL; a URL that already has ? gets &theme=, any other gets ?theme=.
            if (!url.contains("theme")) {
                url += (url.contains("?") ? "&theme=" : "?theme=") + IUTheme.getName();
            }

            webView.loadUrlWithSso(url);
        } else {
            webView.loadUrlWithoutSso(url);
        }

        webView.setWebViewOnScrollChangeListener(new IUObservableWebView.OnScrollChangeListener() {

            @Override
            public void onIdle() {
            }

            @Override
            public void onScrollChange(WebView webView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Sends the absolute scroll Y and its change since the last event.
                parents().onScrollContents(scrollY, scrollY - oldScrollY);
            }
        });
    }

    @Override
    protected void onForeground() {
        title();
    }

    private void title() {
        if (TextUtils.isEmpty(title)) {
            webView.setOnPageFinished(new BCoreWebView.OnPageFinished() {
                @Override
                public void onPageFinished() {
                    parents().setTitle(webView.getTitle());
                }
            });
        } else {
            parents().setTitle(title);
        }
    }

    @Override
    protected void toTheTop() {
        super.toTheTop();
        // After the parent's handling, the page's own scroll offset is reset to the top.
        webView.setScrollY(0);
    }
}
