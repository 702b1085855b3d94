/*
 * Represents one community-board article and the request helpers that fetch, search, write,
 * modify, vote on, report and delete articles. Each static request builds an NeWork for one Api
 * endpoint. It uses either Nc2NeApi.Builder or makeWork, with string-keyed parameters. It then
 * hands the work to the shared Ne instance. With a null callback the call blocks on postWork and
 * returns the wrapped Nc2ApiResponse. With a callback it queues the work with postWorkAsync,
 * returns null at once, and later passes the wrapped response to the callback. Write and modify
 * serialize the article through articleToJson, and get reads the cached board list to decide the
 * is_vote flag.
 */
package com.sybenex.sdk.community.board.api;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeWork;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public fields hold one article's data; the same object is also the input to write and modify,
 * where articleToWork and articleToJson read only a few of them.
 */
public class Nc2Article extends Nc2Api {

    // 게시물 ID
    public long articleId;

    // 게시판 별칭
    public String boardAlias;

    // 게시물 싫어요 수
    public int badCount;

    // 게시물 카테고리
    public Nc2Category category;

    //댓글 수
    public int commentCount;

    // 게시물 본문
    public String contents;

    // 게시물 깊이. 0부터 게시판 답글의 단계 다른 답글의 다단계 뎁스를 말함
    public int depth;

    // 게시물 좋아요 수
    public int goodCount;

    // 게시물 첨부파일 유무
    public boolean hasAttachment;

    // 첨부파일 중 썸네일 유무
    public boolean hasThumbnail;

    // 게시물에 투표가 있는지 여부
    public boolean hasPoll;

    public boolean hasVote;

    // 게시물 조회수
    public int hitCount;

    // 게시물 작성일
    public String postDate;

    // 이 게시물이 답글인지 여부
    public boolean reply;

    // 답글 수
    public int replyCount;

    // 신고 수
    public int reportCount;

    // 게시물이 보관된 수
    public int scrapCount;

    // 상태 코드
    public String statusCode;

    // 게시물 요약 (본문 중 일부를 말함)
    public String summary;

    // 썸네일 URL
    public String thumbnailUrl;

    // 게시물 제목
    public String title;

    // 게시물 업데이트 일
    public String updateDate;

    // 사용자 에이전트 정보
    public String userAgent;

    //유저플랫폼 정보
    public String userPlatform;

    // 게시물 공개 유무
    public boolean visible;

    // 게시물 작성자 정보
    public Writer writer;

    // 게시물이 소속된 게시판 정보
    public Nc2Board board;

    // (시스템 내부용) 게시물 URL (내부처리용)
    public String url_use_only_sdk;

    // 게시물 URL
    public String url;

    //게시물 작성 시 첨부한 첨부파일 토큰값
    public String _fileTokenId;

    // 보관함 ID
    public long _scrapId;

    public boolean isTopNotice; //공지사항 여부
    public int topNoticeCategoryId;

    public boolean isPopularity; //인기글 여부

    /**
     * When an article is written or modified, each non-null reserved map is converted by
     * mapToString and sent in the article JSON under its own key; a map that cannot be converted
     * is left out.
     */
    public Map reserved1;
    public Map reserved2;
    public Map reserved3;
    public Map reserved4;

    /**
     * Shown by toString through Arrays.toString; articleToJson does not send it.
     */
    public String[] metaTags;

    public String getUri() {
        return String.format("nc2://article/%s/%s", boardAlias, articleId);
    }

    public String getUrl() {
        return url;
    }

    public String getUrlUseOnlySdk() {
        return url_use_only_sdk;
    }

    /**
     * Holds the account, game character, IP and emoticon data of the user attached to a
     * VoteContents entry.
     */
    public static class User {
        public LoginUser loginUser;
        public GameUser gameUser;
        public String ip;
        public String emotionUrl;

        @Override
        public String toString() {
            return "User{" +
                    "loginUser='" + loginUser + '\'' +
                    ", userTags='" + gameUser + '\'' +
                    ", ip='" + ip + '\'' +
                    ", emotionUrl='" + emotionUrl +
                    '}';
        }
    }

    /**
     * Holds the two tag arrays of an article; toString prints each with Arrays.toString, so a null
     * array shows as null.
     */
    public static class Tags {
        public String[] userTags;
        public String[] plusTags;

        @Override
        public String toString() {
            return "Tags{" +
                    "userTags='" + Arrays.toString(userTags) + '\'' +
                    ", plusTags='" + Arrays.toString(plusTags) +
                    '}';
        }
    }

    /**
     * Holds the caller's vote on an article as part of ArticleExtra; voteDate is text here, while
     * Vote keeps it as a long.
     */
    public static class VoteContents {
        public String contentsType;
        public long contentsId;
        public User user;
        public String voteType;
        public int pointer;
        public String voteDate;

