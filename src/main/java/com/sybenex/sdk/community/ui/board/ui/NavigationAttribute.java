package com.sybenex.sdk.community.ui.board.ui;

/**
 * The parts of the navigation bar a contents view asks to show.
 */
public enum NavigationAttribute {
    Add,
    BI,
    Back,
    Cancel,
    Close,
    Confirm,
    Done,
    Edit,
    NavigationMenu,
    Search,
    SearchMode,
    SelectableTitle,
    Title,
    ToHome,
    Today
}
