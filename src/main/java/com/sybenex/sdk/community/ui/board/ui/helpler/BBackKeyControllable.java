package com.sybenex.sdk.community.ui.board.ui.helpler;

/**
 * Contents that handle the back key themselves; true when they took it.
 */
public interface BBackKeyControllable {
    boolean onBackKeyPressed();
}
