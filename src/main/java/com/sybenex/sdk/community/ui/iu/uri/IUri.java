package com.sybenex.sdk.community.ui.iu.uri;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.event.Event;
import com.sybenex.sdk.community.board.event.SimpleEvent;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.board.ui.BAllBoardsArticleListView;
import com.sybenex.sdk.community.ui.board.ui.BArticleDetailView;
import com.sybenex.sdk.community.ui.board.ui.BArticleListView;
import com.sybenex.sdk.community.ui.board.ui.BCalendarView;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.board.ui.BCsView;
import com.sybenex.sdk.community.ui.board.ui.BEditorView;
import com.sybenex.sdk.community.ui.board.ui.BEventListView;
import com.sybenex.sdk.community.ui.board.ui.BGroupView;
import com.sybenex.sdk.community.ui.board.ui.BHomeView;
import com.sybenex.sdk.community.ui.board.ui.BLiveList;
import com.sybenex.sdk.community.ui.board.ui.BProfileView;
import com.sybenex.sdk.community.ui.board.ui.BReportView;
import com.sybenex.sdk.community.ui.board.ui.BSchedulesDetailView;
import com.sybenex.sdk.community.ui.board.ui.BSchedulesEditor;
import com.sybenex.sdk.community.ui.board.ui.BSearchView;
import com.sybenex.sdk.community.ui.board.ui.BThemeSettingView;
import com.sybenex.sdk.community.ui.board.ui.BWebView;
import com.sybenex.sdk.community.ui.board.ui.UIEvent;
import com.sybenex.sdk.community.ui.iu.plugin.IUPlugIn;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;

import java.util.List;

/**
 * The community UI's links: nc2://&lt;host&gt;/&lt;path&gt;?&lt;params&gt;. The host names the
 * screen or action (any case), the path the board, article and comment, the query the screen's
 * parameters under the names of {@link Param}. Web links (http, https) go outside the app.
 */
public class IUri {
    private static final String TAG = IUri.class.getSimpleName();
    public static final String SCHEME = "nc2";

    public enum Host {
        // Remote commands of the game engine (CommunityUISupportBroadcastReceiver)
        Open,
        Initialize,
        Close,
        Debug,
        // Screens of the community window, Home to Live (with no window open, one opens it)
        Home,
        Board,
        AllBoards,
        Article,
        WriteForm,
        Search,
        Profile,
        My,
        Alarm,
        Group,
        Calendar,
        Schedules,
        Report,
        Setting,
        Webview,
        Cs,
        Event,
        Live,
        // Actions
        Set,
        Callback,
        External,
        Result,
        // Calls of the board's web pages
        Api,
        Web,
        Unknown
    }

    public enum Param {
        engine,
        uri,
        visible,
        config,
        plugin,
        network,
        region,
        configPath,
        theme,
        gameAccountId,
        serverId,
        serverName,
        characterId,
        characterName,
        groupId,
        groupName,
        level,
        serviceAlias,
        categoryId,
        profileArticleType,
        userId,
        userName,
        tab,
        url,
        title,
        hideFloatingButton,
        code,
        message,
        isModify,
        imagePaths,
        articleBoardAlias,
        isTopNotice,
        topNoticeCategoryId,
        topNoticeCategoryName,
        gameDataKey,
        focusedComment
    }

