/*
 * Registers itself for its holder's callbacks and points the held camera's preview at its surface
 * whenever the surface is created or changes. Any failure while doing so is swallowed.
 */
package com.sybenex.sdk.community.ui.live.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the preview of an android.hardware.Camera; refreshCamera points it at another camera.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;

    public CameraSurfaceView(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    public void refreshCamera(Camera camera) {
        this.camera = camera;
        // Without a camera or a surface there is nothing to draw on, but the new camera is still
        // kept so surfaceCreated can start it later.
        if (camera == null || getHolder().getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped first, so the display is rebound while no preview is running,
            // and then started again.
            camera.stopPreview();
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (Exception e) {
            // the preview stays off
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        refreshCamera(camera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refreshCamera(camera);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
