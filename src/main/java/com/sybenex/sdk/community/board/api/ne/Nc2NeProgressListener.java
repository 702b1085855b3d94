package com.sybenex.sdk.community.board.api.ne;

/**
 * Hears an upload's progress, in percent of the body written.
 */
public interface Nc2NeProgressListener {
    void onProgress(int percent);
}
