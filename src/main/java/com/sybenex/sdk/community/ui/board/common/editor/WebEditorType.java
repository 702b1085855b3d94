/*
 * Maps text to an editor kind by a case-insensitive match on the constant names; null or unmatched
 * text yields ARTICLE.
 */
package com.sybenex.sdk.community.ui.board.common.editor;

public enum WebEditorType {
    ARTICLE,
    COMMENT;

    public static WebEditorType whatIs(String text) {
        if (ARTICLE.toString().equalsIgnoreCase(text)) {
            return ARTICLE;
        } else if (COMMENT.toString().equalsIgnoreCase(text)) {
            return COMMENT;
        } else {
            return ARTICLE;
        }
    }
}
