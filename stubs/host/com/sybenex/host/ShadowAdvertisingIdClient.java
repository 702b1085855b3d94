/*
 * Stand-in for Google Play services' advertising id (the device's service, not on this machine):
 * a Robolectric shadow of AdvertisingIdClient.getAdvertisingIdInfo that gives the device one
 * advertising id, made at random, with ad tracking allowed. Listed in
 * src/test/resources/robolectric.properties.
 */
package com.sybenex.host;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    private static String id;

    @Implementation
    protected static synchronized AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return new AdvertisingIdClient.Info(id, false);
    }

    @Resetter
    public static synchronized void reset() {
        id = null;
    }
}
