package com.sybenex.sdk.community.ui.live.camera;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.ui.live.utils.MoveEventUtil;

/**
 * STAND-IN for the broadcaster's camera preview (a device, not rebuilt): a small movable frame
 * holding a CameraTextureView, shown only while the camera is on. No camera is opened.
 */
public class Camera2View extends LView {
    private CameraTextureView textureView;

    public Camera2View(LView parent, boolean isCameraOn, boolean isMicOn) {
        super(parent.getContext());
        setVisibility(isCameraOn ? VISIBLE : GONE);
    }

    @Override
    protected void init() {
        textureView = new CameraTextureView(getContext());
        textureView.setAspectRatio(3, 4);
        setBackgroundColor(Color.DKGRAY);
        addView(textureView, new FrameLayout.LayoutParams(Util.dpToPx(90), Util.dpToPx(120)));
    }

    @Override
    protected int layout() {
        return 0;
    }

    /** The preview follows the finger through moveEventUtil. */
    public void open(MoveEventUtil moveEventUtil) {
        setOnTouchListener(moveEventUtil.getOnTouchListener());
    }

    public void close() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
