/*
 * Base for a plugin. Its constructors default network to "live", lower-case network and any
 * non-empty region, keep customPath, and then call the subclass's init hook. configPath builds the
 * configuration file name from gameCode, which subclasses set, and canHandle decides which URIs
 * reach process. Because init runs inside this constructor, it runs before the subclass's own
 * field initializers and constructor body.
 */
package com.sybenex.sdk.community.ui.iu.plugin;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.session.SessionProvider;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.utils.CLog;

public abstract class IUPluginExtension {
    private static final String TAG = "IUPluginExtension";

    protected String network;
    protected String region;
    protected String customPath;
    /**
     * Stays null unless a subclass sets it. While it is null, configPath returns null and
     * canHandle doesn't claim URIs of unknown host.
     */
    protected String gameCode = null;

    public IUPluginExtension() {
        this(null);
    }

    public IUPluginExtension(String network) {
        this(network, null, null);
    }

    public IUPluginExtension(String network, String region) {
        this(network, region, null);
    }

    public IUPluginExtension(String network, String region, String customPath) {
        if (TextUtils.isEmpty(network)) {
            network = "live";
        }
        this.network = network.toLowerCase();

        // An empty region leaves the field null, so configPath takes the form without a region.
        if (!TextUtils.isEmpty(region)) {
            this.region = region.toLowerCase();
        }

        this.customPath = customPath;

        CLog.e(TAG, String.format("Plugin with [%s/%s/%s]",
                network,
                TextUtils.isEmpty(region) ? "empty" : region,
                TextUtils.isEmpty(customPath) ? "empty" : customPath));

        // Subclass fields with initializers have not been assigned yet when init runs.
        init();
    }

    public abstract void init();

    public String[] additionalThemes() {
        return null;
    }

    public String defaultTheme() {
        return null;
    }

    public String configPath() {
        // With gameCode "g", region "kr" and network "live", the result is "g_kr_live.json", or
        // "g_live.json" without a region. A non-empty customPath is returned as it stands, but
        // only when gameCode is set.
        if (gameCode != null) {
            if (!TextUtils.isEmpty(customPath)) {
                return customPath;
            }
            if (!TextUtils.isEmpty(region)) {
                return String.format("%s_%s_%s.json", gameCode, region, network);
            }

            return String.format("%s_%s.json", gameCode, network);
        }

        return null;
    }

    public abstract void process(Uri uri);

    public boolean canHandle(Uri uri) {
        IUri.Host host = IUri.getHost(uri);

        if (host == null) {
            return false;
        }

        // Board URIs are claimed only for the alias "server". Schedules URIs are claimed when they
        // contain "invitation", and otherwise fall into the Unknown test. That test claims a URI
        // when gameCode is set, the URI doesn't start with "http" and it contains gameCode. Group
        // URIs are always claimed.
        switch (host) {
            case Board:
                if ("server".equals(IUri.getBoardAlias(uri))) {
                    return true;
                }
                break;

            case Schedules:
                if (uri.toString().contains("invitation")) {
                    return true;
                }
                // falls through

            case Unknown:
                if (gameCode == null || uri.toString().startsWith("http") || !uri.toString().contains(gameCode)) {
                    break;
                }
                // falls through

            case Group:
                return true;

            default:
                break;
        }

        return false;
    }

    public SessionProvider sessionProvider() {
        return null;
    }

    public String appId() { return null; }

    public String appSignature() { return null; }

}
