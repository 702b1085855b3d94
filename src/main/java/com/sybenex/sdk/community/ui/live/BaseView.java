package com.sybenex.sdk.community.ui.live;

import com.sybenex.sdk.community.live.CommunityLiveError;

/**
 * What every live view shows for its presenter T: progress, a message and an error.
 */
public interface BaseView<T> {
    void onOpenProgress();

    void onCloseProgress();

    void onShowMessage(String message);

    void onError(CommunityLiveError error);
}
