/*
 * Declares the calls the article web view makes back into the screen that hosts it: article
 * loading, image viewing, editing, commenting, reporting, deletion, profiles, sharing, closing and
 * unknown errors. The hosting screen implements each one.
 */
package com.sybenex.sdk.community.ui.board.common.article;

import com.sybenex.sdk.community.board.api.Nc2Article;
import com.sybenex.sdk.community.board.api.Nc2Comment;

import java.util.List;

/**
 * What the article web view asks of the screen that shows it.
 */
public interface ArticleViewCallback {
    void onLoadedArticle(Nc2Article article);

    void onCallImageViewer(int position, List<String> imageUrls);

    void onCallModify(long articleId);

    void onCallWriteComment(long articleId);

    void onCallModifyComment(long commentId);

    void onCallClose();

    void onReceivedUnknownError();

    void onCallReportArticle(Nc2Article article);

    void onCallReportComment(Nc2Comment comment);

    void onDeletedArticle();

    void onCallOpenProfile(String userId, String userName, Nc2Article.GameUser gameUser);

    void onCallShare(String url);
}
