/*
 * Declares what an article page may ask of the SDK. This covers setting up and loading the
 * article, with a reload flag, and loading or reloading its comments. It also covers the theme,
 * progress display, menu and profiles, a guild's server and id, delete, report, copy, share and
 * the image viewer. The rest are likes and scraps of the article, and likes and deletes of its
 * comments.
 */
package com.sybenex.sdk.community.ui.board.common.article;

import android.net.Uri;

import java.util.List;

/**
 * What the article page asks of the SDK through its nc2://api links.
 */
public interface ArticleWebFunction {
    ArticleViewCallback getCallback();

    String getServiceAlias();

    String getArticleBoardAlias();

    void initArticle();

    void loadArticle(boolean isReload);

    void reloadComment(int commentCount);

    void loadComment(long lastCommentId);

    void applyTheme();

    void openMenu();

    void openProfile(long commentId);

    void openProgress();

    void closeProgress();

    void setGuild(int serverId, String guildId);

    void callDelete();

    void callReport(long commentId);

    void callCopyUrl();

    void callShare();

    void callImageViewer(int index, List<String> list);

    void callWriteComment(Uri uri);

    void deleteComment(long commentId);

    void doLike();

    void doUnlike();

    void doScrap();

    void doCancelScrap();

    void doLikeComment(long commentId);

    void doUnLikeComment(long commentId);
}