        @Override
        public String toString() {
            return "VoteContents{" +
                    "contentsType='" + contentsType + '\'' +
                    ", contentsId='" + contentsId + '\'' +
                    ", user='" + user + '\'' +
                    ", voteType='" + voteType + '\'' +
                    ", pointer='" + pointer + '\'' +
                    ", voteDate='" + voteDate +
                    '}';
        }
    }

    /**
     * Holds the per-viewer state of one article, such as whether it is scrapped, recommended up or
     * down, plus its vote and tags; getArticleExtra hands results of this type to its callback.
     */
    public static class ArticleExtra {
        public boolean scrapArticle;
        public VoteContents voteContents;
        public boolean recommendUpArticle;
        public boolean recommendDownArticle;
        public Tags tags;

        @Override
        public String toString() {
            return "ArticleExtra{" +
                    "scrapArticle" + scrapArticle + '\'' +
                    ", voteContents=" + voteContents + '\'' +
                    ", recommendUpArticle=" + recommendUpArticle + '\'' +
                    ", recommendDownArticle='" + recommendDownArticle + '\'' +
                    ", tags='" + (tags == null ? "null" : tags.toString()) +
                    '}';
        }
    }

    /**
     * Compares the session's user id with the writer's login uid. If the session id is null or
     * empty the result is false, and the writer is never read. For example, session id "u7" and
     * writer uid "u7" give true.
     */
    public boolean isMyArticle() {
        return TextUtils.isEmpty(BSession.get().getUserId()) ? false : BSession.get().getUserId().equals(writer.loginUser.uid);
    }

    /**
     * Wraps a list of UserArticleList entries, each pairing an article with the board it belongs
     * to.
     */
    public static class UserArticleLists extends Nc2Api {
        public UserArticleList[] userArticleList;

        @Override
        public String toString() {
            return "ArticleList{" +
                    "userArticleList=" + Arrays.toString(userArticleList) +
                    '}';
        }
    }

    public static class UserArticleList extends Nc2Api {
        public Nc2Article article;
        public Nc2Board board;

    }

    /**
     * Holds one page of articles; toString prints both arrays with Arrays.toString.
     */
    public static class ArticleList extends Nc2Api {
        public Nc2Article[] articleList;
        public Nc2Article[] userArticleList;

        @Override
        public boolean isSuccess() {
            return articleList == null ? false : true;
        }

        @Override
        public String toString() {
            return "ArticleList{" +
                    "articleList=" + Arrays.toString(articleList) +
                    ", userArticleList=" + Arrays.toString(userArticleList) +
                    '}';
        }
    }

    /**
     * Holds the account name, service code and uid of a logged-in user; isMyArticle compares uid
     * against the session user id.
     */
    public static class LoginUser {
        public String name;
        public int serviceCode;
        public String uid;

        @Override
        public String toString() {
            return "LoginUser{" +
                    "name='" + name + '\'' +
                    ", serviceCode=" + serviceCode + '\'' +
                    ", uid='" + uid + '\'' +
                    '}';
        }
    }

    /**
     * Holds a game character's identity; Writer.isGameAccount uses checkValidation to decide
     * whether this data is usable.
     */
    public static class GameUser {
        public String gameCharacterId;
        public String gameCharacterName;
        public int gameCode;
        public String gameGroupId;
        public int gameServerId;
        public String gameUserUid;

        /**
         * Needs a non-empty gameUserUid and at least one of character id or character name. For
         * example, uid "g1" with an empty id and name "Hero" gives true, while an empty uid gives
         * false whatever the other two hold.
         */
        public boolean checkValidation() {
            return !TextUtils.isEmpty(gameUserUid) && (!TextUtils.isEmpty(gameCharacterId) || !TextUtils.isEmpty(gameCharacterName));
        }

        @Override
        public String toString() {
            return "GameUser{" +
                    "gameCharacterId='" + gameCharacterId + '\'' +
                    ", gameCharacterName='" + gameCharacterName + '\'' +
                    ", gameCode=" + gameCode +
                    ", gameGroupId='" + gameGroupId + '\'' +
                    ", gameServerId=" + gameServerId + '\'' +
                    ", gameUserUid='" + gameUserUid +
                    '}';
        }
    }

    /**
     * Holds who wrote an article: admin flag, emoticon, IP and both the login and the optional
     * game identity.
     */
    public static class Writer {
        public boolean adminUser;
        public String emoticonUrl;
        public GameUser gameUser;
        public String ip;
        public LoginUser loginUser;

