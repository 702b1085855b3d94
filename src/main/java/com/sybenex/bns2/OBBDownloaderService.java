package com.sybenex.bns2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The game's expansion-file (OBB) downloader service, which the downloader starts from
 * AlarmReceiver when the expansion files are missing. Where the files are to be fetched from is
 * told only by Google Play's licence service, which is not rebuilt here: the service says so and
 * stops.
 */
public class OBBDownloaderService extends Service {
	private static final String TAG = "OBBDownloaderService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w(TAG, "Expansion files are missing; their location needs Google Play's licence check, which is not available.");
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
