package com.sybenex.sdk.community.ui.iu;

/**
 * A listener of the community UI: each event arrives as one callback URI string.
 */
public interface ICallback {
    void onResult(String uri);
}
