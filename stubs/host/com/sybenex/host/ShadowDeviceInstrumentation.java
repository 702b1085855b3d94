/*
 * Stand-in for the device's refusal to start a screen of an app that is not installed: a device
 * throws ActivityNotFoundException, which Google sign-in and the Facebook SDK catch to go on
 * without Google Play services or the Facebook app, neither of which this machine has. Robolectric
 * records every start instead; this shadow of Instrumentation (listed in robolectric.properties)
 * refuses a start that names another app's package missing from the device (the system's own
 * permission controller and system UI, which asks for screen capture, are there), and records the
 * others as before.
 */
package com.sybenex.host;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

@Implements(Instrumentation.class)
public class ShadowDeviceInstrumentation extends ShadowInstrumentation {

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                                               Intent intent, int requestCode, Bundle options) {
        refuseMissingApp(intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    @Implementation
    @Override
    protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
                                                               Intent intent, int requestCode, Bundle options) {
        refuseMissingApp(intent);
        return super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
    }

    private static void refuseMissingApp(Intent intent) {
        String app = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        Context context = RuntimeEnvironment.getApplication();
        // The app itself, the system's permission controller, which asks the user for permissions,
        // and the system UI, which asks for screen capture.
        if (app == null || app.equals(context.getPackageName()) || app.equals(context.getPackageManager().getPermissionControllerPackageName())
                || app.equals("com.android.systemui")) {
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(app, 0);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("system has no app for " + intent);
            throw new ActivityNotFoundException("No Activity found to handle " + intent);
        }
    }
}
