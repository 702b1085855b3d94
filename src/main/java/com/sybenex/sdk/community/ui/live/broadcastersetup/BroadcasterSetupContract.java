package com.sybenex.sdk.community.ui.live.broadcastersetup;

import com.sybenex.sdk.community.ui.live.BasePresenter;

/**
 * Presenter and view of the broadcast setup popup.
 */
public interface BroadcasterSetupContract {
    interface Presenter extends BasePresenter {
        void onPrepare(String title, String openType);
    }

    interface View {
        void showPrepare(String title, String openType);
    }
}
