/*
 * Runs a chain of checks before a board action and passes the answer to a CheckPermissionCallback.
 * The session's user id is checked first, with no request; then Nc2User.isBan is asked, and only a
 * write action with a board alias goes on to fetch Nc2Board.Permission. Each refusal goes through
 * deny, which shows a toast when there is a context and answers false with the AuthType of the
 * step that refused.
 */
package com.sybenex.sdk.community.ui.board.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sybenex.sdk.community.board.api.BSession;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Board;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.utils.IUUtil;

/**
 * Checks, before a board action, that the user may do it: a signed-in user, not banned from the
 * service, and for writing on a named board, the board's write permission. A refusal is told to
 * the user as a toast; the callback gets the answer on the main thread.
 */
public class BPermissionCheckUtil {

    /**
     * Only the three WRITE_ types reach the board check; likes, scraps and reports stop after the
     * ban check.
     */
    public enum ActionType {
        WRITE_ARTICLE,
        WRITE_COMMENT,
        WRITE_COMMENT_REPLY,
        DO_LIKE,
        CANCEL_LIKE,
        DO_SCRAP,
        CANCEL_SCRAP,
        REPORT
    }

    /** Why the answer is what it is. */
    public enum AuthType {
        AUTHORIZED,
        NO_SESSION,
        BANNED,
        NO_BOARD_PERMISSION,
        /**
         * Either request failed: the ban lookup or the board permission fetch.
         */
        FAILED
    }

    public interface CheckPermissionCallback {
        void onResult(boolean pass, AuthType authType);
    }

    /**
     * No service alias and no board alias, so only sign-in and the ban are checked.
     */
    public static void checkPermission(Activity activity, ActionType actionType, CheckPermissionCallback callback) {
        checkPermission(null, activity, actionType, callback);
    }

    public static void checkPermission(String serviceAlias, Context context, ActionType actionType, CheckPermissionCallback callback) {
        checkPermission(serviceAlias, context, actionType, callback, null);
    }

    /**
     * @param boardAlias the board written on; null checks the user alone
     */
    public static void checkPermission(final String serviceAlias, final Context context, final ActionType actionType,
                                       final CheckPermissionCallback callback, final String boardAlias) {
        // An empty or null user id counts as not signed in, and no request is made.
        if (TextUtils.isEmpty(BSession.get().getUserId())) {
            deny(context, R.string.nc2_permission_need_login, AuthType.NO_SESSION, callback);
            return;
        }
        Nc2User.isBan(serviceAlias, new Nc2ApiCallback<Boolean>() {
            @Override
            public void onResult(Nc2ApiResponse<Boolean> response) {
                // A failed ban lookup refuses the action rather than letting it through.
                if (!response.isSuccess()) {
                    deny(context, R.string.nc2_fail, AuthType.FAILED, callback);
                } else if (Boolean.TRUE.equals(response.result)) {
                    deny(context, R.string.nc2_write_ban, AuthType.BANNED, callback);
                } else if (TextUtils.isEmpty(boardAlias) || !isWriting(actionType)) {
                    callback.onResult(true, AuthType.AUTHORIZED);
                } else {
                    checkBoard(serviceAlias, context, actionType, callback, boardAlias);
                }
            }
        });
    }

    private static boolean isWriting(ActionType actionType) {
        return actionType == ActionType.WRITE_ARTICLE || actionType == ActionType.WRITE_COMMENT
                || actionType == ActionType.WRITE_COMMENT_REPLY;
    }

    private static void checkBoard(String serviceAlias, final Context context, final ActionType actionType,
                                   final CheckPermissionCallback callback, String boardAlias) {
        Nc2Board.Permission.get(serviceAlias, boardAlias, new Nc2ApiCallback<Nc2Board.Permission>() {
            @Override
            public void onResult(Nc2ApiResponse<Nc2Board.Permission> response) {
                if (!response.isSuccess()) {
                    deny(context, R.string.nc2_fail, AuthType.FAILED, callback);
                    return;
                }
                // WRITE_ARTICLE reads articleWritable and both comment types read commentWritable;
                // a board that allows comments but not articles passes WRITE_COMMENT_REPLY and
                // refuses WRITE_ARTICLE.
                boolean writable = actionType == ActionType.WRITE_ARTICLE ? response.result.articleWritable : response.result.commentWritable;
                if (writable) {
                    callback.onResult(true, AuthType.AUTHORIZED);
                } else {
                    deny(context, R.string.nc2_write_missing_permission, AuthType.NO_BOARD_PERMISSION, callback);
                }
            }
        });
    }

    private static void deny(Context context, int message, AuthType authType, CheckPermissionCallback callback) {
        // With a null context the toast is skipped but the callback still gets the refusal.
        if (context != null) {
            IUUtil.showToast(context, message);
        }
        callback.onResult(false, authType);
    }
}
