/*
 * Base view that runs ChangeUI.resizeFit on itself right after the parent's init, so every
 * subclass is resized during its initialization.
 */
package com.sybenex.sdk.community.ui.board.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.sybenex.sdk.community.ui.board.ui.uiutils.ChangeUI;

public abstract class BChangeSizeView extends BView {

    public BChangeSizeView(Context context) {
        super(context);
    }

    public BChangeSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BChangeSizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        ChangeUI.resizeFit(this);
    }
}
