/*
 * Registers a finished recording with the system media scanner and reports the resulting path and
 * content Uri through Callback. Each scanFile call opens a new connection, requests the scan once
 * it connects, and disconnects when the scan completes.
 */
package com.sybenex.sdk.community.record;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 인코딩한 비디오/오디오 파일을 MediaScanner 에서 읽을 수 있도록 하기 위한 util 클래스
 */

class MediaScanner {
	private static final String TAG = "MediaScanner";
	private MediaScannerConnection mMediaScannerConnection;

	public MediaScanner() {
	}

	public void scanFile(Context context, final String fileName, final Callback callback) {
		mMediaScannerConnection = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {
				if (mMediaScannerConnection != null) {
					// Passing a null MIME type lets the scanner infer the type from the file
					// extension.
					mMediaScannerConnection.scanFile(fileName, null);
				}
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				if (mMediaScannerConnection != null) {
					// Disconnects before invoking the callback, so each connection serves exactly
					// one file.
					mMediaScannerConnection.disconnect();
				}
				if (callback != null) {
					callback.onCompleted(path, uri);
				}
			}
		});
		mMediaScannerConnection.connect();
	}



	interface Callback {
		void onCompleted(String path, Uri uri);
	}
}
