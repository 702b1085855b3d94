package com.sybenex.sdk.community.ui.board.common.editor;

import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.ui.iu.uri.IUri;

public class EditorUriBuilder {
    String boardAlias;
    int categoryId;
    long articleId;
    long commentId;
    String serviceAlias;
    boolean isModify;
    String imagePaths;

    public EditorUriBuilder setBoardAlias(String boardAlias) {
        this.boardAlias = boardAlias;
        return this;
    }

    public EditorUriBuilder setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public EditorUriBuilder setArticleId(long articleId) {
        this.articleId = articleId;
        return this;
    }

    public EditorUriBuilder setCommentId(long commentId) {
        this.commentId = commentId;
        return this;
    }

    public EditorUriBuilder setServiceAlias(String serviceAlias) {
        this.serviceAlias = serviceAlias;
        return this;
    }

    public EditorUriBuilder setModify(boolean modify) {
        isModify = modify;
        return this;
    }

    public EditorUriBuilder setImagePaths(String imagePaths) {
        this.imagePaths = imagePaths;
        return this;
    }

    /**
     * Each id segment is added only under the one before it: a comment id needs an article id
     * above 0, and both need a non-empty board alias. For example, board "free", article 5,
     * comment 9 and category 3 give the lowercased WriteForm host, then /free/5/9, then the
     * categoryId parameter with value 3.
     */
    public Uri build() {
        StringBuilder sb = new StringBuilder();
        sb.append("nc2://");
        sb.append(IUri.Host.WriteForm.toString().toLowerCase());
        // Records whether a '?' has been written, so each later parameter is joined with '&'
        // instead.
        boolean hasParam = false;
        if (!TextUtils.isEmpty(boardAlias)) {
            sb.append("/");
            sb.append(Uri.encode(boardAlias));

            if (articleId > 0) {
                sb.append("/");
                sb.append(articleId);

                if (commentId > 0) {
                    sb.append("/");
                    sb.append(commentId);
                }
            }
            // Category id is written only inside the board alias branch, so without a board alias
            // it is dropped.
            if (categoryId > 0) {
                sb.append("?");
                sb.append(IUri.Param.categoryId);
                sb.append("=");
                sb.append(categoryId);
                hasParam = true;
            }
        }

        if (!TextUtils.isEmpty(serviceAlias)) {
            if (hasParam) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append(IUri.Param.serviceAlias);
            sb.append("=");
            sb.append(Uri.encode(serviceAlias));
            hasParam = true;
        }

        // A false modify flag writes nothing rather than a false value.
        if (isModify) {
            if (hasParam) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append(IUri.Param.isModify);
            sb.append("=true");
            hasParam = true;
        }

        if (!TextUtils.isEmpty(imagePaths)) {
            if (hasParam) {
                sb.append("&");
            } else {
                sb.append("?");
            }
            sb.append(IUri.Param.imagePaths);
            sb.append("=");
            sb.append(Uri.encode(imagePaths));
        }

        return Uri.parse(sb.toString());
    }
}