        /**
         * Prefers the game character name and falls back to the login name when gameUser is null
         * or its character name is null or empty; for example, character "Hero" wins over login
         * name "kim".
         */
        public String getDisplayName() {
            if (gameUser != null && !TextUtils.isEmpty(gameUser.gameCharacterName)) {
                return gameUser.gameCharacterName;
            } else {
                return loginUser.name;
            }
        }

        /**
         * A writer with no gameUser is never a game account; otherwise the result is
         * GameUser.checkValidation.
         */
        public boolean isGameAccount() {
            return gameUser == null ? false : gameUser.checkValidation();
        }

        @Override
        public String toString() {
            return "Writer{" +
                    "adminUser='" + adminUser + '\'' +
                    ", emoticonUrl='" + emoticonUrl + '\'' +
                    ", gameUser=" + gameUser + '\'' +
                    ", ip='" + ip + '\'' +
                    ", loginUser=" + loginUser +
                    '}';
        }
    }

    /**
     * Holds one vote record: the voted content's type and id, the voter, the vote type, the point,
     * and the vote time as a number.
     */
    public static class Vote extends Nc2Api {

        public String contentsType;
        public long contentsId;
        public Writer user;
        public String voteType;
        public int point;
        public long voteDate;

        @Override
        public String toString() {
            return "Vote{" +
                    "contentsType='" + contentsType + '\'' +
                    ", contentsId=" + contentsId +
                    ", user=" + user +
                    ", voteType='" + voteType + '\'' +
                    ", point=" + point +
                    ", voteDate=" + voteDate +
                    '}';
        }
    }

    /**
     * Asynchronous paging overload: sends no category name, no summary, no query and no search
     * type, and returns nothing useful because the callback receives the result.
     */
    public static void getAll(
            final String boardAlias
            , final int categoryId
            , final int moreSize
            , final long previousArticleId
            , final Nc2ApiCallback<Nc2Article[]> callback
    ) {
        getAll(boardAlias, categoryId, null, false, previousArticleId, moreSize, null, null, callback);
    }

    /**
     * Blocking search: passing a null callback makes the main getAll wait on postWork and return
     * the response.
     */
    public static Nc2ApiResponse<Nc2Article[]> search(
            final String boardAlias
            , final int categoryId
            , final int moreSize
            , final long previousArticleId
            , final String query
            , final String searchType
    ) {
        return getAll(boardAlias, categoryId, null, false, previousArticleId, moreSize, query, searchType, null);
    }

    /**
     * Same search as above, but queued asynchronously; the result reaches the callback and the
     * call itself returns null.
     */
    public static void search(
            final String boardAlias
            , final int categoryId
            , final int moreSize
            , final long previousArticleId
            , final String query
            , final String searchType
            , final Nc2ApiCallback<Nc2Article[]> callback
    ) {
        getAll(boardAlias, categoryId, null, false, previousArticleId, moreSize, query, searchType, callback);
    }

    /**
     * Blocking page fetch with no search terms and summary switched off.
     */
    public static Nc2ApiResponse<Nc2Article[]> getAll(
            final String boardAlias
            , final int categoryId
            , final int moreSize
            , final long previousArticleId
    ) {
        return getAll(boardAlias, categoryId, null, false, previousArticleId, moreSize, null, null, null);
    }

    public static Nc2ApiResponse<Nc2Article[]> getAll(
            final String boardAlias  //게시판의 별칭
            , final int categoryId  //카테고리 ID
            , final String categoryName //카테고리 이름
            , final boolean summary //summary 사용 여부
            , final long previousArticleId //iterator 형태의 fetch 방식을 위한 이전 페이지에서 최종으로 가져온 글 ID
            , final int moreSize  //더 가져올 게시물 수
            , final String query //검색어
            , final String searchType //검색 유형
            , final Nc2ApiCallback<Nc2Article[]> callback
    ) {
        // The builder collects the endpoint, parameters and optional callback before toWork turns
        // them into the work that Ne runs.
        final Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.ArticleAll);

        // The network callback is attached only for the async path; it converts the raw
        // NeNetworkResponse through Nc2ApiResponse.createFrom before calling the caller.
        if (callback != null) {
            builder.setCallBack(new NeNetworkCallBack() {
                @Override
                public void onResult(NeNetworkResponse result) {
                    if (callback != null) {
                        callback.onResult(Nc2ApiResponse.createFrom(result));
                    }
                }
            });
        }

        // The service alias always comes from CommunityBoard here; this method has no overload
        // that takes it as an argument.
        builder.addParams("service_alias", CommunityBoard.getAppIdOrServiceAlias());
        builder.addParams("board_alias", boardAlias);

        // Only a positive category id is sent; 0 or a negative value leaves the parameter out of
        // the request.
        if (categoryId > 0)
            builder.addParams("category_id", String.valueOf(categoryId));

