/*
 * Reads and changes one user's board data: profile, counts, and lists of written, commented and
 * scrapped articles. It also checks ban and scrap state, reads the daily report count, and builds
 * profile image URLs. Simple calls pass name/value pairs to makeWork. Paged and game-user-aware
 * calls use Nc2NeApi.Builder with a callback that converts each NeNetworkResponse through
 * Nc2ApiResponse.createFrom. Overloads chain down to a full form, where a null or empty
 * serviceAlias falls back to CommunityBoard.getAppIdOrServiceAlias(). Every call ends in execute,
 * told whether a callback was given.
 */
package com.sybenex.sdk.community.board.api;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;

import java.util.Arrays;

public class Nc2User extends Nc2Api {

    public String userId;
    public String userCenter;
    public String userName;
    public String portalName;

    public String loginName;
    public String userStatus;				///< 유저 상태
    public String created;					///< 가입일
    public String isLoginNameValidated;		///< y or n
    /**
     * Linked external accounts. toString prints them with Arrays.toString, which shows a null
     * array as "null".
     */
    public ExternalAccount[] externalAccounts;

    /**
     * The whole URL comes from RuntimeEnvironment.getProfileUrl; nothing is added to the key here.
     */
    public static String profileImageUrl(String profileKey) {
        return RuntimeEnvironment.getProfileUrl(profileKey);
    }

    /**
     * Builds a game profile image URL from the configured host and app group code, and returns
     * null when either is empty. Query parameters are appended in a fixed order, with "?" before
     * the first and "&" before the rest. Example: host "H/", code "lmsA", server 3 and character
     * "c1" give "H/game_profile_images/lmsA/images?gameServerKey=3&charKey=c1&imageSize=large".
     * With server 0 and no character, the URL ends "/images?imageSize=large".
     */
    public static String gameProfileImageUrl(String gameUserUid, int gameServerId, String gameCharacterId) {
        String profileUrl = RuntimeEnvironment.PROFILE_IMAGE_HOST_URL;
        String appCode = RuntimeEnvironment.APP_GROUP_CODE;

        if(TextUtils.isEmpty(profileUrl) || TextUtils.isEmpty(appCode))
            return null;

        // The GameUser only groups the three arguments for the steps below; it is not sent
        // anywhere.
        Nc2Article.GameUser game_user = new Nc2Article.GameUser();
        game_user.gameUserUid = gameUserUid;
        game_user.gameServerId = gameServerId;
        game_user.gameCharacterId = gameCharacterId;

        // App codes starting with any of these four prefixes use the fixed path segment "images"
        // instead of the game user uid. Any other code puts gameUserUid in the path, and a null
        // uid appends the text "null".
        boolean isGameUserUid = false;
        if (appCode.startsWith("lms")) {
            isGameUserUid = true;
        } else if(appCode.startsWith("l2m")) {
            isGameUserUid = true;
        } else if(appCode.startsWith("tricksterm")) {
            isGameUserUid = true;
        } else if(appCode.startsWith("bns2")) {
            isGameUserUid = true;
        }

        // The host value is appended as is, with no separator added, so it must end with "/" for
        // "game_profile_images/" to form its own path segment.
        StringBuilder sb = new StringBuilder(profileUrl);
        sb.append("game_profile_images/");
        sb.append(appCode);
        sb.append("/");
        sb.append(isGameUserUid ? "images" : game_user.gameUserUid);
        // A server id of zero or below is left out of the query entirely.
        if (game_user.gameServerId > 0) {
            sb.append("?gameServerKey=");
            sb.append(String.valueOf(game_user.gameServerId));
        }

        if (!TextUtils.isEmpty(game_user.gameCharacterId)) {
            // The separator depends on whether gameServerKey was already written, so the first
            // parameter always gets "?".
            sb.append(game_user.gameServerId > 0 ? "&charKey=" : "?charKey=");
            sb.append(game_user.gameCharacterId);
        }

        // imageSize=large is always the last parameter. The same two conditions decide whether it
        // opens the query or joins it.
        sb.append((game_user.gameServerId > 0 || !TextUtils.isEmpty(game_user.gameCharacterId)) ? "&imageSize=large" : "?imageSize=large");
        return sb.toString();
    }

    /**
     * Same as me(null): no callback.
     */
    public static Nc2ApiResponse<Nc2User> me() {
        return me(null);
    }

