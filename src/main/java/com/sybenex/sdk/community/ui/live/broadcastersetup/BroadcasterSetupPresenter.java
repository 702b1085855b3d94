package com.sybenex.sdk.community.ui.live.broadcastersetup;

/**
 * Hands the chosen title and open type on to the setup view, which opens the broadcaster.
 */
public class BroadcasterSetupPresenter implements BroadcasterSetupContract.Presenter {

    private final BroadcasterSetupContract.View view;

    public BroadcasterSetupPresenter(BroadcasterSetupContract.View view) {
        this.view = view;
    }

    @Override
    public void onPrepare(String title, String openType) {
        view.showPrepare(title, openType);
    }
}