        if (!TextUtils.isEmpty(categoryName))
            builder.addParams("catagory_name", categoryName);

        // Always sent, as the string "true" or "false".
        builder.addParams("summary", String.valueOf(summary));

        // A positive previousArticleId is sent as the paging cursor; 0 or less means no cursor
        // parameter.
        if (previousArticleId > 0)
            builder.addParams("previous_article_id", String.valueOf(previousArticleId));

        // Sent on every call, including 0 or a negative value, with no range check.
        builder.addParams("more_size", String.valueOf(moreSize));

        if (!TextUtils.isEmpty(query)) {
            // The query is percent-encoded by Uri.encode before it is added, so "a b" becomes
            // "a%20b"; searchType is added unchanged.
            builder.addParams("query", Uri.encode(query));
        }

        if (!TextUtils.isEmpty(searchType)) {
            builder.addParams("search_type", searchType);
        }

        Ne ne = Ne.Companion.get();
        NeWork work = builder.toWork();
        // A null callback selects the blocking path and returns the response; otherwise the work
        // is queued and null is returned, so async callers must not use the return value.
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    /**
     * Blocking overload of the cross-board fetch.
     */
    public static Nc2ApiResponse<Nc2Article[]> getAllBoard(
            final int moreSize  //더 가져올 게시물 수
            , final long previousArticleId //iterator 형태의 fetch 방식을 위한 이전 페이지에서 최종으로 가져온 글 ID
            , final boolean summary //summary 사용 여부
    ) {
        return getAllBoard(moreSize, previousArticleId, summary, null);
    }

    /**
     * Fetches articles for the service without any board alias, category or search filter, using
     * the same paging and sync or async rules as getAll.
     */
    public static Nc2ApiResponse<Nc2Article[]> getAllBoard(
            final int moreSize  //더 가져올 게시물 수
            , final long previousArticleId //iterator 형태의 fetch 방식을 위한 이전 페이지에서 최종으로 가져온 글 ID
            , final boolean summary //summary 사용 여부
            , final Nc2ApiCallback<Nc2Article[]> callback
    ) {
        final Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.ArticleAllBoard);

        if (callback != null) {
            builder.setCallBack(new NeNetworkCallBack() {
                @Override
                public void onResult(NeNetworkResponse result) {
                    if (callback != null) {
                        callback.onResult(Nc2ApiResponse.createFrom(result));
                    }
                }
            });
        }

        builder.addParams("service_alias", CommunityBoard.getAppIdOrServiceAlias());
        builder.addParams("more_size", String.valueOf(moreSize));
        builder.addParams("summary", String.valueOf(summary));

        // As in getAll, only a positive previousArticleId is sent as the cursor.
        if (previousArticleId > 0)
            builder.addParams("previous_article_id", String.valueOf(previousArticleId));

        Ne ne = Ne.Companion.get();
        NeWork work = builder.toWork();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    /**
     * Uses the CommunityBoard service alias; the four-argument overload sends whatever alias it is
     * given, with no empty-value fallback.
     */
    public static Nc2ApiResponse<Integer> getArticleExtra(final String boardAlias, final long articleId, final Nc2ApiCallback<ArticleExtra> callback) {
        return getArticleExtra(CommunityBoard.getAppIdOrServiceAlias(), boardAlias, articleId, callback);
    }

    /**
     * The parameters are service alias, board alias and article id; the article id is passed to
     * addParams as a long rather than as a string.
     */
    public static Nc2ApiResponse<Integer> getArticleExtra(final String serviceAlias, final String boardAlias, final long articleId, final Nc2ApiCallback<ArticleExtra> callback) {
        final Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.ArticleExtra);

        if (callback != null) {
            builder.setCallBack(new NeNetworkCallBack() {
                @Override
                public void onResult(NeNetworkResponse result) {
                    if (callback != null) {
                        callback.onResult(Nc2ApiResponse.createFrom(result));
                    }
                }
            });
        }

        builder.addParams("service_alias", serviceAlias);
        builder.addParams("board_alias", boardAlias);
        builder.addParams("article_id", articleId);

        Ne ne = Ne.Companion.get();
        final NeWork work = builder.toWork();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    /**
     * Blocking overload; a null callback makes the call below wait for and return the response.
     */
    public static Nc2ApiResponse<Nc2Article> getLatestArticle(String boardAlias) {
        return getLatestArticle(boardAlias, null);
    }

