/*
 * Board metadata model plus the static calls that load it. getAll fetches every board for a
 * service and, from the network callback, fills a static cache keyed by alias name and picks out
 * the guild boards. get, getCache and the guild getters read that cache and start an asynchronous
 * fetch when it lacks what they need, so they can return null or empty before it completes.
 * Permission wraps the permission endpoints, and WritableBoard combines the permission list with
 * category lookups to list boards the user can post to.
 */
package com.sybenex.sdk.community.board.api;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApiWork;
import com.sybenex.sdk.community.board.api.ne.Nc2NeRequest;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeWork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 게시판 기본 정보   <p>
 * <p>
 * <p>
 * 1. <i>get</i>을 이용하여 Nc2Board를 요청합니다. <p>
 * 2. Nc2Board.WritableBoard.getAll을 이용하여 작성 가능한 Nc2Board를 요청합니다. <p>
 * <p>
 * <i>Nc2Board[] boards = Nc2Board.getAll().result;</i>
 */
public class Nc2Board extends Nc2Api {
    /**
     * 보드 id
     */
    public int boardId;

    /**
     * {@link com.sybenex.sdk.community.board.enumeration.BoardType 보드 타입})
     */
    public int boardType;

    /**
     * 보드 이름
     */
    public String boardName;
    /**
     * 보드 별칭
     */
    public String aliasName;

    /**
     * 게시판의 통계,log를 위한 설정
     */
    public String dataSourceName;

    public int rootCategoryId;

    public Nc2Category rootCategory;

    /**
     * 게시글 및 댓글 Active 여부
     */
    public boolean boardActivated;
    /**
     * 대댓글 Active 여부
     */
    public boolean replyActivated;
    /**
     * 댓글 Active 여부
     */
    public boolean commentActivated;
    /**
     * 게시글 Active 여부
     */
    public boolean articleActivated;
    /**
     * 게시글 및 댓글 좋아요 Active 여부
     */
    public boolean goodBadActivated;
    /**
     * 게시글 및 댓글 신고 Active 여부
     */
    public boolean reportActivated;
    /**
     * RSS Active 여부
     */
    public boolean rssActivated;
    /**
     * RSS 최대 출력 글 수
     */
    public int rssFeedSize;
    /**
     * URL 전체 경로
     */
    public String urlPath;

    /**
     * {@link com.sybenex.sdk.community.board.enumeration.BoardStatus 보드 상태})
     */
    public String statusCode;

    /**
     * 권한 {@link com.sybenex.sdk.community.board.enumeration.Permission})
     */
    public String[] grantedAuthorities;

    public BoardProperties boardProperties;

    /**
     * Cache keyed by aliasName and filled by keepCache; it can be swapped or nulled through
     * setCache, which is why readers check for null.
     */
    static Map<String, Nc2Board> boardCache = new HashMap<>();
    /**
     * Set from the most recent successful getAll whose results contain a board of the matching
     * type; otherwise left unchanged.
     */
    public static Nc2Board guildBoard;
    public static Nc2Board guildNoticeBoard;

    public static class Permission {
        /**
         * 권한 {@link com.sybenex.sdk.community.board.enumeration.Permission})
         */
        public String[] grantedAuthorities;

        // ARTICLE or COMMENT
        public boolean commentWritable;
        public boolean articleWritable;

        public Nc2Board[] boards;

        /**
         * No callback, so the request runs through Nc2Api.execute with false.
         */
        static public Nc2ApiResponse<Permission> get(final String boardAlias) {
            return get(boardAlias, null);
        }

        static public Nc2ApiResponse<Permission> get(final String boardAlias, Nc2ApiCallback<Permission> callback) {
            // Both overloads pass whether a callback was supplied as the second argument to
            // Nc2Api.execute.
            NeWork work = makeWork(Api.BoardPermission, callback,
                    "service_alias", CommunityBoard.getAppIdOrServiceAlias(),
                    "board_alias", boardAlias);

            return Nc2Api.execute(work, callback != null);
        }

