/*
 * Stand-in for the APK-expansion downloader library's DownloaderClientMarshaller (Google's
 * downloader library, which no registry serves): only the call that bns2/AlarmReceiver makes.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class DownloaderClientMarshaller {

    /**
     * Starts the app's downloader service when its main expansion file
     * (main.&lt;versionCode&gt;.&lt;package&gt;.obb in the app's OBB folder) is missing, handing it the
     * extras of the intent that woke the caller.
     *
     * @return 0 when no download is required, 2 when the service was started
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        File main = new File(context.getObbDir(), "main." + info.versionCode + "." + packageName + ".obb");
        if (main.isFile()) {
            return 0;
        }
        Intent service = new Intent(context, serviceClass);
        if (notificationClient != null && notificationClient.getExtras() != null) {
            service.putExtras(notificationClient.getExtras());
        }
        context.startService(service);
        return 2;
    }
}
