/*
 * Sorts the active network into three ints for callers: none, Wi-Fi or mobile, using the
 * deprecated NetworkInfo API.
 */
package com.sybenex.android.mop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /**
     * TYPE_WIFI or TYPE_MOBILE for a connected network (any other kind counts as mobile), else
     * TYPE_NOT_CONNECTED.
     */
    @SuppressWarnings("deprecation")
    public static int getConnectivityState(Context context) {
        if (context == null) {
            return TYPE_NOT_CONNECTED;
        }

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end as TYPE_NOT_CONNECTED below.
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as not connected.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return TYPE_NOT_CONNECTED;
        }

        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }
}
