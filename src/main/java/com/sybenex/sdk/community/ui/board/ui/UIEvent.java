package com.sybenex.sdk.community.ui.board.ui;

/**
 * Names of the events the community UI sends through SimpleEvent.
 */
public enum UIEvent {
    AutoScroll,
    Callback,
    ChangedTheme,
    CheckedAlarm,
    DeletedArticle,
    DeletedSchedules,
    ModifiedArticle,
    ModifiedComment,
    NewArticle,
    NewComment,
    ProfileRefresh,
    RefreshSchedules,
    UpdatedWidgetBadgeCount
}
