package com.sybenex.sdk.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sybenex.android.mop.MobileSdkSession;
import com.sybenex.host.CommunityServer;
import com.sybenex.host.Engine;
import com.sybenex.sdk.community.CommunityStart;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.BGameIdentity;
import com.sybenex.sdk.community.board.api.Nc2Alarm;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.Nc2Comment;
import com.sybenex.sdk.community.ui.board.common.article.ArticleCoreWebView;
import com.sybenex.sdk.community.ui.board.common.editor.EditorViewCore;
import com.sybenex.sdk.community.ui.board.ui.BAllBoardsArticleListView;
import com.sybenex.sdk.community.ui.board.ui.BArticleDetailView;
import com.sybenex.sdk.community.ui.board.ui.BCommonServerArticleListView;
import com.sybenex.sdk.community.ui.board.ui.BCsView;
import com.sybenex.sdk.community.ui.board.ui.BEventListView;
import com.sybenex.sdk.community.ui.board.ui.BGroupView;
import com.sybenex.sdk.community.ui.board.ui.BReportView;
import com.sybenex.sdk.community.ui.board.ui.BThemeSettingView;
import com.sybenex.sdk.community.ui.board.ui.BArticleListView;
import com.sybenex.sdk.community.ui.board.ui.BEditorView;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.board.ui.BHomeView;
import com.sybenex.sdk.community.ui.board.ui.BProfileView;
import com.sybenex.sdk.community.ui.board.ui.BSearchView;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.common.IUPreference;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.plugin.bladeandsoul2.BNS2GroupView;
import com.sybenex.sdk.community.ui.plugin.bladeandsoul2.BladeAndSoul2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The community board UI from the start: the game opens the community window through its Unity
 * bridge, and each screen opens in it with the stand-in community server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityBoardUiTest {
    private Engine engine;
    private CommunityServer server;
    /**
     * Shared with commentAsSecondPlayer, which changes its session string for a while to act as
     * another player.
     */
    private CommunityStart.GameSession session;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        server = engine.servers.community;
        // The server tells players apart by this session string; the screens show this player as
        // "player session-1".
        session = CommunityStart.board(engine, "session-1");
    }

    @After
    public void stop() throws Exception {
        // The UI is closed before the engine stops, so a window left open by one test does not
        // carry into the next.
        CommunityStart.closeUi();
        engine.stop();
    }

    private static long write(String board, String title, String contents) {
        Nc2Article article = new Nc2Article();
        article.title = title;
        article.contents = contents;
        return Nc2Article.write(board, article, 0, 0).result;
    }

    /** The second player (session-2) comments "Count me in" on the article; answers its id. */
    private long commentAsSecondPlayer(long articleId) {
        // Any call made while the string is "session-2" acts as the second player; it has to be
        // switched back, or every later call in the test would act as that player too.
        session.session = "session-2";
        Nc2Comment comment = new Nc2Comment();
        comment.contents = "Count me in";
        long commentId = Nc2Comment.write("free", articleId, 0, comment).result;
        session.session = "session-1";
        return commentId;
    }

    /** What the game's callback got since the given count. */
    private List<String> callbacks(int from) {
        List<String> got = new ArrayList<>();
        // Only messages from index from on are kept; callers take from as engine.received().size()
        // before acting, so earlier callbacks do not count.
        for (Engine.Received received : engine.received().subList(from, engine.received().size())) {
            if (received.payload != null && received.payload.startsWith("nc2://callback")) {
                got.add(received.payload);
            }
        }
        return got;
    }

    /** Opens the community window as the game does, on the given nc2:// screen (or home). */
    private BCommunityView open(String uri) throws Exception {
        String command = uri == null ? "nc2://open/c" : "nc2://open/c?uri=" + java.net.URLEncoder.encode(uri, "UTF-8");
        engine.call("CommunityUISupport", "execute", "[\"" + command + "\"]");
        // 2000 ms lets the window open and its first screen load data; when the window did not
        // open, as under maintenance, get returns null.
        engine.idle(2000);
        return BCommunityView.get();
    }

    /** Presses the view showing the text inside the given view, as engine.click does on a screen. */
    private void click(View root, String label) {
        View view = find(root, label);
        // The label is often an inner TextView, so the loop climbs to the nearest clickable
        // ancestor; an unmatched label leaves view null and throws NullPointerException here.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // 500 ms lets the screen react before the next assertion.
        engine.idle(500);
    }

    private static View find(View view, String label) {
        // Depth-first, and the first TextView whose whole text equals the label wins, so callers
        // narrow root to a menu or strip when the label appears elsewhere too.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TextView text(View root, String idName) {
        // Looks the id up by its resource name in the app's package; an unknown name resolves to
        // 0, and the lookup gives null.
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    @Test
    public void theGameOpensMinimizesAndClosesTheCommunityWindow() throws Exception {
        // Callbacks go to the game object "game" and its method onCommunity, which the last
        // received message carries.
        engine.call("CommunityUISupport", "setCallback", "[\"game\",\"onCommunity\"]");
        int from = engine.received().size();

        BCommunityView view = open(null);
        assertTrue(IUWindowPanel.isVisibility());
        assertTrue(view.getCurrentContents() instanceof BHomeView);
        // Hiding keeps the same BCommunityView: the next open shows it again instead of building a
        // new one.
        engine.click("boardMainHide");
        assertFalse(IUWindowPanel.isVisibility());
        assertEquals(view, open(null));
        assertTrue(IUWindowPanel.isVisibility());
        engine.call("CommunityUISupport", "execute", "[\"nc2://close/c\"]");
        engine.idle(500);

        assertNull(BCommunityView.get());
        assertFalse(IUWindowPanel.isVisibility());
        List<String> got = callbacks(from);
        // Only the last four callbacks are compared, in order: opened, hidden, opened again,
        // closed.
        assertEquals(List.of("nc2://callback?code=20000&message=COMMUNITY_OPENED", "nc2://callback?code=20002&message=COMMUNITY_HIDED",
                "nc2://callback?code=20000&message=COMMUNITY_OPENED", "nc2://callback?code=20001&message=COMMUNITY_CLOSED"), got.subList(got.size() - 4, got.size()));
        assertEquals("onCommunity", engine.received().get(engine.received().size() - 1).method);
    }

    @Test
    public void theGameShutsTheCommunityDownThroughItsNativeCallback() throws Exception {
        // With no arguments, the callback goes through the bridge itself, as shown by the bridge
        // of the last received message.
        engine.call("CommunityUISupport", "setCallback", "");
        open(null);
        int from = engine.received().size();

        engine.call("CommunityUISupport", "shutDownUi", "");
        engine.idle(500);

        assertNull(BCommunityView.get());
        assertEquals(List.of("nc2://callback?code=20001&message=COMMUNITY_CLOSED"), callbacks(from));
        assertEquals("CommunityUISupport", engine.received().get(engine.received().size() - 1).bridge);
    }

    @Test
    public void underMaintenanceTheWindowStaysShutAfterTheNotice() throws Exception {
        long now = System.currentTimeMillis();
        // The maintenance window runs from a minute before now to a minute after, so opening falls
        // inside it; the notice text is keyed by locale, here en_US.
        server.config.put("maintenance", new org.json.JSONObject().put("start", now - 60000).put("end", now + 60000)
                .put("message", new org.json.JSONObject().put("en_US", "Back soon")));
        engine.call("CommunityUISupport", "setCallback", "");
        int from = engine.received().size();

        open(null);
        assertEquals("Back soon", text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "nc2_dialog_message").getText().toString());
        // Confirming the notice leaves no window, and the game's last callback says the open
        // failed.
        engine.click("nc2_dialog_positive");

        assertNull(BCommunityView.get());
        assertEquals(List.of("nc2://callback?code=20003&message=COMMUNITY_FAIL_TO_OPEN"), callbacks(from).subList(callbacks(from).size() - 1, callbacks(from).size()));
    }

    @Test
    public void theMainMenuListsTheBoardsAndOpensOne() throws Exception {
        write("free", "First raid", "We met at dawn.");
        BCommunityView view = open(null);
        // The home shows each board's card with its latest articles.
        assertEquals("First raid", text(view, "boardHomeItemARow1").getText().toString());

        engine.click("boardNavigationBarMenu");
        assertTrue(view.isOpenedMenu());
        // Searching only inside the menu keeps "free" from matching a label elsewhere in the
        // window first.
        click(view.findViewById(R.id.boardMainMenu), "free");

        assertFalse(view.isOpenedMenu());
        assertTrue(view.getCurrentContents() instanceof BArticleListView);
        // Extra time for the article list to load after the screen switch.
        engine.idle(1000);
        assertEquals("free", view.getNavigationView().getTitle());
        assertEquals("First raid", text(view, "boardArticleListItemTitle").getText().toString());
    }

    /** What the web page got from the SDK last: the script the web view ran. */
    private static String lastScript(android.webkit.WebView webView) {
        // The shadow records each loadUrl string, including javascript: URLs, so this shows both
        // the page opened and the latest script the SDK sent to it.
        return org.robolectric.Shadows.shadowOf(webView).getLastLoadedUrl();
    }

    /** The web page calls the SDK through one of its nc2:// links. */
    private void page(android.webkit.WebView webView, String link) {
        // Calls the WebViewClient directly, as if the page had followed the link; 800 ms lets the
        // SDK fetch the data and answer with a script.
        org.robolectric.Shadows.shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        engine.idle(800);
    }

    @Test
    public void anArticleOfTheListOpensWithItsPage() throws Exception {
        long id = write("free", "First raid", "We met at dawn.");
        BCommunityView view = open("nc2://board/free");

        click(view, "First raid");

        assertTrue(view.getCurrentContents() instanceof BArticleDetailView);
        ArticleCoreWebView webView = view.getCurrentContents().findViewById(R.id.nc2_webview);
        assertTrue(lastScript(webView).startsWith(engine.setting("community_url") + "/view.html?appId="));
        page(webView, "nc2://api/article");
        // The script is passed as the failure message, so a failing run shows what was actually
        // sent.
        assertTrue(lastScript(webView), lastScript(webView).startsWith("javascript:BoardSDKArticle.viewData("));
        assertTrue(lastScript(webView).contains("We met at dawn."));
        assertEquals(id, webView.getArticle().articleId);
        // Expects a hit count of 2 at this read, after the detail screen has opened the article.
        assertEquals(1, Nc2Article.get("free", id, null).result.hitCount - 1);
    }

    @Test
    public void aCommentWrittenInTheEditorReadsBackOnTheArticle() throws Exception {
        long id = write("free", "First raid", "We met at dawn.");
        BCommunityView view = open("nc2://article/free/" + id);
        ArticleCoreWebView article = view.getCurrentContents().findViewById(R.id.nc2_webview);
        page(article, "nc2://api/article");

        engine.click("boardFloatingWriteComment");
        assertTrue(view.getCurrentContents() instanceof BEditorView);
        EditorViewCore editor = view.getCurrentContents().findViewById(R.id.nc2_webview);
        engine.click("boardNavigationBarConfirm");
        assertTrue(lastScript(editor), lastScript(editor).contains("BoardSDKComment.getDataContents()"));
        // The page answers on the WebView's bridge thread: empty contents are refused, then a tap
        // on confirm asks again.
        Thread bridge = new Thread(() -> editor.getDataContents(""));
        bridge.start();
        bridge.join();
        engine.idle(500);
        assertEquals(editor.getContext().getString(R.string.nc2_error_on_write_article_text),
                text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "nc2_dialog_message").getText().toString());
        engine.click("nc2_dialog_positive");
        // After the alert is dismissed, confirm asks the page again, and this time it answers with
        // text on the test thread.
        engine.click("boardNavigationBarConfirm");
        editor.getDataContents("Count me in");
        engine.idle(1500);

        // Posting returns to the article and tells its page about the new comment with a
        // BoardSDKComment.write script.
        assertTrue(view.getCurrentContents() instanceof BArticleDetailView);
        assertEquals("Count me in", Nc2Comment.getAll("free", id, 0, 20).result.commentList[0].contents);
        assertTrue(lastScript(article), lastScript(article).startsWith("javascript:BoardSDKComment.write("));
        assertTrue(lastScript(article).contains("Count me in"));
    }

    @Test
    public void aCommentModificationTheServerRefusesCanBeSentAgain() throws Exception {
        long id = write("free", "First raid", "We met at dawn.");
        long commentId = commentAsSecondPlayer(id);
        BCommunityView view = open("nc2://article/free/" + id);
        ArticleCoreWebView article = view.getCurrentContents().findViewById(R.id.nc2_webview);
        page(article, "nc2://api/article");
        // Opens the editor on a comment written by session-2; this player may not modify it, so
        // the server refuses the change.
        article.callWriteComment(android.net.Uri.parse("nc2://api/comment/modify?commentId=" + commentId));
        engine.idle(1000);
        EditorViewCore editor = view.getCurrentContents().findViewById(R.id.nc2_webview);

        // The server refuses to modify another player's comment; after the alert, confirm asks again.
        engine.click("boardNavigationBarConfirm");
        editor.getDataContents("Count me in twice");
        engine.idle(1000);
        // Dismisses the refusal alert.
        engine.click("nc2_dialog_positive");
        // Clears the last loaded URL, so the assertion after the next confirm proves that confirm
        // asked the page for contents again.
        editor.loadUrl("about:blank");
        engine.click("boardNavigationBarConfirm");
        assertTrue(lastScript(editor), lastScript(editor).contains("BoardSDKComment.getDataContents()"));
    }

    @Test
    public void searchSuggestsKeywordsAndFindsTheArticles() throws Exception {
        write("free", "First raid", "We met at dawn.");
        write("free", "Second dungeon", "A long night.");
        BCommunityView view = open(null);

        engine.click("boardNavigationBarSearch");
        assertTrue(view.getCurrentContents() instanceof BSearchView);
        // Typing alone brings up suggestions after the idle, with no search pressed.
        view.getNavigationView().searchEditText().setText("raid");
        engine.idle(1000);
        assertEquals("First raid", text(view, "boardSearchSuggestLabel").getText().toString());
        view.getNavigationView().searchEditText().setText("dawn");
        // "dawn" appears only in the first article's contents, so the search result has exactly
        // one item.
        engine.click("boardNavigationBarSearch");

        View results = view.findViewById(R.id.boardSearchResult);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals("First raid", text(results, "boardArticleListItemTitle").getText().toString());
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) results).getAdapter().getItemCount());
    }

    @Test
    public void theProfileShowsTheUsersArticles() throws Exception {
        write("free", "First raid", "We met at dawn.");
        BCommunityView view = open("nc2://my");

        assertTrue(view.getCurrentContents() instanceof BProfileView);
        assertEquals("player session-1", text(view, "boardProfileName").getText().toString());
        // The profile's Articles tab lists the articles this player wrote.
        click(view.findViewById(R.id.boardProfileMenu), "Articles");
        engine.idle(1000);
        View page = view.findViewById(R.id.boardProfileContents);
        assertEquals("First raid", text(page, "boardArticleListItemTitle").getText().toString());
    }

    @Test
    public void aCommentOnTheUsersArticleShowsAsAnAlarmThatOpensIt() throws Exception {
        long id = write("free", "First raid", "We met at dawn.");
        commentAsSecondPlayer(id);
        BCommunityView view = open("nc2://alarm");

        TextView message = text(view, "boardAlarmItemMessage");
        // The alarm text names the commenter and the article's title.
        assertEquals("player session-2 commented on First raid", message.getText().toString());
        click(view, message.getText().toString());

        // Opening the alarm marks it as read on the server.
        assertFalse(Nc2Alarm.getAll(false).result[0].isNew);
        assertTrue(view.getCurrentContents() instanceof BArticleDetailView);
    }

    @Test
    public void theGroupPageShowsTheGuildsBoards() throws Exception {
        // The guild identity the group page shows: "Red" appears as the group name.
        BGameIdentity.set("acc-1", 3, "char-1", "Hero", "guild-9", "Red", 10);
        write("guild_board", "Guild raid tonight", "Meet at the gate.");
        write("guild_notice", "Guild rules", "Be kind.");
        BCommunityView view = open("nc2://group");

        assertTrue(view.getCurrentContents() instanceof BGroupView);
        assertEquals("Red", text(view, "boardGroupName").getText().toString());
        View page = view.findViewById(R.id.boardGroupContents);
        assertEquals("Guild raid tonight", text(page, "boardArticleListItemTitle").getText().toString());
        click(view.findViewById(R.id.boardGroupMenu), "guild_notice");
        engine.idle(1000);
        // The guild_notice tab moves the pager to page 1, the second board.
        assertEquals(1, ((androidx.viewpager2.widget.ViewPager2) page).getCurrentItem());
    }

    @Test
    public void theCustomerServiceMenuOpensItsBoard() throws Exception {
        write("notice", "Patch notes", "Fixed the bridge.");
        BCommunityView view = open("nc2://cs");

        assertTrue(view.getCurrentContents() instanceof BCsView);
        androidx.recyclerview.widget.RecyclerView menu = view.getCurrentContents().findViewById(R.id.boardSwipeRefreshRecyclerView);
        assertEquals(3, menu.getAdapter().getItemCount());
        assertEquals("(c) Example Games", text(menu.getChildAt(2), "boardCsCopyright").getText().toString());
        click(view, "Notices");

        assertTrue(view.getCurrentContents() instanceof BArticleListView);
        assertEquals("Patch notes", text(view.getCurrentContents(), "boardArticleListItemTitle").getText().toString());
    }

    @Test
    public void anArticleIsReportedWithTheChosenReason() throws Exception {
        long id = write("free", "Buy gold here", "Cheap gold.");
        BCommunityView view = open("nc2://report/free/" + id);

        assertTrue(view.getCurrentContents() instanceof BReportView);
        assertEquals("player session-1", text(view, "boardReportTarget").getText().toString());
        // Ten reports remain before this one; after it, today's count on the server is 1.
        assertEquals("10", text(view, "boardReportRemainCount").getText().toString());
        click(view, "Advertising");
        engine.click("boardNavigationBarDone");

        assertEquals(1, Nc2User.ReportInfo.todayReportedCount().result.reportCount);
        assertEquals("Reported.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(view.getCurrentContents() instanceof BReportView);
    }

    @Test
    public void theThemeSettingsApplyTheChosenTheme() throws Exception {
        BCommunityView view = open("nc2://setting/theme");

        assertTrue(view.getCurrentContents() instanceof BThemeSettingView);
        // White is the default theme, and two are offered.
        assertEquals("White", IUTheme.getName());
        androidx.recyclerview.widget.RecyclerView themes = view.findViewById(R.id.boardThemeSettingRecyclerView);
        assertEquals(2, themes.getAdapter().getItemCount());
        themes.getChildAt(1).performClick();
        engine.idle(500);

        assertEquals("Black", IUTheme.getName());
        // The chosen theme is saved under KEY_SAVED_THEME by its file name, and the settings
        // screen closes.
        assertEquals("common_black.json", IUPreference.getString(engine.game, "KEY_SAVED_THEME"));
        assertFalse(view.getCurrentContents() instanceof BThemeSettingView);
    }

    @Test
    public void aBoardsTopNoticeShowsAboveItsArticlesAndOpens() throws Exception {
        long notice = write("notice", "Patch notes", "Fixed the bridge.");
        write("notice", "Server move", "We move on Monday.");
        // Makes the first article the board's top notice, shown in the strip above the list.
        server.notice(notice);
        BCommunityView view = open("nc2://board/notice");

        View strip = view.findViewById(R.id.boardTopNoticeViewPager);
        assertEquals("Patch notes", text(strip, "boardTopNoticeTitle").getText().toString());
        click(strip, "Patch notes");

        assertTrue(view.getCurrentContents() instanceof BArticleDetailView);
        ArticleCoreWebView webView = view.getCurrentContents().findViewById(R.id.nc2_webview);
        // Opened from the strip, the detail view treats the article as a notice.
        assertTrue(webView.isNotice());
        page(webView, "nc2://api/article");
        assertTrue(lastScript(webView).contains("Fixed the bridge."));
    }

    @Test
    public void allBoardsListsTheArticlesOfEveryBoard() throws Exception {
        write("free", "First raid", "We met at dawn.");
        write("notice", "Patch notes", "Fixed the bridge.");
        BCommunityView view = open("nc2://allboards");

        assertTrue(view.getCurrentContents() instanceof BAllBoardsArticleListView);
        androidx.recyclerview.widget.RecyclerView list = view.getCurrentContents().findViewById(R.id.boardSwipeRefreshRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The article written second comes first, and each row shows its board's name.
        assertEquals("Patch notes", text(list.getChildAt(0), "boardArticleListItemTitle").getText().toString());
        assertEquals("free", text(list.getChildAt(1), "boardArticleListItemBoardName").getText().toString());
    }

    @Test
    public void theBladeAndSoul2PluginOpensItsServerBoardAndGroupPage() throws Exception {
        BGameIdentity.set("acc-1", 3, "char-1", "Hero", "guild-9", "Red", 10);
        write("server", "Server 3 opens", "Welcome.");
        write("guild_board", "Guild raid tonight", "Meet at the gate.");
        // The plugin starts the board again, with the mobile SDK's session.
        CommunityUI.Plugin.apply(engine.game, new BladeAndSoul2());
        MobileSdkSession.put("session-1");
        BCommunityView view = open("nc2://board/server");

        assertTrue(view.getCurrentContents() instanceof BCommonServerArticleListView);
        // Navigates inside the open window without going through the game's bridge.
        IUri.execute("nc2://group");
        engine.idle(1500);
        assertTrue(view.getCurrentContents() instanceof BNS2GroupView);
        assertEquals("Red", text(view, "boardGroupName").getText().toString());
        // The server line starts with the character's name, "Hero".
        assertTrue(text(view, "boardGroupServer").getText().toString(), text(view, "boardGroupServer").getText().toString().startsWith("Hero"));
    }

    @Test
    public void anArticleWrittenInTheEditorIsPostedToItsBoard() throws Exception {
        write("free", "First raid", "We met at dawn.");
        BCommunityView view = open("nc2://writeform/free");

        assertTrue(view.getCurrentContents() instanceof BEditorView);
        EditorViewCore editor = view.getCurrentContents().findViewById(R.id.nc2_webview);
        assertTrue(lastScript(editor), lastScript(editor).startsWith(engine.setting("community_url") + "/editor.html?"));
        assertEquals("free", view.getNavigationView().getTitle());
        engine.click("boardNavigationBarConfirm");
        // The page answers title, image-only flag and contents one after another, and posting
        // follows the last answer.
        editor.getDataTitle("Second raid");
        editor.getDataOnlyImage("");
        editor.getDataContents("At noon.");
        engine.idle(1500);

        // Index 0 holds the new article, ahead of the one written at the start.
        Nc2Article posted = Nc2Article.getAll("free", 0, 20, 0).result[0];
        assertEquals("Second raid", posted.title);
        assertEquals("At noon.", posted.contents);
        // Opened on its own, the editor closes the window once it has posted.
        assertNull(BCommunityView.get());
    }

    @Test
    public void theEventListShowsTheRunningEventsAndOpensOne() throws Exception {
        java.text.SimpleDateFormat eventTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        long now = System.currentTimeMillis();
        // Start and end are a day before and after now, in the yyyy-MM-dd HH:mm:ss format, so the
        // event counts as running; the display dates are shown as they are, joined by " ~ ", and
        // appUrl is the screen a tap opens.
        server.promotions.add(new org.json.JSONObject().put("promotionId", 5).put("title", "Summer event")
                .put("startDate", eventTime.format(new java.util.Date(now - 86400000))).put("endDate", eventTime.format(new java.util.Date(now + 86400000)))
                .put("displayStartDate", "06.01").put("displayEndDate", "06.30").put("appUrl", "nc2://board/free"));
        BCommunityView view = open("nc2://event");

        assertTrue(view.getCurrentContents() instanceof BEventListView);
        assertEquals("06.01 ~ 06.30", text(view, "boardEventStartEndDate").getText().toString());
        // Tapping the event follows its appUrl to the free board's article list.
        click(view, "Summer event");

        assertTrue(view.getCurrentContents() instanceof BArticleListView);
    }
}