    public static Nc2ApiResponse<Nc2User> me(Nc2ApiCallback<Nc2User> callback) {
        // Only the API id is given; no service alias or other parameter is sent.
        Work<Nc2User> work = makeWork(Api.UserMe, callback);
        return execute(work, callback != null);
    }

    /**
     * The shorter forms pass null for what they omit, so neither game user parameters nor a
     * callback are used.
     */
    public static Nc2ApiResponse<ArticleCount> getArticleCount() {
        return getArticleCount(null, null);
    }

    public static Nc2ApiResponse<ArticleCount> getArticleCount(Nc2ApiCallback<ArticleCount> callback) {
        return getArticleCount(null, callback);
    }

    public static Nc2ApiResponse<ArticleCount> getArticleCount(Nc2Article.GameUser gameUser) {
        return getArticleCount(gameUser, null);
    }

    /**
     * Builds the request with Nc2NeApi.Builder instead of makeWork so the game user fields can be
     * added only when gameUser is non-null. The wrapper forwards the converted response only if a
     * callback exists.
     */
    public static Nc2ApiResponse<ArticleCount> getArticleCount(Nc2Article.GameUser gameUser, final Nc2ApiCallback<ArticleCount> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.UserArticleCount);


        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse response) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(response));
                }
            }
        });
        builder.addParams("service_alias", CommunityBoard.getAppIdOrServiceAlias());

        // The three game fields always go together, and gameServerId is sent even when zero,
        // unlike in gameProfileImageUrl.
        if (gameUser != null) {
            builder.addParams("game_user_uid", gameUser.gameUserUid);
            builder.addParams("game_server_id", gameUser.gameServerId);
            builder.addParams("game_character_id", gameUser.gameCharacterId);
        }

        return execute(builder.toWork(), callback != null);
    }

    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getArticleList(long previousArticleId, int moreSize) {
        return getArticleList(previousArticleId, moreSize, null);
    }

    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getArticleList(long previousArticleId, int moreSize, Nc2ApiCallback<Nc2Article.UserArticleList[]> callback) {
        return getArticleList(null, previousArticleId, moreSize, callback);
    }

    /**
     * Lists the current user's own articles. previousArticleId and moreSize are optional and each
     * is sent only when positive. Example: previousArticleId 0 with moreSize 20 sends
     * service_alias and more_size=20 only.
     */
    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getArticleList(Nc2Article.GameUser gameUser, long previousArticleId, int moreSize, final Nc2ApiCallback<Nc2Article.UserArticleList[]> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.UserMyArticleAll);

        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse response) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(response));
                }
            }
        });
        builder.addParams("service_alias", CommunityBoard.getAppIdOrServiceAlias());
        if (previousArticleId > 0) {
            builder.addParams("previous_article_id", previousArticleId);
        }

        if (moreSize > 0) {
            builder.addParams("more_size", moreSize);
        }

        if (gameUser != null) {
            builder.addParams("game_user_uid", gameUser.gameUserUid);
            builder.addParams("game_server_id", gameUser.gameServerId);
            builder.addParams("game_character_id", gameUser.gameCharacterId);
        }

        return execute(builder.toWork(), callback != null);
    }

    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getArticleList(String userId, Nc2Article.GameUser gameUser, long previousArticleId, int moreSize) {
        return getArticleList(userId, gameUser, previousArticleId, moreSize, null);
    }

    /**
     * Same as the own-article list but for the given userId, using Api.UserArticleAll. user_id is
     * always added whatever its value.
     */
    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getArticleList(String userId, Nc2Article.GameUser gameUser, long previousArticleId, int moreSize, final Nc2ApiCallback<Nc2Article.UserArticleList[]> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.UserArticleAll);

        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse response) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(response));
                }
            }
        });
        builder.addParams("service_alias", CommunityBoard.getAppIdOrServiceAlias());
        builder.addParams("user_id", userId);


        if (gameUser != null) {
            builder.addParams("game_user_uid", gameUser.gameUserUid);
            builder.addParams("game_server_id", gameUser.gameServerId);
            builder.addParams("game_character_id", gameUser.gameCharacterId);
        }

        // Here the game fields are added before the paging fields, the reverse of the own-list
        // method. The same values and positivity rules apply.
        if (previousArticleId > 0) {
            builder.addParams("previous_article_id", previousArticleId);
        }

        if (moreSize > 0) {
            builder.addParams("more_size", moreSize);
        }

        return execute(builder.toWork(), callback != null);
    }

    public static Nc2ApiResponse<ArticleCount> getCommentedCount() {
        return getCommentedCount(null, null);
    }

    public static Nc2ApiResponse<ArticleCount> getCommentedCount(Nc2ApiCallback<ArticleCount> callback) {
        return getCommentedCount(null, callback);
    }
    public static Nc2ApiResponse<ArticleCount> getCommentedCount(Nc2Article.GameUser gameUser) {
        return getCommentedCount(gameUser, null);
    }

    /**
     * Counts articles the user commented on, with the same optional game user fields as
     * getArticleCount.
     */
    public static Nc2ApiResponse<ArticleCount> getCommentedCount(Nc2Article.GameUser gameUser, final Nc2ApiCallback<ArticleCount> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.UserCommentedArticleCount);

        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse response) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(response));
                }
            }
        });
        builder.addParams("service_alias", CommunityBoard.getAppIdOrServiceAlias());

        if (gameUser != null) {
            builder.addParams("game_user_uid", gameUser.gameUserUid);
            builder.addParams("game_server_id", gameUser.gameServerId);
            builder.addParams("game_character_id", gameUser.gameCharacterId);
        }

        return execute(builder.toWork(), callback != null);
    }

    /**
     * Two-argument form: no game user and no callback.
     */
    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getCommentedArticleList(long previousArticleId, int moreSize) {
        return getCommentedArticleList(previousArticleId, moreSize, null);
    }
    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getCommentedArticleList(long previousArticleId, int moreSize, Nc2ApiCallback<Nc2Article.UserArticleList[]> callback) {
        return getCommentedArticleList(null, previousArticleId, moreSize, callback);
    }

    /**
     * Own commented-article list; the paging and game-user rules match getArticleList.
     */
    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getCommentedArticleList(Nc2Article.GameUser gameUser, long previousArticleId, int moreSize, final Nc2ApiCallback<Nc2Article.UserArticleList[]> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.UserMyCommentedArticleAll);

        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse response) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(response));
                }
            }
        });
        builder.addParams("service_alias", CommunityBoard.getAppIdOrServiceAlias());


        if (previousArticleId > 0) {
            builder.addParams("previous_article_id", previousArticleId);
        }

        if (moreSize > 0) {
            builder.addParams("more_size", moreSize);
        }

        if (gameUser != null) {
            builder.addParams("game_user_uid", gameUser.gameUserUid);
            builder.addParams("game_server_id", gameUser.gameServerId);
            builder.addParams("game_character_id", gameUser.gameCharacterId);
        }

        return execute(builder.toWork(), callback != null);
    }
    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getCommentedArticleList(String userId, Nc2Article.GameUser gameUser, long previousArticleId, int moreSize) {
        return getCommentedArticleList(userId, gameUser, previousArticleId, moreSize, null);
    }

    /**
     * Commented articles of another user by userId. user_id is always sent, and paging fields only
     * when positive.
     */
    public static Nc2ApiResponse<Nc2Article.UserArticleList[]> getCommentedArticleList(String userId, Nc2Article.GameUser gameUser, long previousArticleId, int moreSize, final Nc2ApiCallback<Nc2Article.UserArticleList[]> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.UserCommentedArticleAll);

        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse response) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(response));
                }
            }
        });
        builder.addParams("service_alias", CommunityBoard.getAppIdOrServiceAlias());
        builder.addParams("user_id", userId);


        if (gameUser != null) {
            builder.addParams("game_user_uid", gameUser.gameUserUid);
            builder.addParams("game_server_id", gameUser.gameServerId);
            builder.addParams("game_character_id", gameUser.gameCharacterId);
        }

        if (previousArticleId > 0) {
            builder.addParams("previous_article_id", previousArticleId);
        }

        if (moreSize > 0) {
            builder.addParams("more_size", moreSize);
        }

        return execute(builder.toWork(), callback != null);
    }

    public static Nc2ApiResponse<ArticleCount> getScrapCount() {
        return getScrapCount(null);
    }

    /**
     * Built with makeWork because it needs only the service alias, which here always comes from
     * CommunityBoard.
     */
    public static Nc2ApiResponse<ArticleCount> getScrapCount(Nc2ApiCallback<ArticleCount> callback) {

        Work<ArticleCount> scrapCount = makeWork(Api.UserMyScrapCount, callback
                , "service_alias", CommunityBoard.getAppIdOrServiceAlias()
        );

        return execute(scrapCount,  callback != null);
    }

    public static Nc2ApiResponse<Scrap[]> getScrapList(long previousArticleId, int moreSize) {
        return getScrapList(previousArticleId, moreSize, null);
    }

    public static Nc2ApiResponse<Scrap[]> getScrapList(long previousArticleId, int moreSize, Nc2ApiCallback<Scrap[]> callback) {
        return getScrapList(null, previousArticleId, moreSize, callback);
    }

    /**
     * previousArticleId is sent under the key "previous_scrap_id", not "previous_article_id" as in
     * the article lists. moreSize follows the same only-when-positive rule.
     */
    public static Nc2ApiResponse<Scrap[]> getScrapList(String serviceAlias, long previousArticleId, int moreSize, final Nc2ApiCallback<Scrap[]> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.UserMyScrapAll);

        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse response) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(response));
                }
            }
        });
        builder.addParams("service_alias", TextUtils.isEmpty(serviceAlias)? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias);

        if (previousArticleId > 0) {
            builder.addParams("previous_scrap_id", previousArticleId);
        }

        if (moreSize > 0) {
            builder.addParams("more_size", moreSize);
        }

        return execute(builder.toWork(), callback != null);
    }

    public static Nc2ApiResponse<Boolean> isBan() {
        return isBan(null, null);
    }

    /**
     * The no-argument form passes null for both, so the default alias is used and no callback is
     * given.
     */
    public static Nc2ApiResponse<Boolean> isBan(String serviceAlias, Nc2ApiCallback<Boolean> callback) {
        return execute(makeWork(Api.UserIsBan, callback
                , "service_alias", TextUtils.isEmpty(serviceAlias)? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias
        ), callback != null);
    }

    /**
     * Forwards with a null serviceAlias, which the full form replaces with the default alias.
     */
    public static Nc2ApiResponse<Boolean> isScrapable(long articleId) {
        return isScrapable(articleId, null);
    }

    public static Nc2ApiResponse<Boolean> isScrapable(long articleId, Nc2ApiCallback<Boolean> callback) {
        return isScrapable(null, articleId, callback);
    }

    /**
     * Asks whether the article can be scrapped under the given alias or, when it is empty, the
     * default one.
     */
    public static Nc2ApiResponse<Boolean> isScrapable(String serviceAlias, long articleId, Nc2ApiCallback<Boolean> callback) {
        return execute(makeWork(Api.ScrapIsAble, callback
                , "service_alias", TextUtils.isEmpty(serviceAlias)? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias
                , "article_id", articleId
        ), callback != null);
    }

    /**
     * Shortest scrap form: default alias and no callback.
     */
    public static Nc2ApiResponse<Long> scrap(String boardAlias, long articleId, String targetUrl) {
        return scrap(boardAlias, articleId, targetUrl, null);
    }

    public static Nc2ApiResponse<Long> scrap(String boardAlias, long articleId, String targetUrl, Nc2ApiCallback<Long> callback) {
        return scrap(null, boardAlias, articleId, targetUrl, callback);
    }

    /**
     * Every scrap overload ends here. boardAlias and targetUrl are sent unchanged next to the
     * article id.
     */
    public static Nc2ApiResponse<Long> scrap(String serviceAlias, String boardAlias, long articleId, String targetUrl, Nc2ApiCallback<Long> callback) {

        return execute(makeWork(Api.Scrap, callback
                , "service_alias", TextUtils.isEmpty(serviceAlias)? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias
                , "board_alias", boardAlias
                , "article_id", articleId
                , "target_url", targetUrl
        ), callback != null);
    }

    public static Nc2ApiResponse<Long> deleteScrap(long scrapId) {
        return deleteScrap(scrapId, null);
    }

    /**
     * Unlike most calls here, deleteScrap has no serviceAlias overload and always uses the default
     * alias.
     */
    public static Nc2ApiResponse<Long> deleteScrap(long scrapId, Nc2ApiCallback<Long> callback) {
        return execute(makeWork(Api.ScrapCancel, callback
                , "service_alias", CommunityBoard.getAppIdOrServiceAlias()
                , "scrap_id", scrapId), callback != null);
    }

    public static Nc2ApiResponse<Long> deleteScrapWithArticleId(long articleId) {
        return deleteScrapWithArticleId(articleId, null);
    }

    public static Nc2ApiResponse<Long> deleteScrapWithArticleId(long articleId, Nc2ApiCallback<Long> callback) {
        return deleteScrapWithArticleId(null, articleId, callback);
    }

    /**
     * Removes a scrap identified by its article rather than by its scrap id.
     */
    public static Nc2ApiResponse<Long> deleteScrapWithArticleId(String serviceAlias, long articleId, Nc2ApiCallback<Long> callback) {
        return execute(makeWork(Api.ScrapCancelByArticleId, callback
                , "service_alias", TextUtils.isEmpty(serviceAlias)? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias
                , "article_id", articleId), callback != null);
    }

    /**
     * One scrap entry. toString leaves out board.
     */
    public static class Scrap {
        public long scrapId;
        public Nc2Article article;
        public Nc2Article.Writer user;
        public String targetUrl;
        public Nc2Board board;

        @Override
        public String toString() {
            return "Scrap{" +
                    "scrapId=" + scrapId +
                    ", article=" + article +
                    ", user=" + user +
                    ", targetUrl='" + targetUrl + '\'' +
                    '}';
        }
    }

    /**
     * One linked account, with its per-app keys held in externalAccountAppas.
     */
    public static class ExternalAccount {
        public String authProviderCode;
        public String externalAccountKey;
        public String externalAccountName;
        public String externalAccountDate;

        public ExternalAccountApp[] externalAccountAppas;

        @Override
        public String toString() {
            return "ExternalAccount{" +
                    "authProviderCode='" + authProviderCode + '\'' +
                    ", externalAccountKey='" + externalAccountKey + '\'' +
                    ", externalAccountName='" + externalAccountName + '\'' +
                    ", externalAccountDate='" + externalAccountDate + '\'' +
                    ", externalAccountAppas=" + Arrays.toString(externalAccountAppas) +
                    '}';
        }

        public static class ExternalAccountApp {
            public String appGroupCode;
            public String externalUserAppKey;

            @Override
            public String toString() {
                return "ExternalAccountApp{" +
                        "appGroupCode='" + appGroupCode + '\'' +
                        ", externalUserAppKey='" + externalUserAppKey + '\'' +
                        '}';
            }
        }
    }

    /**
     * A static nested class whose methods reach makeWork and execute through the enclosing class.
     */
    public static class ReportInfo {
        public int reportCount;
        public int reportLimit;

        public static Nc2ApiResponse<ReportInfo> todayReportedCount() {
            return todayReportedCount(null);
        }

        public static Nc2ApiResponse<ReportInfo> todayReportedCount(Nc2ApiCallback<ReportInfo> callback) {
            return todayReportedCount(null, callback);
        }

        /**
         * Full form: a null or empty serviceAlias falls back to the default alias, as in the outer
         * methods.
         */
        public static Nc2ApiResponse<ReportInfo> todayReportedCount(String serviceAlias, Nc2ApiCallback<ReportInfo> callback) {
            return execute(makeWork(Api.UserReportCount, callback
                    , "service_alias", TextUtils.isEmpty(serviceAlias)? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias
            ), callback != null);
        }
    }

    /**
     * Shared result type of the written, commented and scrap count calls.
     */
    public static class ArticleCount {
        public int totalReplyCount;
        public int totalCount;

        @Override
        public String toString() {
            // Prints totalCount before totalReplyCount, the reverse of the field order.
            return "ArticleCount{" +
                    "totalCount=" + totalCount +
                    ", totalReplyCount=" + totalReplyCount +
                    '}';
        }
    }

    /**
     * Includes every field of this class, with externalAccounts expanded element by element.
     */
    @Override
    public String toString() {
        return "Nc2User{" +
                "userId='" + userId + '\'' +
                ", userCenter='" + userCenter + '\'' +
                ", userName='" + userName + '\'' +
                ", portalName='" + portalName + '\'' +
                ", loginName='" + loginName + '\'' +
                ", userStatus='" + userStatus + '\'' +
                ", created='" + created + '\'' +
                ", isLoginNameValidated='" + isLoginNameValidated + '\'' +
                ", externalAccounts=" + Arrays.toString(externalAccounts) +
                '}';
    }
}
