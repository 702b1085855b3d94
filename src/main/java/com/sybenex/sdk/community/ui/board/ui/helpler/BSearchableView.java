package com.sybenex.sdk.community.ui.board.ui.helpler;

/**
 * Contents that search with the navigation bar's search field.
 */
public interface BSearchableView {
    void search(String keyword);

    void suggest(String keyword);

    /** The keyword last searched, put back into the field when search mode opens. */
    String history();
}
