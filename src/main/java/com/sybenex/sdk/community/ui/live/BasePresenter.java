package com.sybenex.sdk.community.ui.live;

/**
 * Marker for the live screens' presenters.
 */
public interface BasePresenter {
}