    public static Nc2ApiResponse<Nc2Article> getLatestArticle(String boardAlias, Nc2ApiCallback<Nc2Article> callback) {
        // The arguments after the callback are given to makeWork as key and value pairs.
        NeWork work = makeWork(Api.ArticleLatestArticle, callback,
                "board_alias", boardAlias,
                "service_alias", CommunityBoard.getAppIdOrServiceAlias());

        if (callback == null) {
            NeNetworkResponse nsresult = Ne.Companion.get().postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            Ne.Companion.get().postWorkAsync(work);
            return null;
        }
    }

    /**
     * 좋아요를 할 수 있는지를 체크한다.
     *
     * @param articleId 게시글 id
     * @return 가능 여부
     */
    public static Nc2ApiResponse<Boolean> isLikeEnable(long articleId) {
        return isLikeEnable(articleId, null);
    }

    public static Nc2ApiResponse<Boolean> isLikeEnable(long articleId, Nc2ApiCallback<Boolean> callback) {
        // A null service alias makes the main overload use CommunityBoard.getAppIdOrServiceAlias.
        return isLikeEnable(null, articleId, callback);
    }

    public static Nc2ApiResponse<Boolean> isLikeEnable(
            String serviceAlias,
            long articleId,
            Nc2ApiCallback<Boolean> callback) {
        // A null or empty serviceAlias is replaced by the CommunityBoard alias; only the article
        // id is sent with it, no board alias.
        NeWork work = makeWork(Api.ArticleIsLikeEnable, callback,
                "service_alias", TextUtils.isEmpty(serviceAlias)
                        ? CommunityBoard.getAppIdOrServiceAlias()
                        : serviceAlias,
                "article_id", articleId
        );

        Ne ne = Ne.Companion.get();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    /**
     * 게시물에 좋아요를 추가한다.
     *
     * @param boardAlias 게시판 별칭
     * @param articleId 게시글 id
     */
    public static Nc2ApiResponse<Long> like(String boardAlias, long articleId) {
        return like(boardAlias, articleId, null);
    }

    public static Nc2ApiResponse<Long> like(String boardAlias, long articleId, Nc2ApiCallback<Long> callback) {
        return like(null, boardAlias, articleId, callback);
    }

    /**
     * Sends the service alias, the board alias and the article id; a null or empty serviceAlias
     * falls back to the CommunityBoard alias.
     */
    public static Nc2ApiResponse<Long> like(String serviceAlias, String boardAlias, long articleId, Nc2ApiCallback<Long> callback) {
        NeWork work = makeWork(Api.ArticleLike, callback,
                "service_alias", TextUtils.isEmpty(serviceAlias)
                        ? CommunityBoard.getAppIdOrServiceAlias()
                        : serviceAlias,
                "board_alias", boardAlias,
                "article_id", articleId
        );

        Ne ne = Ne.Companion.get();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    /**
     * Blocking overload with the default service alias.
     */
    public static Nc2ApiResponse<Long> unlike(long articleId) {
        return unlike(articleId, null);
    }

    public static Nc2ApiResponse<Long> unlike(long articleId, Nc2ApiCallback<Long> callback) {
        return unlike(null, articleId, callback);
    }

    /**
     * Unlike like, no board alias is sent; only the service alias (defaulting when empty) and the
     * article id.
     */
    public static Nc2ApiResponse<Long> unlike(String serviceAlias, long articleId, Nc2ApiCallback<Long> callback) {
        NeWork work = makeWork(Api.ArticleUnLike, callback,
                "service_alias", TextUtils.isEmpty(serviceAlias)
                        ? CommunityBoard.getAppIdOrServiceAlias()
                        : serviceAlias,
                "article_id", articleId
        );

        Ne ne = Ne.Companion.get();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    /**
     * isCancel chooses between the cancel endpoint and the vote endpoint; all other parameters are
     * the same for both. The service alias is sent exactly as given, so callers that want the
     * default must pass it, as the wrappers below do. The action string is sent unchanged.
     */
    public static Nc2ApiResponse<Integer> voteUpDown(boolean isCancel, final String serviceAlias, final String boardAlias, final long articleId, final String action, final Nc2ApiCallback<Integer> callback) {
        Nc2NeApi.Builder builder;

        if (isCancel) {
            builder = new Nc2NeApi.Builder(Api.ArticleVoteCancelUpDown);
        } else {
            builder = new Nc2NeApi.Builder(Api.ArticleVoteUpDown);
        }

        if (callback != null) {
            builder.setCallBack(new NeNetworkCallBack() {
                @Override
                public void onResult(NeNetworkResponse result) {
                    if (callback != null) {
                        callback.onResult(Nc2ApiResponse.createFrom(result));
                    }
                }
            });
        }

        builder.addParams("service_alias", serviceAlias);
        builder.addParams("board_alias", boardAlias);

        builder.addParams("article_id", articleId);

        builder.addParams("action", action);

        Ne ne = Ne.Companion.get();
        final NeWork work = builder.toWork();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    //게시물의 추천 또는 비추천을 취소한다.
    public static Nc2ApiResponse<Integer> articleVoteCancelUpDown(final String boardAlias, final long articleId, final String action, final Nc2ApiCallback<Integer> callback) {
        // Fills in the CommunityBoard service alias, then cancels through voteUpDown with isCancel
        // true.
        return articleVoteCancelUpDown(CommunityBoard.getAppIdOrServiceAlias(), boardAlias, articleId, action, callback);
    }

    /**
     * Cancels a vote with an explicit service alias; this sets isCancel to true.
     */
    public static Nc2ApiResponse<Integer> articleVoteCancelUpDown(final String serviceAlias, final String boardAlias, final long articleId, final String action, final Nc2ApiCallback<Integer> callback) {
        return voteUpDown(true, serviceAlias, boardAlias, articleId, action, callback);
    }

    //게시물을 추천하거나 비추천한다.
    public static Nc2ApiResponse<Integer> articleVoteUpDown(final String boardAlias, final long articleId, final String action, final Nc2ApiCallback<Integer> callback) {
        // Fills in the CommunityBoard service alias, then votes through voteUpDown with isCancel
        // false.
        return articleVoteUpDown(CommunityBoard.getAppIdOrServiceAlias(), boardAlias, articleId, action, callback);
    }

    /**
     * Votes with an explicit service alias; this sets isCancel to false.
     */
    public static Nc2ApiResponse<Integer> articleVoteUpDown(final String serviceAlias, final String boardAlias, final long articleId, final String action, final Nc2ApiCallback<Integer> callback) {
        return voteUpDown(false, serviceAlias, boardAlias, articleId, action, callback);
    }

    /**
     * Blocking fetch that asks the server to increase the view count.
     */
    public static Nc2ApiResponse<Nc2Article> get(String boardAlias, int articleId) {
        return get(boardAlias, articleId, true, null);
    }

    /**
     * Blocking fetch where the caller decides whether the view count is increased.
     */
    public static Nc2ApiResponse<Nc2Article> get(String boardAlias, int articleId, boolean increaseCount) {
        return get(boardAlias, articleId, increaseCount, null);
    }

    /**
     * Async fetch that increases the view count.
     */
    public static Nc2ApiResponse<Nc2Article> get(String boardAlias, long articleId, Nc2ApiCallback<Nc2Article> callback) {
        return get(boardAlias, articleId, true, callback);
    }

    /**
     * Passes a null service alias, which the main overload replaces with the CommunityBoard alias.
     */
    public static Nc2ApiResponse<Nc2Article> get(String boardAlias, long articleId, boolean increaseCount, Nc2ApiCallback<Nc2Article> callback) {
        return get(null, boardAlias, articleId, increaseCount, callback);
    }

    public static Nc2ApiResponse<Nc2Article> get(String serviceAlias, String boardAlias, long articleId, boolean increaseCount, Nc2ApiCallback<Nc2Article> callback) {
        // Stays true unless a cached board with the same alias has non-null boardProperties.
        boolean isVote = true;

        // Only the first cached board whose aliasName equals boardAlias is used. For example, a
        // cached board "free" whose properties have isVote false makes this request send
        // is_vote=false. With no cache, no match or null properties, true is sent.
        if (Nc2Board.hasCache()) {
            for (Nc2Board board : Nc2Board.getCache()) {
                if (TextUtils.equals(board.aliasName, boardAlias)) {
                    if (board.boardProperties != null) {
                        isVote = board.boardProperties.isVote;
                    }
                    break;
                }
            }
        }

        // Here the article id and both flags are sent as strings, and the service alias falls back
        // to the CommunityBoard one when null or empty.
        NeWork work = makeWork(Api.Article, callback,
                "service_alias", TextUtils.isEmpty(serviceAlias)
                        ? CommunityBoard.getAppIdOrServiceAlias()
                        : serviceAlias,
                "board_alias", boardAlias,
                "article_id", String.valueOf(articleId),
                "increase_count", String.valueOf(increaseCount),
                "is_vote", String.valueOf(isVote)
        );

        Ne ne = Ne.Companion.get();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    /**
     * Blocking write; a positive parentArticleId is sent as parent_article_id and a positive
     * categoryId as category_id.
     */
    public static Nc2ApiResponse<Long> write(String boardAlias, Nc2Article article, int categoryId, long parentArticleId) {
        return write(boardAlias, article, categoryId, parentArticleId, null);
    }

    public static Nc2ApiResponse<Long> write(String boardAlias, Nc2Article article, int categoryId, long parentArticleId, Nc2ApiCallback<Long> callback) {
        return write(null, boardAlias, article, categoryId, parentArticleId, callback);
    }

    /**
     * Builds the work with articleToWork on the write endpoint, after replacing a null or empty
     * service alias with the CommunityBoard one.
     */
    public static Nc2ApiResponse<Long> write(String serviceAlias, String boardAlias, Nc2Article article
            , int categoryId, long parentArticleId
            , Nc2ApiCallback<Long> callback
    ) {
        NeWork work = articleToWork(Api.ArticleWrite,
                TextUtils.isEmpty(serviceAlias)
                        ? CommunityBoard.getAppIdOrServiceAlias()
                        : serviceAlias,
                boardAlias, article, categoryId, parentArticleId, callback
        );

        Ne ne = Ne.Companion.get();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    /**
     * Blocking modify with the default service alias.
     */
    public static Nc2ApiResponse<Long> modify(String boardAlias, Nc2Article article, int categoryId, long parentArticleId) {
        return modify(boardAlias, article, categoryId, parentArticleId, null);
    }

    public static Nc2ApiResponse<Long> modify(String boardAlias, Nc2Article article, int categoryId, long parentArticleId, Nc2ApiCallback<Long> callback) {
        return modify(null, boardAlias, article, categoryId, parentArticleId, callback);
    }

    /**
     * Uses the same articleToWork body as write on the modify endpoint; article.articleId is sent
     * as article_id only when it is positive.
     */
    public static Nc2ApiResponse<Long> modify(String serviceAlias, String boardAlias, Nc2Article article
            , int categoryId, long parentArticleId
            , Nc2ApiCallback<Long> callback
    ) {
        NeWork work = articleToWork(Api.ArticleModify,
                TextUtils.isEmpty(serviceAlias)
                        ? CommunityBoard.getAppIdOrServiceAlias()
                        : serviceAlias,
                boardAlias, article, categoryId, parentArticleId, callback
        );

        Ne ne = Ne.Companion.get();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    // 게시글 신고
    public static Nc2ApiResponse<Integer> report(long articleId, String reason) {
        return report(articleId, reason, null);
    }

    public static Nc2ApiResponse<Integer> report(long articleId, String reason, Nc2ApiCallback<Integer> callback) {
        return report(null, articleId, reason, callback);
    }

    /**
     * Sends the service alias (defaulting when empty), the article id and the reason text; no
     * board alias is included.
     */
    public static Nc2ApiResponse<Integer> report(String serviceAlias,
                                                 long articleId,
                                                 String reason,
                                                 Nc2ApiCallback<Integer> callback) {
        NeWork work = makeWork(Api.ArticleReport, callback,
                "service_alias", TextUtils.isEmpty(serviceAlias)
                        ? CommunityBoard.getAppIdOrServiceAlias()
                        : serviceAlias,
                "article_id", articleId,
                "reason", reason
        );

        Ne ne = Ne.Companion.get();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }

    /**
     * Blocking delete with the default service alias.
     */
    public static Nc2ApiResponse<Boolean> delete(String boardAlias, long articleId) {
        return delete(boardAlias, articleId, null);
    }

    public static Nc2ApiResponse<Boolean> delete(String boardAlias, long articleId, Nc2ApiCallback<Boolean> callback) {
        return delete(null, boardAlias, articleId, callback);
    }

    /**
     * Sends the service alias (defaulting when empty), the board alias and the article id as a
     * string.
     */
    public static Nc2ApiResponse<Boolean> delete(String serviceAlias,
                                                 String boardAlias,
                                                 long articleId, Nc2ApiCallback<Boolean> callback) {
        NeWork work = makeWork(Api.ArticleDelete, callback,
                "service_alias", TextUtils.isEmpty(serviceAlias)
                        ? CommunityBoard.getAppIdOrServiceAlias()
                        : serviceAlias,
                "board_alias", boardAlias,
                "article_id", String.valueOf(articleId)
        );

        Ne ne = Ne.Companion.get();
        if (callback == null) {
            NeNetworkResponse nsresult = ne.postWork(work);
            return Nc2ApiResponse.createFrom(nsresult);
        } else {
            ne.postWorkAsync(work);
            return null;
        }
    }


    /**
     * Shared body for write and modify. The article is serialized to JSON, and the id, category
     * and parent are added only when positive. File details are grouped under a nested file
     * object.
     */
    private static NeWork articleToWork(Api api, String serviceAlias, String boardAlias, Nc2Article article, int categoryId, long parentArticleId, final Nc2ApiCallback<Long> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(api);

        // The callback wrapper is set even when callback is null, and then does nothing; the
        // blocking path gets its result from postWork instead.
        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse neNetworkResponse) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                }
            }
        });

        builder.addParams("service_alias", serviceAlias);
        builder.addParams("board_alias", boardAlias);
        // The article JSON holds only title, contents, summary, user agent and any reserved maps;
        // the other fields of the object are not sent.
        builder.addParams("article", articleToJson(article));

        if (article.articleId > 0)
            builder.addParams("article_id", article.articleId);

        if (categoryId > 0)
            builder.addParams("category_id", categoryId);

        if (parentArticleId > 0)
            builder.addParams("parent_article_id", parentArticleId);

        // Collects the upload token and thumbnail URL, each only if non-empty. For example, token
        // "t1" with no thumbnail gives {"token_id":"t1"}.
        JSONObject file = new JSONObject();
        if (!TextUtils.isEmpty(article._fileTokenId)) {
            try {
                file.put("token_id", article._fileTokenId);
            } catch (JSONException e) {
                // ignore
            }
        }

        if (!TextUtils.isEmpty(article.thumbnailUrl)) {
            try {
                file.put("thumbnail", article.thumbnailUrl);
            } catch (JSONException e) {
                // ignore
            }
        }

        // The file parameter is added only if at least one of the two entries was put, so an
        // article with no token and no thumbnail sends no file key.
        if (file.length() > 0)
            builder.addParams("file", file);

        return builder.toWork();
    }

    /**
     * Builds the article body. With org.json, putting a null value removes the key, so a null
     * title, contents, summary or user agent is simply missing. A JSONException stops the
     * remaining puts, and the object built so far is returned.
     */
    private static JSONObject articleToJson(Nc2Article article) {
        JSONObject object = new JSONObject();

        try {
            object.put("title", article.title);
            object.put("contents", article.contents);
            object.put("summary", article.summary);
            object.put("user_agent", article.userAgent);

            // Each reserved map that is non-null and converts to a non-null JSONObject is nested
            // under its own key; the four blocks differ only in the field and key.
            if (article.reserved1 != null) {
                JSONObject jsonObject = mapToString(article.reserved1);
                if (jsonObject != null) {
                    object.put("reserved1", jsonObject);
                }
            }

            if (article.reserved2 != null) {
                JSONObject jsonObject = mapToString(article.reserved2);
                if (jsonObject != null) {
                    object.put("reserved2", jsonObject);
                }
            }

            if (article.reserved3 != null) {
                JSONObject jsonObject = mapToString(article.reserved3);
                if (jsonObject != null) {
                    object.put("reserved3", jsonObject);
                }
            }

            if (article.reserved4 != null) {
                JSONObject jsonObject = mapToString(article.reserved4);
                if (jsonObject != null) {
                    object.put("reserved4", jsonObject);
                }
            }

        } catch (JSONException ignore) {
        }
        return object;
    }

    /**
     * Lists every field for logging, printing metaTags through Arrays.toString and nested objects
     * through their own toString.
     */
    @Override
    public String toString() {
        return "Nc2Article{" +
                "articleId=" + articleId +
                ", boardAlias='" + boardAlias + '\'' +
                ", badCount=" + badCount +
                ", category=" + category +
                ", commentCount=" + commentCount +
                ", contents='" + contents + '\'' +
                ", depth=" + depth +
                ", goodCount=" + goodCount +
                ", hasAttachment=" + hasAttachment +
                ", hasThumbnail=" + hasThumbnail +
                ", hasPoll=" + hasPoll +
                ", hasVote=" + hasVote +
                ", hitCount=" + hitCount +
                ", postDate='" + postDate + '\'' +
                ", reply=" + reply +
                ", replyCount=" + replyCount +
                ", reportCount=" + reportCount +
                ", scrapCount=" + scrapCount +
                ", statusCode='" + statusCode + '\'' +
                ", summary='" + summary + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", title='" + title + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", userAgent='" + userAgent + '\'' +
                ", userPlatform='" + userPlatform + '\'' +
                ", visible=" + visible +
                "\', writer=" + writer +
                "\', board=" + board +
                "\', url='" + url +
                "\', _fileTokenId='" + _fileTokenId +
                "\', _scrapId=" + _scrapId +
                "\', isTopNotice=" + isTopNotice +
                "\', isPopularity=" + isPopularity +
                "\', metaTags=" + Arrays.toString(metaTags) +
                '}';
    }

    //Map을 JSONObject로 변환한다.
    private static JSONObject mapToString(Map map) {
        // Turns the map into JSON text with the shared Gson from Nc2Parser and parses that text
        // into a JSONObject. For example, a map with key "k" and value 1 becomes {"k":1}. A null
        // map, or any exception during conversion, returns null, and callers then leave the key
        // out.
        try {
            if (map != null) {
                return new JSONObject(Nc2Parser.gson().toJson(map));
            }
        } catch (Exception e) {
        }

        return null;
    }

}
