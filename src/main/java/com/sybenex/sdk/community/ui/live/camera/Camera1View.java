/*
 * Shows a camera preview over the activity through the legacy android.hardware.Camera API, with a
 * button that switches between front and back cameras. init inflates the layout. open asks for the
 * camera permission and, once it is granted, adds that layout to the activity content, opens a
 * camera and puts a new CameraSurfaceView into the preview container. close releases the camera
 * and removes the layout. The field cameraFront holds the facing found last, and each switch asks
 * chooseCamera for the opposite one.
 */
package com.sybenex.sdk.community.ui.live.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.live.LView;
import com.sybenex.sdk.community.utils.permission.PermissionUtils;

public class Camera1View extends LView {

	private CameraSurfaceView surfaceView;
	private Camera camera;
	/**
	 * Facing of the current camera, set as a side effect of findCamera; chooseCamera searches for
	 * the opposite facing.
	 */
	private int cameraFront = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private View rootView, container;
	private LinearLayout preview;

	public Camera1View(Context context) {
		super(context);
	}

	public Camera1View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Assumes the context is an Activity; any other Context makes the cast throw
	 * ClassCastException.
	 */
	public static ViewGroup activityContent(Context context) {
		return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
	}

	/**
	 * Example: with cameraFront at FRONT, findCamera(BACK) returns the back camera's id and sets
	 * cameraFront to BACK, so the next switch looks for FRONT. If no camera has the wanted facing,
	 * it returns without opening one.
	 */
	private void chooseCamera() {
		int cameraId;
		if (cameraFront == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
			if (cameraId < 0) {
				return;
			}
		} else {
			cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
			if (cameraId < 0) {
				return;
			}
		}
		this.camera = Camera.open(cameraId);
		this.surfaceView.refreshCamera(this.camera);
	}

	/**
	 * Scans camera ids from 0 to count-1 and returns the first whose facing matches, or -1; a
	 * match also overwrites cameraFront.
	 */
	private int findCamera(int target) {
		int numberOfCamera = Camera.getNumberOfCameras();
		int i;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (i = 0; i < numberOfCamera; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == target) {
				cameraFront = target;
				return i;
			}
		}
		return -1;
	}

	private boolean hasCamera(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void close() {
		releaseCamera();
		activityContent(getActivity()).removeView(rootView);
	}

	@Override
	public void init() {
		this.rootView = LayoutInflater.from(getActivity()).inflate(R.layout.m2dia_camera1_view, this, false);
		this.container = rootView.findViewById(R.id.camera1_view);

		this.preview = (LinearLayout) this.rootView.findViewById(R.id.camera_preview);

		ImageView moreButton = (ImageView) this.rootView.findViewById(R.id.btn_camera_more);

		moreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Camera.getNumberOfCameras() > 1) {
					// The release comes first, so this view holds no camera when chooseCamera
					// opens the other one.
					releaseCamera();
					chooseCamera();
				}
			}
		});

	}

	@Override
	public int layout() {
		return R.layout.m2dia_camera1_view;
	}

	protected void onDestroy() {
		close();
	}

	public void open() {
		PermissionUtils.checkRuntimePermissions(CommunityCore.getContext(),
			new String[]{ Manifest.permission.CAMERA }, new PermissionUtils.OnRequestRuntimePermissionListener() {
				@Override
				public void onRequestRuntimePermissionResult(boolean requestGranted) {
					if (requestGranted) {
						activityContent(getActivity()).addView(rootView);
						if(camera == null) {
							findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
							// This findCamera call also records the facing found, so the first
							// switch goes to the other camera. Without a front camera the back one is used.
							int cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
							if (cameraId < 0) {
								cameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
							}
							camera = Camera.open(cameraId);
							// Drops a surface view left by an earlier open, so the preview holds
							// only one.
							if (surfaceView != null) {
								preview.removeView(surfaceView);
							}
							surfaceView = new CameraSurfaceView(getActivity(), camera);
							preview.addView(surfaceView);
							surfaceView.refreshCamera(camera);
						}
					}
				}
			});
	}

}
