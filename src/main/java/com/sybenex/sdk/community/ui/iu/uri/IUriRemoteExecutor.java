/*
 * Carries out commands that arrive as Uri values: closing or opening the widget and community
 * screens, initializing the core and board from a config, or setting up and opening in one step.
 * Each method reads the first path segment as the target ("widget"/"w" or "community"/"c", case
 * ignored) and named query parameters through IUri, and an unknown target does nothing. remoteOpen
 * is the combined path: it may initialize first, then needs the board initialized before it
 * applies theme, game identity and the requested screen.
 */
package com.sybenex.sdk.community.ui.iu.uri;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community._NcMobileSdkBridge;
import com.sybenex.sdk.community.board.BGameIdentity;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.iu.plugin.IUPlugIn;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.utils.CLog;

import java.net.URLDecoder;

public class IUriRemoteExecutor {
    private static final String TAG = IUriRemoteExecutor.class.getSimpleName();

    /**
     * Closes the UI named by the first path segment; an empty segment or any other name returns
     * without doing anything.
     */
    public static void remoteClose(Uri uri) {
        String path = IUri.getPath(uri, 0);
        if(TextUtils.isEmpty(path)) {
            return;
        }
        switch (path.toLowerCase()) {
            case "widget":
            case "w":
                CommunityUI.Widget.shutdown();
                break;
            case "community":
            case "c":
                CommunityUI.closeCommunity();
                break;
        }
    }

    /**
     * Opens a screen on a board that is already initialized and never initializes anything itself,
     * so with the board not ready or no activity it simply returns.
     */
    public static void remoteCommunityUIOpen(Activity activity, Uri uri) {
        if(!CommunityBoard.isInitialized() || activity == null) {
            return;
        }

        String uriString = IUri.getParam(uri, IUri.Param.uri);
        if(!TextUtils.isEmpty(uriString)) {
            // The uri parameter arrives percent-encoded inside this Uri, so it is decoded once
            // before CommunityUI.open gets it; for example "a%2Fb" becomes "a/b".
            uriString = URLDecoder.decode(uriString);
        }
        String widgetVisible = IUri.getParam(uri, IUri.Param.visible);

        String type = IUri.getPath(uri, 0);
        switch (type.toLowerCase()) {
            case "widget":
            case "w":
                // The widget is shown by default; parseBoolean gives true only for "true" in any
                // letter case, so a value such as "yes" or "1" starts it hidden.
                boolean isVisible = true;
                if(!TextUtils.isEmpty(widgetVisible)) {
                    try {
                        isVisible = Boolean.parseBoolean(widgetVisible);
                    } catch (Exception e) {
                        CLog.e(TAG, "parseBoolean() visible : %s", widgetVisible);
                    }
                }
                CommunityUI.Widget.start(activity, isVisible);
                break;

            case "community":
            case "c":
                CommunityUI.open(activity, uriString);
                break;

            default:
                break;
        }
    }

    /**
     * Initializes the core and then the board, in that order, only when the bridge reports its SDK
     * present and a config parameter is given; otherwise it does nothing.
     */
    public static void remoteInitialize(Activity activity, Uri uri) {
        String config = IUri.getParam(uri, IUri.Param.config);

        if(!_NcMobileSdkBridge.hasNcMobileSdk() || TextUtils.isEmpty(config)) {
            return;
        }

        CommunityCore.initialize(activity, config);
        CommunityBoard.initialize();
    }

    public static void remoteOpen(Activity activity, Uri uri) {
        if(activity == null) {
            return;
        }

        String config = IUri.getParam(uri, IUri.Param.config);
        String uriString = IUri.getParam(uri, IUri.Param.uri);
        if(!TextUtils.isEmpty(uriString)) {
            uriString = URLDecoder.decode(uriString);
        }
        String plugin = IUri.getParam(uri, IUri.Param.plugin);
        String network = IUri.getParam(uri, IUri.Param.network);
        String region = IUri.getParam(uri, IUri.Param.region);
        String configPath = IUri.getParam(uri, IUri.Param.configPath);
        String widgetVisible = IUri.getParam(uri, IUri.Param.visible);
        String type = IUri.getPath(uri, 0);
        String theme = IUri.getParam(uri, IUri.Param.theme);

        String gameAccountId = IUri.getParam(uri, IUri.Param.gameAccountId);
        int serverId = IUri.getParamInteger(uri, IUri.Param.serverId);
        String characterId = IUri.getParam(uri, IUri.Param.characterId);
        String characterName = IUri.getParam(uri, IUri.Param.characterName);
        String groupId = IUri.getParam(uri, IUri.Param.groupId);
        String groupName = IUri.getParam(uri, IUri.Param.groupName);
        int level = IUri.getParamInteger(uri, IUri.Param.level);

        // Initialization is tried only when a plugin or config is supplied, the board isn't ready
        // and the bridge reports its SDK; plugin wins, so with both given IUPlugIn.apply runs with
        // plugin, network, region and configPath and config goes unused.
        if(!TextUtils.isEmpty(plugin) || !TextUtils.isEmpty(config)) {
            if(!CommunityBoard.isInitialized() && _NcMobileSdkBridge.hasNcMobileSdk()) {
                if(TextUtils.isEmpty(plugin)){
                    CommunityCore.initialize(activity, config);
                    CommunityBoard.initialize();
                } else {
                    IUPlugIn.apply(activity, plugin, network, region, configPath);
                }
            }
        }

        // Whether or not the step above ran, everything below needs an initialized board, so the
        // call ends here otherwise.
        if(!CommunityBoard.isInitialized()) {
            return;
        }

        // Theme and game identity are set before the switch so they are in place when the widget
        // or community screen is started.
        if(!TextUtils.isEmpty(theme)) {
            IUTheme.initialize(activity, theme);
        } else {
            IUTheme.initialize(activity);
        }

        // serverId and level, read through getParamInteger, reach BGameIdentity only when
        // gameAccountId is present.
        if(!TextUtils.isEmpty(gameAccountId)) {
            BGameIdentity.set(gameAccountId, serverId, characterId, characterName, groupId, groupName, level);
        }

        switch (type.toLowerCase()) {
            case "widget":
            case "w":
                boolean isVisible = true;
                if(!TextUtils.isEmpty(widgetVisible)) {
                    try {
                        isVisible = Boolean.parseBoolean(widgetVisible);
                    } catch (Exception e) {
                        CLog.e(TAG, "parseBoolean() widgetVisible : %s", widgetVisible);
                    }
                }
                CommunityUI.Widget.start(activity, isVisible);
                break;

            case "community":
            case "c":
                CommunityUI.open(activity, uriString);
                break;

            default:
                break;
        }
    }
}
