package com.sybenex.sdk.community.utils.permission;

import android.graphics.Bitmap;

/**
 * What the foreground notification of a screen recording shows: MediaProjectionAccessService
 * builds it from these values, and a tap on it stops the recording.
 */
public class NotificationParams {
    public String title;
    public String text;
    /** A drawable resource id; 0 leaves the notification without a small icon. */
    public int smallIcon;
    public Bitmap largeIcon;
}
