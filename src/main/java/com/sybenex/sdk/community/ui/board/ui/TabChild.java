package com.sybenex.sdk.community.ui.board.ui;

/**
 * A page inside a tabbed contents view.
 */
public interface TabChild {
    void onSelectedTab();

    void toTheTop();
}