        static public Nc2ApiResponse<Permission> get(String serviceAlias, final String boardAlias, Nc2ApiCallback<Permission> callback) {

            // A null or empty service alias falls back to the SDK's app id or service alias.
            NeWork work = makeWork(Api.BoardPermission, callback,
                    "service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias,
                    "board_alias", boardAlias);

            return Nc2Api.execute(work, callback != null);
        }

        @Override
        public String toString() {
            return "Permission{" +
                    "grantedAuthorities=" + Arrays.toString(grantedAuthorities) +
                    ", commentWritable=" + commentWritable +
                    ", articleWritable=" + articleWritable +
                    ", boards=" + Arrays.toString(boards) +
                    '}';
        }

        static public Nc2ApiResponse<Nc2Board[]> getAll() {
            return getAll(null);
        }

        /**
         * Returns boards with their permissions filled in; WritableBoard.getAllSync reads
         * grantedAuthorities from this result.
         */
        static public Nc2ApiResponse<Nc2Board[]> getAll(Nc2ApiCallback<Nc2Board[]> callback) {
            NeWork work = makeWork(Api.BoardPermissionAll, callback,
                    "service_alias", CommunityBoard.getAppIdOrServiceAlias());

            return Nc2Api.execute(work, callback != null);
        }
    }

