/*
 * Holds one board comment as a plain data object and offers static calls that build comment
 * requests (read, list, best, issue, write, modify, delete, like, unlike, report, up/down vote).
 * Most calls come in overload chains ending in one method that takes a service alias; in most of
 * these, a null or empty alias is replaced by CommunityBoard.getAppIdOrServiceAlias(). Most
 * requests are built either with makeWork from name/value pairs or with an Nc2NeApi.Builder, then
 * handed to execute with a flag that is true only when a callback was given. issueComments and
 * voteUpDown instead post the work to Ne themselves. The nested list classes carry response
 * payloads, and two of them report success by whether their comment array is set.
 */
package com.sybenex.sdk.community.board.api;

import android.text.TextUtils;

import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.board.ne.api.NeNetworkResponse;
import com.sybenex.sdk.community.board.ne.api.NeWork;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Nc2Comment extends Nc2Api implements Cloneable {
    public long commentId;
    public long articleId;
    public long parentCommentId;
    public Nc2Category category;
    public Nc2Article.Writer writer;
    public int replyCount;
    public int goodCount;
    public int badCount;
    public String postDate;
    public String updateDate;
    public String contents;
    public String statusCode;
    public boolean visible;
    public int depth;
    public String userPlatform;
    public String userAgent;
    public boolean _isBest;
    public boolean _isNew;
    /**
     * isDeleted() derives its answer from statusCode and does not read this field.
     */
    public boolean _isDeleted;
    public int recommendUpCount;
    public int recommendDownCount;
    public Set<Long> userReactionCodes;
    public boolean _isLiked;
    public boolean _isDisliked;

    /**
     * Uses the app's default alias. The cancel and non-cancel variants differ only in the isCancel
     * flag handed to voteUpDown, which picks the endpoint.
     */
    public static Nc2ApiResponse<Long> commentVoteCancelUpDown(String boardAlias, long commentId, String action, Nc2ApiCallback<Long> callback) {
        return commentVoteCancelUpDown(CommunityBoard.getAppIdOrServiceAlias(), boardAlias, commentId, action, callback);
    }

    /**
     * serviceAlias reaches voteUpDown as given, without the empty-string fallback that delete, get
     * and the other alias overloads apply.
     */
    public static Nc2ApiResponse<Long> commentVoteCancelUpDown(String serviceAlias, String boardAlias, long commentId, String action, Nc2ApiCallback<Long> callback) {
        return voteUpDown(true, serviceAlias, boardAlias, commentId, action, callback);
    }

    public static Nc2ApiResponse<Long> commentVoteUpDown(String boardAlias, long commentId, String action, Nc2ApiCallback<Long> callback) {
        return commentVoteUpDown(CommunityBoard.getAppIdOrServiceAlias(), boardAlias, commentId, action, callback);
    }

    public static Nc2ApiResponse<Long> commentVoteUpDown(String serviceAlias, String boardAlias, long commentId, String action, Nc2ApiCallback<Long> callback) {
        return voteUpDown(false, serviceAlias, boardAlias, commentId, action, callback);
    }

    /**
     * Passes a null callback, so execute receives false as its second argument and the response is
     * what this returns.
     */
    public static Nc2ApiResponse<Boolean> delete(String boardAlias, long commentId) {
        return delete(boardAlias, commentId, null);
    }

    public static Nc2ApiResponse<Boolean> delete(String boardAlias, long commentId, Nc2ApiCallback<Boolean> callback) {
        return delete(null, boardAlias, commentId, callback);
    }

    public static Nc2ApiResponse<Boolean> delete(String serviceAlias, String boardAlias, long commentId, Nc2ApiCallback<Boolean> callback) {
        // The alias falls back to the app default when null or empty; for example, delete(null,
        // "free", 42, cb) sends service_alias=getAppIdOrServiceAlias(), board_alias="free" and
        // comment_id=42.
        return execute(makeWork(Api.CommentDelete, callback,
                "service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias,
                "board_alias", boardAlias,
                "comment_id", commentId), callback != null);
    }

    public static Nc2ApiResponse<Nc2Comment> get(String boardAlias, long commentId) {
        return get(boardAlias, commentId, null);
    }

    public static Nc2ApiResponse<Nc2Comment> get(String boardAlias, long commentId, Nc2ApiCallback<Nc2Comment> callback) {
        return get(null, boardAlias, commentId, callback);
    }

    public static Nc2ApiResponse<Nc2Comment> get(String serviceAlias, String boardAlias, long commentId, Nc2ApiCallback<Nc2Comment> callback) {
        return execute(makeWork(Api.Comment, callback,
                "service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias,
                "board_alias", boardAlias,
                "comment_id", commentId), callback != null);
    }

    public static Nc2ApiResponse<CommentList> getAll(String boardAlias, long articleId, long previousCommentId, int moreSize) {
        return getAll(boardAlias, articleId, previousCommentId, moreSize, null);
    }

    public static Nc2ApiResponse<CommentList> getAll(String boardAlias, long articleId, long previousCommentId, int moreSize, Nc2ApiCallback<CommentList> callback) {
        return getAll(null, boardAlias, articleId, previousCommentId, moreSize, callback);
    }

    public static Nc2ApiResponse<CommentList> getAll(String serviceAlias, String boardAlias, long articleId, long previousCommentId, int moreSize, Nc2ApiCallback<CommentList> callback) {
        // Only a positive previousCommentId is sent. getAll("free", 7, 0, 20) sends more_size=20
        // with no previous_comment_id, while getAll("free", 7, 555, 20) adds
        // previous_comment_id=555; both ask for fields=vote.
        if (previousCommentId > 0) {
            return execute(makeWork(Api.CommentAll, callback,
                            "service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias,
                            "board_alias", boardAlias,
                            "article_id", articleId,
                            "previous_comment_id", previousCommentId,
                            "more_size", moreSize,
                            "fields", "vote"), callback != null);
        }

        return execute(makeWork(Api.CommentAll, callback,
                        "service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias,
                        "board_alias", boardAlias,
                        "article_id", articleId,
                        "more_size", moreSize,
                        "fields", "vote"), callback != null);
    }

    public static Nc2ApiResponse<CommentList> getBest(String boardAlias, long articleId) {
        return getBest(boardAlias, articleId, null);
    }

    public static Nc2ApiResponse<CommentList> getBest(String boardAlias, long articleId, Nc2ApiCallback<CommentList> callback) {
        // Unlike the other readers this has no service alias overload and always sends the app
        // default. min_good_point is fixed at 1.
        return execute(makeWork(Api.CommentBestAll, callback,
                "service_alias", CommunityBoard.getAppIdOrServiceAlias(),
                "board_alias", boardAlias,
                "article_id", articleId,
                "min_good_point", 1,
                "fields", "vote"), callback != null);
    }

    public static Nc2ApiResponse<Nc2Comment[]> issueComment(String boardAlias, long articleId, long reactionMinCount, long count, Nc2ApiCallback<Nc2Comment[]> callback) {
        return issueComment(CommunityBoard.getAppIdOrServiceAlias(), boardAlias, articleId, reactionMinCount, count, callback);
    }

    public static Nc2ApiResponse<Nc2Comment[]> issueComment(String boardAlias, long articleId, Nc2ApiCallback<Nc2Comment[]> callback) {
        return issueComment(CommunityBoard.getAppIdOrServiceAlias(), boardAlias, articleId, callback);
    }

    /**
     * The primitive reactionMinCount and count are boxed to non-null Longs here, so both are
     * always sent; the shorter overload passes null for both, which leaves them out of the
     * request.
     */
    public static Nc2ApiResponse<Nc2Comment[]> issueComment(String serviceAlias, String boardAlias, long articleId, long reactionMinCount, long count, Nc2ApiCallback<Nc2Comment[]> callback) {
        return issueComments(serviceAlias, boardAlias, articleId, reactionMinCount, count, callback);
    }

    /**
     * serviceAlias is passed on as given; the issue-comment path has no empty check or default
     * fallback of its own.
     */
    public static Nc2ApiResponse<Nc2Comment[]> issueComment(String serviceAlias, String boardAlias, long articleId, Nc2ApiCallback<Nc2Comment[]> callback) {
        return issueComments(serviceAlias, boardAlias, articleId, null , null , callback);
    }

    private static Nc2ApiResponse<Nc2Comment[]> issueComments(String serviceAlias, String boardAlias, long articleId, Long reactionMinCount, Long count, Nc2ApiCallback<Nc2Comment[]> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.IssueComment);
        // With no callback no listener is attached at all, and the result comes back only through
        // the synchronous branch below.
        if (callback != null) {
            builder.setCallBack(new NeNetworkCallBack() {
                @Override
                public void onResult(NeNetworkResponse neNetworkResponse) {
                    if (callback != null) {
                        callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                    }
                }
            });
        }

        builder.addParams("service_alias", serviceAlias);
        builder.addParams("board_alias", boardAlias);
        builder.addParams("article_id", articleId);
        if (reactionMinCount != null) {
            builder.addParams("reaction_min_count", reactionMinCount);
        }

        if (count != null) {
            builder.addParams("count", count);
        }

        // toWork() runs after every addParams call, so the posted work carries all params,
        // including the optional ones.
        Ne ne = Ne.Companion.get();
        NeWork neWork = builder.toWork();
        // Without a callback, the response from postWork is wrapped and returned. With one, the
        // work goes to postWorkAsync, null is returned, and the result reaches the caller only
        // through the listener set above.
        if (callback == null) {
            return Nc2ApiResponse.createFrom(ne.postWork(neWork));
        }
        else {
            ne.postWorkAsync(neWork);
            return null;
        }
    }

    public static Nc2ApiResponse<Long> like(String boardAlias, long commentId) {
        return like(boardAlias, commentId, (Nc2ApiCallback<Long>) null);
    }

    public static Nc2ApiResponse<Long> like(String boardAlias, long commentId, Nc2ApiCallback<Long> callback) {
        return like(null, boardAlias, commentId, callback);
    }

    public static Nc2ApiResponse<Long> like(String serviceAlias, String boardAlias, long commentId, Nc2ApiCallback<Long> callback) {
        // point is fixed at 1. unlike sends the same point=1 to the CommentUnLike endpoint and
        // without board_alias.
        return execute(makeWork(Api.CommentLike, callback,
                        "service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias,
                        "board_alias", boardAlias,
                        "comment_id", commentId,
                        "point", 1), callback != null);
    }

    public static Nc2ApiResponse<String> modify(String boardAlias, long commentId, String contents) {
        return modify(boardAlias, commentId, contents, null);
    }

    public static Nc2ApiResponse<String> modify(String boardAlias, long commentId, String contents, Nc2ApiCallback<String> callback) {
        return modify(null, boardAlias, commentId, contents, callback);
    }

    public static Nc2ApiResponse<String> modify(String serviceAlias, String boardAlias, long commentId, String contents, Nc2ApiCallback<String> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.CommentModify);
        // The listener is attached even without a callback but forwards only when one exists;
        // execute's flag still follows callback != null.
        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse neNetworkResponse) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                }
            }
        });

        builder.addParams("service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias);
        builder.addParams("board_alias", boardAlias);
        builder.addParams("comment_id", commentId);
        // contents is added as given, with no emptiness or length check here.
        builder.addParams("contents", contents);

        return execute(builder.toWork(), callback != null);
    }

    public static Nc2ApiResponse<Long> report(long commentId, String reason) {
        return report(commentId, reason, (Nc2ApiCallback<Long>) null);
    }

    public static Nc2ApiResponse<Long> report(long commentId, String reason, Nc2ApiCallback<Long> callback) {
        return report(null, commentId, reason, callback);
    }

    public static Nc2ApiResponse<Long> report(String serviceAlias, long commentId, String reason, Nc2ApiCallback<Long> callback) {
        // No board alias is sent; only service alias, comment id and reason identify the report.
        return execute(makeWork(Api.CommentReport, callback,
                        "service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias,
                        "comment_id", commentId,
                        "reason", reason), callback != null);
    }

    public static Nc2ApiResponse<Long> unlike(long commentId) {
        return unlike(commentId, null);
    }

    public static Nc2ApiResponse<Long> unlike(long commentId, Nc2ApiCallback<Long> callback) {
        return unlike(null, commentId, callback);
    }

    public static Nc2ApiResponse<Long> unlike(String serviceAlias, long commentId, Nc2ApiCallback<Long> callback) {
        return execute(makeWork(Api.CommentUnLike, callback,
                        "service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias,
                        "comment_id", commentId,
                        "point", 1), callback != null);
    }

    // Runs synchronously when no callback is given, otherwise posts the work asynchronously and returns null.
    public static Nc2ApiResponse<Long> voteUpDown(boolean isCancel, String serviceAlias, String boardAlias, long commentId, String action, Nc2ApiCallback<Long> callback) {
        // isCancel selects CommentVoteCancelUpDown over CommentVoteUpDown; every param added below
        // is the same for both.
        Nc2NeApi.Builder builder = null;
        if (isCancel) {
            builder = new Nc2NeApi.Builder(Api.CommentVoteCancelUpDown);
        }
        else {
            builder = new Nc2NeApi.Builder(Api.CommentVoteUpDown);
        }

        if (callback != null) {
            builder.setCallBack(new NeNetworkCallBack() {
                @Override
                public void onResult(NeNetworkResponse neNetworkResponse) {
                    if (callback != null) {
                        callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                    }
                }
            });
        }

        // serviceAlias is sent without the empty fallback, so callers of this public method must
        // supply it themselves; the short overloads above pass the app default.
        builder.addParams("service_alias", serviceAlias);
        builder.addParams("board_alias", boardAlias);
        builder.addParams("comment_id", commentId);
        builder.addParams("action", action);

        Ne ne = Ne.Companion.get();
        NeWork neWork = builder.toWork();
        if (callback == null) {
            return Nc2ApiResponse.createFrom(ne.postWork(neWork));
        } else {
            ne.postWorkAsync(neWork);
            return null;
        }
    }

    public static Nc2ApiResponse<Long> write(String boardAlias, long articleId, long parentCommentId, Nc2Comment comment) {
        return write(boardAlias, articleId, parentCommentId, comment, null);
    }

    public static Nc2ApiResponse<Long> write(String boardAlias, long articleId, long parentCommentId, Nc2Comment comment, Nc2ApiCallback<Long> callback) {
        return write(null, boardAlias, articleId, parentCommentId, comment, callback);
    }

    public static Nc2ApiResponse<Long> write(String serviceAlias, String boardAlias, long articleId, long parentCommentId, Nc2Comment comment, Nc2ApiCallback<Long> callback) {
        Nc2NeApi.Builder builder = new Nc2NeApi.Builder(Api.CommentWrite);
        builder.addParams("service_alias", TextUtils.isEmpty(serviceAlias) ? CommunityBoard.getAppIdOrServiceAlias() : serviceAlias);
        builder.addParams("board_alias", boardAlias);
        builder.addParams("article_id", articleId);
        // Only a positive parentCommentId adds parent_comment_id; 0 or less leaves it out.
        if (parentCommentId > 0) {
            builder.addParams("parent_comment_id", parentCommentId);
        }
        try {
            // Only contents and user_agent are read from comment, so comment must not be null, and
            // its other fields are not sent. Both are nested as one JSON object under the comment
            // param.
            JSONObject commentJson = new JSONObject();
            commentJson.put("contents", comment.contents);
            commentJson.put("user_agent", comment.userAgent);

            // If building the JSON throws, the empty catch below drops it and the request still
            // goes out without a comment param.
            builder.addParams("comment", commentJson);
        } catch (JSONException e) {

        }

        // The listener forwards only to a non-null callback; execute's flag follows callback !=
        // null as elsewhere.
        builder.setCallBack(new NeNetworkCallBack() {
            @Override
            public void onResult(NeNetworkResponse neNetworkResponse) {
                if (callback != null) {
                    callback.onResult(Nc2ApiResponse.createFrom(neNetworkResponse));
                }
            }
        });

        return execute(builder.toWork(), callback != null);
    }

    public boolean isDeleted() {
        // Any status code beginning with "DELETE" counts, for example "DELETED". statusCode must
        // be non-null, or this throws NullPointerException.
        return statusCode.startsWith("DELETE");
    }

    @Override
    public String toString() {
        // Prints the core fields only; the underscore flags, recommend counts and
        // userReactionCodes are left out.
        return "Nc2Comment{" +
                "commentId=" + commentId +
                ", articleId=" + articleId +
                ", parentCommentId=" + parentCommentId +
                ", category=" + category +
                ", writer=" + writer +
                ", replyCount=" + replyCount +
                ", goodCount=" + goodCount +
                ", badCount=" + badCount +
                ", postDate='" + postDate + '\'' +
                ", updateDate='" + updateDate + '\'' +
                ", contents='" + contents + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", visible=" + visible +
                ", depth=" + depth +
                ", userPlatform='" + userPlatform + '\'' +
                ", userAgent='" + userAgent + '\'' +
                '}';
    }

    public static class SimpleCommentList extends Nc2Api {
        public Nc2Comment[] commentList;

        @Override
        public boolean isSuccess() {
            // Success depends only on whether commentList was filled; an empty array still counts
            // as success.
            return commentList != null;
        }

        @Override
        public String toString() {
            return "SimpleCommentList{" +
                    "commentList=" + Arrays.toString(commentList) +
                    '}';
        }
    }

    public static class CommentList extends Nc2Api {
        public boolean hasMore;
        public Nc2Comment[] commentList;

        public Long[] likeCommentIds;
        public Long[] dislikeCommentIds;

        @Override
        public boolean isSuccess() {
            // Same rule as SimpleCommentList: a set commentList means success, whatever hasMore or
            // the id arrays hold.
            return commentList != null;
        }

        @Override
        public String toString() {
            // Prints only commentList; hasMore and the like/dislike id arrays are not shown.
            return "CommentList{" +
                    "commentList=" + Arrays.toString(commentList) +
                    '}';
        }
    }

    /**
     * Declares no isSuccess or toString of its own, so both come from Nc2Api.
     */
    public static class IssueCommentList extends Nc2Api {
        public Nc2Article article;
        public Nc2Board board;
    }

    public static class UserArticleLists extends Nc2Api {
        public Nc2Article.UserArticleList[] userArticleList;

        @Override
        public String toString() {
            return "ArticleList{" +
                    "userArticleList=" + Arrays.toString(userArticleList) +
                    '}';
        }
    }
}
