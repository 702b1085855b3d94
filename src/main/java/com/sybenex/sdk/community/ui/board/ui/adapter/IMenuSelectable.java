package com.sybenex.sdk.community.ui.board.ui.adapter;

/**
 * Receives the position of the menu item the user selected.
 */
public interface IMenuSelectable {
    void onSelectedMenu(int position);
}