    /**
     * The host of a link: a web link is External, an nc2 link its host (Unknown when the host is
     * not one of these); anything else is null.
     */
    public static Host getHost(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return null;
        }
        String scheme = uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https")) {
            return Host.External;
        }
        if (!scheme.equals(SCHEME) || TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        for (Host host : Host.values()) {
            if (host.name().equalsIgnoreCase(uri.getHost())) {
                return host;
            }
        }
        return Host.Unknown;
    }

    /** The path segment at the index, or "" when the link has none there. */
    public static String getPath(Uri uri, int index) {
        if (uri == null) {
            return "";
        }
        List<String> segments = uri.getPathSegments();
        return index < segments.size() ? segments.get(index) : "";
    }

    public static String getParam(Uri uri, Param param) {
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        return uri.getQueryParameter(param.name());
    }

    /** The parameter as a number; 0 when it is missing or not a number. */
    public static int getParamInteger(Uri uri, Param param) {
        String value = getParam(uri, param);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            CLog.e(TAG, "NumberFormatException %s=%s", param, value);
            return 0;
        }
    }

    public static boolean getParamBoolean(Uri uri, Param param) {
        return Boolean.parseBoolean(getParam(uri, param));
    }

    /** The board of a board, article, write form or report link: its first path segment. */
    public static String getBoardAlias(Uri uri) {
        Host host = getHost(uri);
        if (host != Host.Board && host != Host.Article && host != Host.WriteForm && host != Host.Report) {
            return null;
        }
        String alias = getPath(uri, 0);
        return TextUtils.isEmpty(alias) ? null : alias;
    }

    /** The article of a link: its second path segment; 0 when it has none. */
    public static long getArticleId(Uri uri) {
        return number(getBoardAlias(uri) == null ? "" : getPath(uri, 1));
    }

    /** The comment of a link: its third path segment; 0 when it has none. */
    public static long getCommentId(Uri uri) {
        return number(getBoardAlias(uri) == null ? "" : getPath(uri, 2));
    }

    /**
     * The board of a link in either form: the path of today's links, or the board_alias (or
     * boardAlias) parameter of the older links that alarms may still carry.
     */
    public static String getBoardAliasFromOldSpec(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            String alias = uri.getQueryParameter("board_alias");
            if (TextUtils.isEmpty(alias)) {
                alias = uri.getQueryParameter("boardAlias");
            }
            if (!TextUtils.isEmpty(alias)) {
                return alias;
            }
        }
        return getBoardAlias(uri);
    }

    /** Whether the link leaves the app: a web link, or an nc2://external link. */
    public static boolean isExternalLink(String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        return getHost(Uri.parse(link.trim())) == Host.External;
    }

    /** Opens a web page outside the app (an nc2://external link opens its url parameter). */
    public static void openExternal(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url.trim());
        if (SCHEME.equalsIgnoreCase(uri.getScheme())) {
            String target = getParam(uri, Param.url);
            if (TextUtils.isEmpty(target)) {
                CLog.w(TAG, "openExternal no url in %s", url);
                return;
            }
            uri = Uri.parse(target);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            CLog.e(TAG, "openExternal %s", url);
        }
    }

    public static void execute(String uriString) {
        execute(null, uriString);
    }

    /**
     * Runs a link on the main thread. A plugin that handles the link takes it. A screen opens on
     * top of the community window's stack; with no window open, the window opens with the link
     * over the given activity (or the game engine's).
     */
    public static void execute(final Activity activity, final String uriString) {
        if (TextUtils.isEmpty(uriString)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CommunityBoard.getMainThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    execute(activity, uriString);
                }
            });
            return;
        }
        CLog.d(TAG, "execute %s", uriString);
        Uri uri = Uri.parse(uriString.trim());
        Host host = getHost(uri);
        if (host == null) {
            CLog.w(TAG, "Not a community link: " + uriString);
            return;
        }
        if (IUPlugIn.canHandle(uri)) {
            IUPlugIn.invoke(uri);
            return;
        }
        switch (host) {
            case External:
                openExternal(activity != null ? activity : GameEngineUtils.findEngineContext(), uriString);
                return;
            case Callback:
                SimpleEvent.get().sendEvent(Event.EventBuilder.with(UIEvent.Callback).addParam("uri", uriString).build());
                return;
            case Close:
                IUriRemoteExecutor.remoteClose(uri);
                return;
            default:
                break;
        }

        BCommunityView view = BCommunityView.get();
        if (view == null) {
            if (host.ordinal() < Host.Home.ordinal() || host.ordinal() > Host.Live.ordinal()) {
                // Only a screen opens the window; an action needs the window open.
                CLog.w(TAG, "No community window for " + uriString);
                return;
            }
            Context context = activity != null ? activity : GameEngineUtils.findEngineContext();
            if (context instanceof Activity && CommunityBoard.isInitialized()) {
                CommunityUI.open((Activity) context, uriString);
            } else {
                CLog.w(TAG, "No community window for " + uriString);
            }
            return;
        }
        open(view, host, uri);
    }

    private static void open(BCommunityView view, Host host, Uri uri) {
        switch (host) {
            case Home:
                view.setContents(new BHomeView(view));
                break;
            case Board:
                view.addContents(new BArticleListView(view, uri));
                break;
            case AllBoards:
                view.addContents(new BAllBoardsArticleListView(view, uri));
                break;
            case Article:
                view.addContents(new BArticleDetailView(view, uri));
                break;
            case WriteForm:
                view.addContents(new BEditorView(view, uri));
                break;
            case Search:
                view.addContents(new BSearchView(view));
                break;
            case Profile:
            case My:
            case Alarm:
                view.addContents(new BProfileView(view, uri));
                break;
            case Group:
                view.addContents(new BGroupView(view, uri));
                break;
            case Calendar:
                view.addContents(new BCalendarView(view));
                break;
            case Schedules:
                // nc2://schedules/<id> shows a schedule; nc2://schedules and .../edit/... write one.
                String first = getPath(uri, 0);
                if (!TextUtils.isEmpty(first) && !"edit".equalsIgnoreCase(first)) {
                    view.addContents(new BSchedulesDetailView(view, uri));
                } else {
                    view.addContents(new BSchedulesEditor(view, uri));
                }
                break;
            case Report:
                view.addContents(new BReportView(view, uri));
                break;
            case Setting:
                view.addContents(new BThemeSettingView(view));
                break;
            case Webview:
                view.addContents(new BWebView(view, uri));
                break;
            case Cs:
                view.addContents(new BCsView(view, uri));
                break;
            case Event:
                view.addContents(new BEventListView(view, uri));
                break;
            case Live:
                view.addContents(new BLiveList(view));
                break;
            case Set:
                // nc2://set/c/sleep dims the community window under another one; .../wakeup ends it.
                if ("sleep".equalsIgnoreCase(getPath(uri, 1))) {
                    view.goSleep();
                } else if ("wakeup".equalsIgnoreCase(getPath(uri, 1))) {
                    view.wakeUp();
                }
                break;
            default:
                CLog.w(TAG, "Nothing to open for " + uri);
                break;
        }
    }

    private static long number(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
