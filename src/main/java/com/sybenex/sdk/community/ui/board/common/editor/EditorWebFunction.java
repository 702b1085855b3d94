/*
 * Declares what the editor page may ask of the SDK. It reads which service, board, article and
 * comment are being edited, and whether this is a modification. It loads existing content, and
 * receives the title, thumbnail, contents and image count. It also takes a comment write request
 * and opens the image and video pickers.
 */
package com.sybenex.sdk.community.ui.board.common.editor;

/**
 * What the editor page asks of the SDK, through its nc2://api links and the nc2sdk bridge.
 */
public interface EditorWebFunction {
    EditorViewCallback getCallback();

    String getServiceAlias();

    String getBoardAlias();

    long getArticleId();

    long getCommentId();

    boolean isModify();

    void setFileToken(String token);

    void loadArticle(String boardAlias, long articleId);

    void loadComment(String boardAlias, long commentId);

    void applyTheme();

    void receivedImageCount(int imageCount);

    void receivedTitle(String title);

    void receivedThumbnail(String imagePath);

    void receivedContents(String contents);

    void requestWriteComment(String imagePath, String imageType);

    void openImagePicker(int count, String extra);

    void openVideoPicker();

    /**
     * Takes the same count, file token and URL that EditorViewCallback.onCallOpenPicker passes to
     * the screen.
     */
    void onCallOpenPicker(int maxCount, String fileToken, String url);

    void onJSError();
}