    /**
     * Gets board info {@link Nc2Board} <br>
     * <br>
     * If there is no cached board info, gets all boards info then cached.
     */
    static public Nc2Board get(String boardAlias) {

        // A cache replaced by null through setCache makes every lookup return null without
        // fetching.
        if (boardCache == null) {
            return null;
        }

        Nc2Board nc2Board = boardCache.get(boardAlias);

        if (nc2Board != null) {
            return nc2Board;
        }

        // On a miss, the full board list is requested asynchronously and the empty callback
        // ignores it; the cache is filled by keepCache inside getAll, so a later call can hit.
        Nc2Board.getAll(new Nc2ApiCallback<Nc2Board[]>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Board[]> response) {


            }
        });

        return null;
    }

    static public Nc2ApiResponse<Nc2Board[]> getAll() {
        return getAll(null);
    }

    static public Nc2ApiResponse<Nc2Board[]> getAll(Nc2ApiCallback<Nc2Board[]> callback) {
        return getAll(null, callback);
    }

    static public Nc2ApiResponse<Nc2Board[]> getAll(final String serviceAlias, Nc2ApiCallback<Nc2Board[]> callback) {

        // Both the synchronous and asynchronous paths use this work item; its callback fills the
        // cache before handing the converted response to the caller.
        NeWork work = new Nc2NeApi.Builder(Api.BoardAll)
                .addParams("service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias)
                .setCallBack(new NeNetworkCallBack<Nc2Board[]>() {
                    @Override
                    public void onResult(NeNetworkResponse<Nc2Board[]> response) {
                        keepCache(response);

                        if (callback != null) {
                            callback.onResult(Nc2ApiResponse.createFrom(response));
                        }
                    }
                })
                .toWork();

        // With no callback, the call blocks and returns the converted response; with a callback,
        // it returns null immediately and the result arrives in the callback.
        if (null == callback) {
            NeNetworkResponse<Nc2Board[]> neNetworkResponse = Ne.Companion.get().postWork(work);
            return Nc2ApiResponse.createFrom(neNetworkResponse);

        } else {
            Ne.Companion.get().postWorkAsync(work);
        }

        return null;
    }

    static public Nc2ApiResponse<Nc2Category[]> getSearchCategories() {
        return getSearchCategories(null);
    }

    /**
     * Same pattern as getAll: blocking and returning a value without a callback, or asynchronous
     * and returning null with one.
     */
    static public Nc2ApiResponse<Nc2Category[]> getSearchCategories(Nc2ApiCallback<Nc2Category[]> callback) {
        NeWork work = makeWork(Api.BoardSearchCategories, callback,
                "service_alias", CommunityBoard.getAppIdOrServiceAlias());

        if (null == callback) {
            NeNetworkResponse<Nc2Category[]> neNetworkResponse = Ne.Companion.get().postWork(work);
            return Nc2ApiResponse.createFrom(neNetworkResponse);

        } else {
            Ne.Companion.get().postWorkAsync(work);
        }

        return null;
    }

    /**
     * Failed responses leave the cache and guild fields untouched. Boards that share an alias
     * overwrite each other, so the last one wins.
     */
    private static void keepCache(NeNetworkResponse<Nc2Board[]> response) {
        if (!response.isSuccess()) {
            return;
        }

        for (Nc2Board nc2Board : response.getResult()) {
            boardCache.put(nc2Board.aliasName, nc2Board);

            // 10: guild board, 11: guild notice board
            if (nc2Board.boardType == 10) {
                guildBoard = nc2Board;
            } else if (nc2Board.boardType == 11) {
                guildNoticeBoard = nc2Board;
            }
        }
    }

    /**
     * Example: an activated board with authorities {"COMMENT_WRITE", "ARTICLE_WRITE"} returns
     * true; the same board with boardActivated false, or with null authorities, returns false. The
     * check is a substring match.
     */
    public boolean isWriteEnable() {
        if (boardActivated) {
            if (grantedAuthorities != null) {
                for (int i = 0; i < grantedAuthorities.length; i++) {
                    if (grantedAuthorities[i].contains("ARTICLE_WRITE")) return true;
                }
            }
        }

        return false;
    }

    /**
     * False both for a null cache and for an empty one.
     */
    static public boolean hasCache() {
        if (boardCache == null) {
            return false;
        }

        return boardCache.isEmpty() ? false : true;
    }

    static public List<Nc2Board> getCache() {

        if (boardCache == null) {
            return new ArrayList<>();
        }

        // An empty cache starts a background fetch, but the copy returned here is taken right away
        // and is usually still empty.
        if (boardCache.size() == 0) {
            get("");
        }

        return new ArrayList<>(boardCache.values());
    }

    /**
     * Replaces the cache map itself, so later keepCache calls write into the caller's map.
     */
    static public void setCache(Map<String, Nc2Board> cache) {
        boardCache = cache;
    }

    static public Nc2Board getGuildBoard() {
        // get("") misses unless some board has an empty alias, so it starts an asynchronous fetch;
        // this call can still return null, and a later call sees the board once keepCache has run.
        if (guildBoard == null) {
            get("");
        }
        return guildBoard;
    }

    static public Nc2Board getGuildNoticeBoard() {
        if (guildNoticeBoard == null) {
            get("");
        }
        return guildNoticeBoard;
    }

    /**
     * Builds a request to the API gateway base URL with path segments community, v1.0 and
     * requestName, followed by the given extra paths; the result is parsed as genericClass.
     */
    public static <T> Nc2NeApiWork<T> request(
            Class genericClass, NeNetworkCallBack<T> callBack, String requestName, String... paths
    ) {
        return new Nc2NeApiWork<T>(
                new Nc2NeRequest.JBuilder(genericClass)
                        .baseUrl(RuntimeEnvironment.APIGATE_URL)
                        .paths("community", "v1.0", requestName)
                        .addPath(paths)
                        .callBack(callBack)
                        .build());
    }

    /**
     * 보드 정보
     */
    public class BoardProperties {
        /**
         * 목록 별도로 보여주는 원글 목록 여부
         */
        public boolean articleListActivated;
        public boolean allBoardExposure;
        /**
         * Social 연동 Provider (ex. FB) / null
         */
        public String socialProvider;
        /**
         * 글 작성 권한 제한 정보 (일반/ 길드/ 관리자) {@link com.sybenex.sdk.community.board.enumeration.GroupRank})
         */
        public String articleWritableGroupRank;
        /**
         * 댓글 작성 권한 제한 정보 (일반/ 길드/ 관리자) {@link com.sybenex.sdk.community.board.enumeration.GroupRank})
         */
        public String commentWritableGroupRank;
        /**
         * 글 금칙어 활성화 여부 (Y/N)
         */
        public String bannedWordsActivated;
        /**
         * 글 XSS 방어 여부 (Y/N)
         */
        public String xssDefendActivated;
        /**
         * Vote 여부
         */
        public boolean isVote;

        public boolean notExposeToFront;
        public boolean scrapActivated;
    }

    public static class WritableBoard {
        public Nc2Board nc2Board;
        public Nc2Category.MultipleBoardCategories byBoard;

        public WritableBoard(Nc2Board nc2Board) {
            this.nc2Board = nc2Board;
        }

        public WritableBoard(Nc2Board nc2Board, Nc2Category.MultipleBoardCategories byBoard) {
            this.nc2Board = nc2Board;
            this.byBoard = byBoard;
        }

        /**
         * Runs getAllSync on a new plain thread, so the callback is invoked on that thread and not
         * on the main thread, and it receives a null list when loading failed.
         */
        public static void getAll(final BCallback<List<WritableBoard>> callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<WritableBoard> writableBoards = getAllSync();

                    if (callback != null) {
                        callback.onResult(new BResponse(writableBoards));
                    }
                }
            }).start();
        }

        public static List<WritableBoard> getAllSync() {
            List<WritableBoard> boardCategories = new ArrayList<>();
            Map<String, Nc2Board> writableBoardMap = new HashMap<>();
            // Blocking call: it has no callback, so it must not run on the main thread.
            Nc2ApiResponse<Nc2Board[]> permissionResponse = Permission.getAll();

            if (permissionResponse.isSuccess()) {
                List<String> writableBoards = new ArrayList<>();

                for (Nc2Board nc2Board : permissionResponse.result) {
                    // Only boards passing isWriteEnable go on to the category lookup, and their
                    // aliases are used in the same order.
                    if (nc2Board.isWriteEnable()) {
                        writableBoardMap.put(nc2Board.aliasName, nc2Board);
                        writableBoards.add(nc2Board.aliasName);
                    }
                }

                // Second blocking request, returning categories for each writable board alias.
                Nc2Category.MultipleBoardCategories[] multipleBoardCategories = Nc2Category.MultipleBoardCategories.getAll(writableBoards).result;

                // A failed category lookup discards the permission result too, and the whole
                // method returns null.
                if (multipleBoardCategories == null) {
                    return null;
                }

                for (Nc2Category.MultipleBoardCategories m : multipleBoardCategories) {
                    // Output order follows the category response. A returned alias that was not in
                    // the writable map yields a WritableBoard whose nc2Board is null.
                    Nc2Board nc2Board = writableBoardMap.get(m.boardAlias);
                    // Boards with no categories, or an empty array, keep byBoard as null so
                    // callers can tell them apart.
                    if (m.categories != null && (m.categories.length > 0)) {
                        boardCategories.add(new WritableBoard(nc2Board, m));
                    } else {
                        boardCategories.add(new WritableBoard(nc2Board, null));
                    }
                }

                return boardCategories;
            }

            // Reached when the permission request itself failed.
            return null;
        }

        @Override
        public String toString() {
            return "WritableBoard{" +
                    "nc2Board=" + nc2Board +
                    ", byBoard=" + byBoard +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Nc2Board{" +
                "boardId=" + boardId +
                ", boardType=" + boardType +
                ", boardName='" + boardName + '\'' +
                ", aliasName='" + aliasName + '\'' +
                ", dataSourceName='" + dataSourceName + '\'' +
                ", rootCategory=" + rootCategory +
                ", rootCategoryId=" + rootCategoryId +
                ", boardActivated=" + boardActivated +
                ", replyActivated=" + replyActivated +
                ", commentActivated=" + commentActivated +
                ", articleActivated=" + articleActivated +
                ", goodBadActivated=" + goodBadActivated +
                ", reportActivated=" + reportActivated +
                ", rssActivated=" + rssActivated +
                ", rssFeedSize=" + rssFeedSize +
                ", urlPath='" + urlPath + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", grantedAuthorities=" + Arrays.toString(grantedAuthorities) +
                '}';
    }
}
