/*
 * Shows one board article inside a WebView and links the page's scripts to the board's server API.
 * load(Uri) reads the article's coordinates from the URI, starts a permission request, picks a
 * title and loads a page URL built from runtime settings. The ArticleWebFunction methods, whose
 * object is handed to a BArticleWebViewClient at construction, fetch the article, comments, game
 * data and like or scrap state. They push the results back with callScript calls to
 * BoardSDKArticle and BoardSDKComment, and send navigation requests such as report, share, write,
 * profile and close to an ArticleViewCallback. load must run first because it sets serviceAlias,
 * boardAlias and articleId, which every later request reads. The loaded article, the permission,
 * the like and scrap flags and one click guard are shared across these callbacks.
 */
package com.sybenex.sdk.community.ui.board.common.article;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2Api;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2Comment;
import com.sybenex.sdk.community.board.api.Nc2CommonGameData;
import com.sybenex.sdk.community.board.api.Nc2TopNotice;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.common.BPermissionCheckUtil;
import com.sybenex.sdk.community.ui.board.ui.BCache;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.board.ui.BCoreWebView;
import com.sybenex.sdk.community.ui.iu.common.IUThemeDialog;
import com.sybenex.sdk.community.ui.iu.theme.IUTheme;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;
import com.sybenex.sdk.community.utils.CLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleCoreWebView extends BCoreWebView implements ArticleWebFunction {
    /**
     * Page path appended to RuntimeEnvironment.WEB_CONTENTS_HOST; the %s receives
     * CommunityBoard.getAppIdOrServiceAlias(), and url() then adds the remaining query parameters
     * after it.
     */
    private static final String URL = "/view.html?appId=%s";

    private static final String TAG = ArticleCoreWebView.class.getSimpleName();
    /**
     * Stays null until the first non-reload onResult stores it, so openMenu checks it before
     * building a menu; copy, share, report, scrap and profile actions read it directly.
     */
    private Nc2Article article;
    /**
     * Filled asynchronously by the request started in load and left null if that request fails or
     * has not answered yet. callWriteComment treats null as no restriction, while openMenu treats
     * null as not writable.
     */
    private Nc2Board.Permission permission;
    private ArticleViewCallback callback;
    /**
     * Parsed from the URI in load; used for fetching, modifying and deleting the article and for
     * comment lists.
     */
    private long articleId;

    /**
     * Starts as the URI's articleBoardAlias parameter and is replaced by the loaded article's
     * boardAlias; comment requests use it directly, and getValidBoardAlias prefers it over
     * boardAlias for non-notice articles.
     */
    private String articleBoardAlias;

    private boolean isNotice;
    /**
     * -1 means no category; overwritten by a numeric URI parameter and again by the loaded
     * article's category when it has one.
     */
    private int categoryId = -1;
    /**
     * Passed to Nc2TopNotice.get; stays -1 when the URI parameter is missing or is not a number.
     */
    private int topNoticeCategoryId = -1;
    private String topNoticeCategoryName = null;

    /**
     * One guard shared by all like, unlike, scrap and cancel actions on the article and its
     * comments. Each action sets it before the permission check and clears it on the denied path
     * and in the API callback, so a second tap is ignored while one request is pending.
     */
    private boolean isBlockedClick = false;
    /**
     * Filled after the first load from Nc2Article.isLikeEnable; a failed check counts as not
     * likable. doLike needs true and doUnlike needs false, and each flips it on success.
     */
    private boolean isLikable = false;
    /**
     * Filled after the first load from Nc2User.isScrapable; doScrap needs true, doCancelScrap
     * needs false, and each flips it on success.
     */
    private boolean isScrapable = false;

    private String gameDataKey;
    /**
     * Once true, initArticle stops fetching game servers and sends the reduced initialInfo call;
     * set when the server list request fails or building the full call throws.
     */
    private boolean notUseGameData = false;
    /**
     * Read from the URI in load and passed as the second argument of listData when the page is not
     * a 1.x version.
     */
    private boolean focusedComment;
    /**
     * Taken from the host string the first time url() runs and kept; loadComment reads it to
     * choose the listData signature.
     */
    private String webVersion;

    private List<ArticleMenu> articleMenus;

    /**
     * Set true when loadArticle starts and false only after a successful result reaches onResult.
     */
    boolean nowLoading;

    public ArticleCoreWebView(Context context) {
        super(context);
        init();
    }

    public ArticleCoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArticleCoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The client gets this view so page events can reach the ArticleWebFunction methods; progress
     * updates go to setTopProgress. JavaScript must be on for the page and for every callScript
     * call here.
     */
    private void init() {
        setWebViewClient(new BArticleWebViewClient(getContext(), this));
        setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setTopProgress(newProgress);
            }
        });
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Empty here; protected so subclasses can show an overlay while requests run. Every open in
     * this class is paired with closeOverlayProgress on the result or failure path.
     */
    protected void openOverlayProgress(){

    }

    protected void closeOverlayProgress(){
    }
    /**
     * Casts the view's context, so this view must be created with an Activity context or any call
     * that shows a dialog, toast or broadcast throws ClassCastException.
     */
    protected Activity getActivity(){
        return (Activity)getContext();
    }
    private String serviceAlias;
    private String boardAlias;
    private String title;


    @Override
    public String getTitle() {
        return title;
    }

    /**
     * A top-notice response wraps the article inside Nc2TopNotice, while a normal response is the
     * article itself. The callback always sees the article first. A reload only refreshes comments
     * with the new count and keeps the stored article. A first load stores the article, may
     * request a guild name, then chains the like check and the scrap check. viewData is sent only
     * after both have answered, with each flag negated: for example, likable true and a failed
     * scrap check give viewData("...", false, true).
     */
    private void onResult(Nc2ApiResponse response, boolean isReload){
        Nc2Article loadedArticle = null;
        if(response.getGenericClass() == Nc2TopNotice.class){
            loadedArticle = ((Nc2TopNotice)response.result).article;
        }else{
            loadedArticle = (Nc2Article)response.result;
        }
        final Nc2Article finalArticle = loadedArticle;

        if(callback != null){
            callback.onLoadedArticle(loadedArticle);
        }
        if(isReload){
            closeOverlayProgress();
            reloadComment(loadedArticle.commentCount);

        }else{

            this.article = loadedArticle;
            this.articleBoardAlias = loadedArticle.boardAlias;
            if(loadedArticle.category != null) {
                this.categoryId = loadedArticle.category.categoryId;
            }
            // The guild lookup runs only when the writer has a game user with a non-empty group id
            // and the runtime flag asks for guild names.
            if(this.article.writer != null && loadedArticle.writer.gameUser != null) {
                if(!TextUtils.isEmpty(this.article.writer.gameUser.gameGroupId)
                        && RuntimeEnvironment.IS_NEED_SHOW_GUILD_NAME
                        ) {
                    setGuild(
                            this.article.writer.gameUser.gameServerId,
                            this.article.writer.gameUser.gameGroupId
                    );
                }
            }

            Nc2Article.isLikeEnable(serviceAlias, loadedArticle.articleId, new Nc2ApiCallback<Boolean>() {
                @Override
                public void onResult(Nc2ApiResponse<Boolean> response) {
                    // A failed response counts as not likable, so the page then shows the like
                    // action as unavailable.
                    isLikable = response.isSuccess() && response.result;

                    Nc2User.isScrapable(serviceAlias, finalArticle.articleId, new Nc2ApiCallback<Boolean>() {
                        @Override
                        public void onResult(Nc2ApiResponse<Boolean> response) {
                            closeOverlayProgress();
                            isScrapable = response.isSuccess() && response.result;
                            // The JSON goes through appendReverseSlash before it is placed inside
                            // the double-quoted first argument of viewData.
                            String data = IUUtil.appendReverseSlash(finalArticle.toJsonString());
                            callScript(String.format("BoardSDKArticle.viewData(\"%s\", %s, %s)", data, String.valueOf(!isLikable), String.valueOf(!isScrapable)));
                        }
                    });

                }
            });
        }
    }

    /**
     * Every URI value is read before any request or URL is built, because url(), loadArticle and
     * the permission request all depend on them. An empty serviceAlias falls back to
     * CommunityUI.serviceAlias(). Bad numbers are logged and the defaults kept. The permission
     * request is not awaited: the page starts loading before it answers. Returns this so calls can
     * be chained.
     */
    public ArticleCoreWebView load(Uri url){
        this.boardAlias = IUri.getBoardAlias(url);
        this.articleId = IUri.getArticleId(url);
        this.serviceAlias = IUri.getParam(url, IUri.Param.serviceAlias);
        this.gameDataKey = IUri.getParam(url, IUri.Param.gameDataKey);
        if(TextUtils.isEmpty(serviceAlias))
            serviceAlias = CommunityUI.serviceAlias();
        focusedComment = IUri.getParamBoolean(url,IUri.Param.focusedComment);

        String isTopNotice = IUri.getParam(url, IUri.Param.isTopNotice);
        String categoryId = IUri.getParam(url, IUri.Param.categoryId);
        String topNoticeCategoryId = IUri.getParam(url, IUri.Param.topNoticeCategoryId);
        this.title = IUri.getParam(url, IUri.Param.title);
        this.topNoticeCategoryName = IUri.getParam(url, IUri.Param.topNoticeCategoryName);
        this.articleBoardAlias = IUri.getParam(url, IUri.Param.articleBoardAlias);
        // For example "7" gives 7, while "abc" is logged and leaves -1.
        if(!TextUtils.isEmpty(topNoticeCategoryId)){
            try {
                this.topNoticeCategoryId = Integer.parseInt(topNoticeCategoryId);
            } catch (NumberFormatException e) {
                CLog.e(TAG, "NumberFormatException : %s", topNoticeCategoryId);
            }
        }
        // Boolean.parseBoolean does not throw; any value other than "true" in any letter case
        // yields false.
        if(!TextUtils.isEmpty(isTopNotice)){
            try {
                this.isNotice = Boolean.parseBoolean(isTopNotice);
            } catch (Exception e){
                CLog.e(TAG, "Exception : isTopNoticeValue %s", isTopNotice);
            }
        }
        if(!TextUtils.isEmpty(categoryId)){
            try {
                this.categoryId = Integer.parseInt(categoryId);
            } catch (NumberFormatException e) {
                CLog.e(TAG, "NumberFormatException : categoryId %s", categoryId);
            }
        }

        // Runs in the background; its result is only stored and is read later by callWriteComment
        // and openMenu.
        Nc2Api.execute(Api.BoardPermission, new Nc2ApiCallback<Nc2Board.Permission>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Board.Permission> response) {
                if(response.isSuccess())
                    permission = response.result;
            }
        }, "service_alias", serviceAlias, "board_alias", boardAlias);



        // With no title in the URI, the board cache map, keyed by board alias, supplies the board
        // name; if the cache or the entry is missing, the title stays empty.
        if(TextUtils.isEmpty(title)) {
            Map<String, Nc2Board> boardMap = BCache.CacheType.BOARD.cache(Map.class);
            Nc2Board board = null;

            if(boardMap != null){
                board = boardMap.get(boardAlias);
            }

            if(board != null){
                title = board.boardName;
            }
        }

        // url() returns null when the host setting is empty, so the page is then loaded with a
        // null URL.
        this.loadUrl(url());
        return this;
    }

    /**
     * The URI's gameDataKey wins; an empty one falls back to RuntimeEnvironment.GAMEDATA_GAME_KEY.
     * The same key reads and fills the server-list cache in initArticle.
     */
    protected String gameDataKey(){
        return TextUtils.isEmpty(gameDataKey) ? RuntimeEnvironment.GAMEDATA_GAME_KEY:gameDataKey;
    }

    public boolean isNotice() {
        return isNotice;
    }


    public Nc2Board.Permission getPermission(){
        return permission;
    }
    public void setCallback(ArticleViewCallback callback){
        this.callback = callback;
    }
    public ArticleViewCallback getCallback(){
        return callback;
    }
    @Override
    public void callImageViewer(int index, List<String> list) {
        if(callback != null){
            callback.onCallImageViewer(index, list);
        }
    }

    /**
     * Sends a broadcast with a fixed action string through the hosting Activity; whatever listens
     * for it is outside this class.
     */
    public void callMinimize() {
        getActivity().sendBroadcast(new Intent("com.sybenex.sdk.community.board.event.EVENT_REQUEST_MINIMIZE"));
    }

    /**
     * Returns null with an error log if the host setting is empty. webVersion is derived only
     * once: the first run of digits with optional dot groups in the host. For example, a host
     * ending in "/web/2.3.1" with no earlier digits gives "2.3.1". The break always fires on the
     * first match, because the pattern needs at least one digit. If nothing matches, webVersion
     * stays empty and the search repeats on the next call.
     */
    private String url(){
        if(TextUtils.isEmpty(RuntimeEnvironment.WEB_CONTENTS_HOST)){
            CLog.e(TAG, "Missing WEB_CONTENTS_HOST");
            return null;
        }
        if(TextUtils.isEmpty(webVersion)){
            Pattern pattern = Pattern.compile("[0-9]+(\\.[0-9]+)*");
            Matcher matcher = pattern.matcher(RuntimeEnvironment.WEB_CONTENTS_HOST);
            while(matcher.find()){
                webVersion = matcher.group();
                if(!TextUtils.isEmpty(webVersion))
                    break;
            }
            CLog.force(TAG, String.format("Web Version: %s", webVersion));
        }

        // Result shape: host +
        // "/view.html?appId=A&region=R&isNotice=false&boardAlias=B&serviceAlias=S&locale=L".
        // region and serviceAlias are left out when empty.
        StringBuilder u = new StringBuilder(RuntimeEnvironment.WEB_CONTENTS_HOST+String.format(URL, CommunityBoard.getAppIdOrServiceAlias()));

        if(!TextUtils.isEmpty(RuntimeEnvironment.REGION))
            u.append("&region=").append(RuntimeEnvironment.REGION);

        u.append("&isNotice=").append(String.valueOf(isNotice));
        // Uses getValidBoardAlias, so before the article loads, a URI articleBoardAlias already
        // takes precedence for non-notice articles.
        u.append("&boardAlias=").append(getValidBoardAlias());

        if(!TextUtils.isEmpty(serviceAlias))
            u.append("&serviceAlias=").append(serviceAlias);


        u.append("&locale=").append(CommunityCore.getLocale());
        return u.toString();
    }
    @Override
    public void applyTheme() {
        callScript(String.format("BoardSDKArticle.colorCodes(\"%s\")", IUUtil.appendReverseSlash(IUTheme.getWebThemeJson(getActivity()))));
    }

    @Override
    public void callCopyUrl() {
        ClipboardManager clipboardManager = (ClipboardManager)getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("", article.getUrl());
        clipboardManager.setPrimaryClip(clipData);

        IUUtil.showToast(getActivity(),R.string.nc2_success_copy_url);
    }

    @Override
    public void callReport(final long commentId){
        if(callback != null) {
            if (commentId > 0) {
                Nc2Comment.get(serviceAlias, articleBoardAlias, commentId, new Nc2ApiCallback<Nc2Comment>() {
                    @Override
                    public void onResult(Nc2ApiResponse<Nc2Comment> response) {

                        if (response.isSuccess()) {
                            callback.onCallReportComment(response.result);
                        } else {
                            failDefault();
                        }
                    }
                });
            } else {
                callback.onCallReportArticle(article);
            }
        }
    }

    @Override
    public void callShare() {
        if(callback != null){
            callback.onCallShare(this.article.getUrl());
        }
    }

    @Override
    public void callWriteComment(Uri uri) {
        if(permission != null) {
            if(!permission.commentWritable){
                IUThemeDialog.alert(getActivity(), R.string.nc2_write_missing_permission);
                return;
            }
        }

        boolean isModify = false;
        long commentId = -1;
        if(uri != null) {
            String value = uri.getQueryParameter("commentId");
            try {
                commentId = Long.parseLong(value);
            } catch (Exception e){
                CLog.e(TAG, "Exception : commentId = %s", value);
            }
            if(!TextUtils.isEmpty(uri.getPath())){
                isModify = !uri.getPath().contains("/write");
            }
        }
        if(callback != null){
            if(!isModify){
                callback.onCallWriteComment(commentId);
            }else{
                callback.onCallModifyComment(commentId);
            }
        }
    }

    /**
     * Shared failure toast used by the API callbacks below.
     */
    public void failDefault(){
        IUUtil.showToast(getActivity(), R.string.nc2_fail);
    }

    /**
     * When the runtime identifies users by character and the writer has a character id, ownership
     * means the session's character id matches; without session game data it is false. Otherwise
     * the writer's login uid is compared with the session user id.
     */
    public boolean isMine(){
        if(this.article.writer.gameUser != null && !TextUtils.isEmpty(this.article.writer.gameUser.gameCharacterId) && RuntimeEnvironment.BASE_ON_CHARACTER_IDENTITY){
            if(!BSession.hasGameData()){
                return false;
            }else{
                return TextUtils.equals(this.article.writer.gameUser.gameCharacterId, BSession.get().getGameInfo().characterId);
            }
        }else {
            return TextUtils.equals(this.article.writer.loginUser.uid, BSession.get().getUserId());
        }
    }
    @Override
    public void loadArticle(boolean isReload){
        String boardAlias = (isNotice || TextUtils.isEmpty(articleBoardAlias)) ? this.boardAlias:articleBoardAlias;
        nowLoading = true;
        openOverlayProgress();

        if(isNotice){
            Nc2TopNotice.get(serviceAlias, boardAlias, articleId, topNoticeCategoryId, topNoticeCategoryName, true, new Nc2ApiCallback<Nc2TopNotice>() {
                @Override
                public void onResult(Nc2ApiResponse<Nc2TopNotice> response) {
                    if(!response.isSuccess() || response.result == null || response.result.article == null){
                        closeOverlayProgress();
                        IUUtil.showToast(getActivity(), R.string.nc2_unable_load_article);
                        callback.onCallClose();

                    }else{
                        // Marks the article as a top notice before it is serialized into viewData,
                        // so the page sees the flag.
                        response.result.article.isTopNotice = true;
                        ArticleCoreWebView.this.onResult(response, isReload);
                        nowLoading = false;

                    }
                }
            });

        }else{
            Nc2Article.get(serviceAlias, boardAlias, articleId, true, new Nc2ApiCallback<Nc2Article>() {
                @Override
                public void onResult(Nc2ApiResponse<Nc2Article> response) {
                    if(!response.isSuccess()){
                        closeOverlayProgress();
                        IUUtil.showToast(getActivity(), R.string.nc2_unable_load_article);
                        callback.onCallClose();

                        return;
                    }else{
                        ArticleCoreWebView.this.onResult(response, isReload);
                        nowLoading = false;
                    }
                }
            });

        }

    }

    @Override
    public void reloadComment(final int commentCount){
        Nc2Comment.getAll(serviceAlias, articleBoardAlias, articleId, 0, 20, new Nc2ApiCallback<Nc2Comment.CommentList>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Comment.CommentList> response) {
                callScript(String.format("BoardSDKComment.reload(%s , \"%s\")", String.valueOf(commentCount), IUUtil.appendReverseSlash(response.getResponseText())));

            }
        });
    }

    @Override
    public void loadComment(long lastCommentId){
        Nc2Comment.getAll(serviceAlias, articleBoardAlias, articleId, lastCommentId, 20, new Nc2ApiCallback<Nc2Comment.CommentList>() {
             @Override
             public void onResult(Nc2ApiResponse<Nc2Comment.CommentList> response) {
                 // The one-argument listData is used while webVersion is empty or starts with
                 // "1.". Otherwise focusedComment from the URI is passed as a second argument.
                 if (response.isSuccess()) {
                     // comment list

                     if (TextUtils.isEmpty(webVersion) || webVersion.startsWith("1.")) {
                         callScript(String.format("BoardSDKComment.listData(\"%s\")", IUUtil.appendReverseSlash(response.getResponseText())));
                     } else {
                         callScript(String.format("BoardSDKComment.listData(\"%s\", %s)", IUUtil.appendReverseSlash(response.getResponseText()), focusedComment));
                     }
                 } else {
                     // empty., failed
                     callScript("BoardSDKComment.listData(null)");
                 }
             }
         });

    }

    @Override
    public void initArticle() {
        if(BCommunityView.NO_SERVER) {
        }else if(!notUseGameData && TextUtils.isEmpty(Nc2CommonGameData.Server.getCache().get(gameDataKey()))){
            Nc2CommonGameData.Server.getAll(gameDataKey(), new Nc2ApiCallback<Nc2CommonGameData.Server[]>() {
                @Override
                public void onResult(Nc2ApiResponse<Nc2CommonGameData.Server[]> response) {
                    notUseGameData = !response.isSuccess();
                    if(!response.isSuccess() && response.apiError != null){
                        if(TextUtils.equals("timeout", response.apiError.text)) {
                            BCommunityView.NO_SERVER = true;
                        }
                    }
                    initArticle();
                }
            });
            return;
        }else if(notUseGameData || !BSession.hasGameData()){
        }else {
            try {
                // User id, account id and character name are URL-encoded. The server id is cast to
                // int and, like the other values, placed inside quotes. The cached server list
                // loses its newlines before it goes into the script string.
                callScript(String.format("BoardSDKArticle.initialInfo(\"%s\", \"%s\", \"%s\", \"%s\", \"%s\")",
                        URLEncoder.encode(BSession.get().getUserId()),
                        URLEncoder.encode(BSession.get().getGameInfo().getGameAccountId()),
                        URLEncoder.encode(BSession.get().getGameInfo().characterName),
                        (int) BSession.get().getGameInfo().serverId,
                        IUUtil.appendReverseSlash(Nc2CommonGameData.Server.getCache().get(gameDataKey())).replaceAll("\n", "")));
                return;
            }catch (Exception e){
                // Any exception while building the full call, such as missing session values,
                // falls back to the reduced call by marking game data unused and running again.
                notUseGameData = true;
                initArticle();
                return;
            }
        }

        // Reduced form: only the raw user id, with the server list as a quoted string, or the
        // literal null when NO_SERVER or notUseGameData is set.
        callScript(String.format("BoardSDKArticle.initialInfo(\"%s\", null, null, null, %s)",
                BSession.get().getUserId(),
                (BCommunityView.NO_SERVER || notUseGameData)? "null": String.format("\"%s\"", IUUtil.appendReverseSlash(Nc2CommonGameData.Server.getCache().get(gameDataKey())).replaceAll("\n", ""))
        ));
    }

    @Override
    public void doLikeComment(final long commentId){
        if(isBlockedClick) return;
        isBlockedClick = true;
        BPermissionCheckUtil.checkPermission(serviceAlias, getActivity(), BPermissionCheckUtil.ActionType.DO_LIKE, new BPermissionCheckUtil.CheckPermissionCallback() {
            @Override
            public void onResult(boolean granted, BPermissionCheckUtil.AuthType authType) {
                if(granted){
                    Nc2Comment.like(serviceAlias, getArticleBoardAlias(), commentId, new Nc2ApiCallback<Long>() {
                        @Override
                        public void onResult(Nc2ApiResponse<Long> response) {
                            isBlockedClick = false;
                            if(response.isSuccess()){
                                if(response.result > -1) {
                                    IUUtil.showToast(getActivity(), R.string.nc2_success_like);
                                    callScript(String.format("BoardSDKComment.likeResult(\"%s\")", commentId));
                                }else{
                                    IUUtil.showToast(getActivity(), R.string.nc2_already_like);
                                }
                            }else{
                                failDefault();
                            }
                        }
                    });
                }else {
                    isBlockedClick = false;
                }
            }
        });

    }

    @Override
    public void doUnLikeComment(final long commentId) {
        if(isBlockedClick) return;
        isBlockedClick = true;

        BPermissionCheckUtil.checkPermission(serviceAlias, getActivity(), BPermissionCheckUtil.ActionType.DO_LIKE, new BPermissionCheckUtil.CheckPermissionCallback() {
            @Override
            public void onResult(boolean granted, BPermissionCheckUtil.AuthType authType) {
                if(granted){
                    Nc2Comment.unlike(serviceAlias, commentId, new Nc2ApiCallback<Long>() {
                        @Override
                        public void onResult(Nc2ApiResponse<Long> response) {
                            isBlockedClick = false;
                            if(response.isSuccess()){
                                if(response.result > -1){
                                    IUUtil.showToast(getActivity(), R.string.nc2_cancel_like);
                                    callScript(String.format("BoardSDKComment.unLikeResult(\"%s\")", commentId));
                                }
                            }else{
                                failDefault();
                            }
                        }
                    });
                }else{
                    isBlockedClick = false;
                }
            }
        });
    }

    @Override
    public void doLike(){
        if(!isLikable) return;
        if(isBlockedClick) return;
        isBlockedClick = true;
        BPermissionCheckUtil.checkPermission(serviceAlias, getActivity(), BPermissionCheckUtil.ActionType.DO_LIKE, new BPermissionCheckUtil.CheckPermissionCallback() {
            @Override
            public void onResult(boolean granted, BPermissionCheckUtil.AuthType authType) {
                if(granted){
                    Nc2Article.like(serviceAlias, getValidBoardAlias(), article.articleId, new Nc2ApiCallback<Long>() {
                        @Override
                        public void onResult(Nc2ApiResponse<Long> response) {
                            isBlockedClick = false;
                            if(response.isSuccess()){
                                if(response.result > -1) {
                                    isLikable = false;
                                    IUUtil.showToast(getActivity(), R.string.nc2_success_like);
                                    callScript("BoardSDKArticle.likeResult()");
                                }else{
                                    IUUtil.showToast(getActivity(), R.string.nc2_already_like);
                                }
                            }else{
                                failDefault();
                            }
                        }
                    });
                }else{
                    isBlockedClick = false;
                }
            }
        }, null);

    }

    @Override
    public void doScrap(){
        if(!isScrapable) return;
        if(isBlockedClick) return;
        isBlockedClick = true;
        BPermissionCheckUtil.checkPermission(serviceAlias, getActivity(), BPermissionCheckUtil.ActionType.DO_SCRAP, new BPermissionCheckUtil.CheckPermissionCallback() {
            @Override
            public void onResult(boolean granted, BPermissionCheckUtil.AuthType authType) {
                if(granted){
                    Nc2User.scrap(serviceAlias, getArticleBoardAlias(), article.articleId, article.url, new Nc2ApiCallback<Long>() {
                        @Override
                        public void onResult(Nc2ApiResponse<Long> response) {
                            isBlockedClick = false;
                            if(response.isSuccess()){
                                if(response.result > -1){
                                    isScrapable = false;
                                    IUUtil.showToast(getActivity(), R.string.nc2_success_add_bookmark);
                                    callScript("BoardSDKArticle.scrapResult()");
                                }else {
                                    IUUtil.showToast(getActivity(), R.string.nc2_already_add_bookmark);
                                }
                            }else{
                                failDefault();
                            }
                        }
                    });
                }else{
                    isBlockedClick =false;
                }
            }
        },null);
    }

    @Override
    public void doUnlike(){
        if(isLikable) return;
        if(isBlockedClick) return;
        isBlockedClick = true;

        BPermissionCheckUtil.checkPermission(serviceAlias, getActivity(), BPermissionCheckUtil.ActionType.CANCEL_LIKE, new BPermissionCheckUtil.CheckPermissionCallback() {
            @Override
            public void onResult(boolean granted, BPermissionCheckUtil.AuthType authType) {
                if(granted){
                    Nc2Article.unlike(serviceAlias, article.articleId, new Nc2ApiCallback<Long>() {
                        @Override
                        public void onResult(Nc2ApiResponse<Long> response) {
                            isBlockedClick = false;
                            if(response.isSuccess()){
                                isLikable = true;
                                IUUtil.showToast(getActivity(), R.string.nc2_cancel_like);
                                callScript("BoardSDKArticle.unLikeResult()");
                            }else{
                                failDefault();
                            }
                        }
                    });
                }else {
                    isBlockedClick = false;
                }
            }
        }, null);

    }


    @Override
    public void doCancelScrap(){
        if(isScrapable) return;
        if(isBlockedClick) return;
        isBlockedClick = true;
        BPermissionCheckUtil.checkPermission(serviceAlias, getActivity(), BPermissionCheckUtil.ActionType.CANCEL_SCRAP, new BPermissionCheckUtil.CheckPermissionCallback() {
            @Override
            public void onResult(boolean granted, BPermissionCheckUtil.AuthType authType) {
                if(granted){
                    Nc2User.deleteScrapWithArticleId(serviceAlias, article.articleId, new Nc2ApiCallback<Long>() {
                        @Override
                        public void onResult(Nc2ApiResponse<Long> response) {
                            isBlockedClick = false;
                            if(response.isSuccess()){
                                isScrapable = true;
                                IUUtil.showToast(getActivity(), R.string.nc2_success_cancel_bookmark);
                                callScript("BoardSDKArticle.unScrapResult()");
                            }else{
                                failDefault();
                            }
                        }
                    });
                }else {
                    isBlockedClick = false;
                }
            }
        });
    }
    /**
     * Deletes only after the user confirms in the dialog; on success the page is told to remove
     * that comment id.
     */
    public void deleteComment(final long commentId){
        IUThemeDialog.alert(getActivity(), R.string.nc2_confirm_delete_article, R.string.nc2_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                openOverlayProgress();
                Nc2Comment.delete(serviceAlias, articleBoardAlias, commentId, new Nc2ApiCallback<Boolean>() {
                    @Override
                    public void onResult(Nc2ApiResponse<Boolean> response) {
                        closeOverlayProgress();
                        if(response.isSuccess()){
                            IUUtil.showToast(getActivity(), R.string.nc2_success_delete_comment);
                            callScript(String.format("BoardSDKComment.delete(%s)", String.valueOf(commentId)));
                        }else{
                            failDefault();
                        }
                    }
                });
            }
        },R.string.nc2_no, null);
    }

    /**
     * Forwards to the callback only; nothing on this view changes.
     */
    public void oopsThisArticleWasDeleted(){
        if(callback != null){
            callback.onDeletedArticle();
        }
    }
    /**
     * Passes the articleId from the URI, not the one stored on the loaded article.
     */
    public void callModifyArticle(){
        if(callback != null){
            callback.onCallModify(articleId);
        }
    }
    /**
     * Asks for confirmation, deletes with the board alias from getValidBoardAlias, and on success
     * goes through oopsThisArticleWasDeleted; a failure only shows a try-again toast.
     */
    public void callDelete(){
        IUThemeDialog.alert(getActivity(), R.string.nc2_confirm_delete_article, R.string.nc2_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openOverlayProgress();
                Nc2Article.delete(serviceAlias, getValidBoardAlias(), articleId, new Nc2ApiCallback<Boolean>() {
                    @Override
                    public void onResult(Nc2ApiResponse<Boolean> response) {
                        closeOverlayProgress();
                        if(response.isSuccess()){
                            oopsThisArticleWasDeleted();
                        }else{
                            IUUtil.showToast(getActivity(), R.string.nc2_try_again_plz);
                        }
                    }
                });
            }
        }, R.string.nc2_no, null);
    }

    /**
     * Notices always use the board from the URI path. Other articles use articleBoardAlias when it
     * is non-empty: for example, boardAlias "free" and articleBoardAlias "event" give "event".
     */
    public String getValidBoardAlias(){
        return  isNotice ? boardAlias: (TextUtils.isEmpty(articleBoardAlias)? boardAlias:articleBoardAlias);
    }

    public String getServiceAlias(){
        return serviceAlias;
    }
    @Override
    public String getArticleBoardAlias(){
        return articleBoardAlias;
    }

    @Override
    public void setGuild(int serverId, String guildId) {
        Nc2CommonGameData.Guild.getByGuildId(serverId, guildId, new Nc2ApiCallback<Nc2CommonGameData.Guild>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2CommonGameData.Guild> response) {
                if(response.isSuccess()){
                    String guildName = response.result.guildName;
                    callScript(String.format("BoardSDKArticle.articleGuild(\"%s\")", guildName == null ? null : IUUtil.appendReverseSlash(guildName)));
                }else{
                    callScript("BoardSDKArticle.articleGuild(null)");
                }
            }
        });
    }

    public Nc2Article getArticle() {
        return article;
    }

    @Override
    public void reload() {
        loadUrl(url());
    }

    public void closeProgress(){
        closeOverlayProgress();
    }
    public void openProgress(){
        openOverlayProgress();
    }

    @Override
    public void openMenu(){
        if(article==null){
            IUUtil.showToast(getContext(), R.string.nc2_wait_a_moment);
            return;
        }
        articleMenus = new ArrayList<>();
        boolean isWritable = false;

        if(permission != null){
            isWritable = permission.articleWritable;
        }
        Nc2Board board = null;
        // The board cache field is read raw and cast to the alias-keyed map; without a cache,
        // board stays null and the board-type branch is skipped.
        Object boardCache = BCache.CacheType.BOARD.cache;
        if(boardCache != null)
            board = ((Map<String, Nc2Board>)boardCache).get(getValidBoardAlias());

        if(isNotice){
            articleMenus.add(ArticleMenu.REFRESH);
        }else{
            if(article.writer.adminUser) {
                articleMenus.add(ArticleMenu.REFRESH);
                articleMenus.add(ArticleMenu.URL_COPY);
            }else if(board != null && (board.boardType == 10 || board.boardType == 11)){
                // these board types offer no URL copy
                if (isMine()) {
                    articleMenus.add(ArticleMenu.REFRESH);
                    if (isWritable) {
                        articleMenus.add(ArticleMenu.MODIFY);
                        articleMenus.add(ArticleMenu.DELETE);
                    }
                } else {
                    articleMenus.add(ArticleMenu.REPORT);
                    articleMenus.add(ArticleMenu.REFRESH);
                }
            }else{
                if (!isMine()) {
                    articleMenus.add(ArticleMenu.REPORT);
                    articleMenus.add(ArticleMenu.REFRESH);
                    articleMenus.add(ArticleMenu.URL_COPY);
                } else {
                    articleMenus.add(ArticleMenu.REFRESH);
                    articleMenus.add(ArticleMenu.URL_COPY);
                    if (isWritable) {
                        articleMenus.add(ArticleMenu.MODIFY);
                        articleMenus.add(ArticleMenu.DELETE);
                    }
                }
            }
        }
        // Labels are built in the same order as articleMenus, so the dialog's which index matches.
        int i = 0;
        CharSequence[] items = new CharSequence[articleMenus.size()];
        for(ArticleMenu m : articleMenus){
            items[i] = getActivity().getString(m.getLabel());
            i++;
        }
        IUThemeDialog.list(getActivity(),items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArticleMenu m = articleMenus.get(which);
                switch (m){
                    case REFRESH:
                        reload();
                        break;
                    case REPORT:
                        callReport(0);
                        break;
                    case URL_COPY:
                        callCopyUrl();
                        break;
                    case MODIFY:
                        callModifyArticle();
                        break;
                    case DELETE:
                        callDelete();
                        break;
                }
            }
        });
    }

    public void openProfile(final long commentId) {
        // Runs on the UI thread because the overlay and toasts touch views. A positive commentId
        // fetches that comment and opens its writer's profile, and a failed fetch or empty result
        // shows the failure toast. Otherwise it opens the article writer's profile, which needs a
        // finished first load.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(commentId > 0) {
                    openOverlayProgress();
                    Nc2Comment.get(serviceAlias, getValidBoardAlias(), commentId, new Nc2ApiCallback<Nc2Comment>() {
                        @Override
                        public void onResult(Nc2ApiResponse<Nc2Comment> response) {
                            closeOverlayProgress();

                            if (!response.isSuccess() || response.result == null) {
                                failDefault();
                                return;
                            }
                            if (callback != null) {
                                callback.onCallOpenProfile(response.result.writer.loginUser.uid, response.result.writer.loginUser.name, response.result.writer.gameUser);
                            }
                        }
                    });
                }else{
                    if (callback != null) {
                        callback.onCallOpenProfile(article.writer.loginUser.uid, article.writer.loginUser.name, article.writer.gameUser);
                    }
                }
            }
        });
    }
}
