package com.sybenex.android.mop;

/**
 * For the community tests: the mobile SDK's login session, as a login would store it.
 */
public class MobileSdkSession {
    public static void put(String session) {
        NcPreference.putSession(session);
    }
}
