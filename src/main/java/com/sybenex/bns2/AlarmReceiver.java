/*
 * When any broadcast arrives, the expansion-file downloader library is asked to start
 * OBBDownloaderService if a download is still needed. A failed package lookup is only printed.
 */
package com.sybenex.bns2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * 단순 브로드캐스트 리시버 구현.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, OBBDownloaderService.class);
        } 
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
