package com.sybenex.sdk.community.ui.board.common.editor;

/**
 * What the web editor asks of the screen that shows it.
 */
public interface EditorViewCallback {
    /** The editor is done (written, or left): the screen closes it. */
    void onCallClose();

    /** The page wants images: the count it has, the upload token and the upload URL. */
    void onCallOpenPicker(int count, String fileToken, String url);
}
