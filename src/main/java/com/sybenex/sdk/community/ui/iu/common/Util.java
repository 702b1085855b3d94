/*
 * Static helpers for dp/px conversion, screen size, keyboard height, colored substrings and
 * display cutouts. The cutout helpers act only on API 28 and later and read insets from an
 * attached view. They swallow exceptions and return null or an all-zero rect, so callers need no
 * version checks.
 */
package com.sybenex.sdk.community.ui.iu.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.sybenex.sdk.community.utils.CLog;

public class Util {
    private static final String TAG = "Util";
    /**
     * Multiplies by the system display density and truncates, e.g. 10dp at density 2.75 gives 27.5
     * and returns 27. It returns 0 if the density cannot be read.
     */
    public static int dpToPx(float dp) {
        float density;
        try {
            density = Resources.getSystem().getDisplayMetrics().density;
        } catch (Exception e) {
            return 0;
        }
        return (int) (dp * density);
    }

    /**
     * Divides by the system density and truncates, e.g. 100px at density 2.75 gives 36.36 and
     * returns 36.
     */
    public static int pxToDp(int px) {
        float density;
        try {
            density = Resources.getSystem().getDisplayMetrics().density;
        } catch (Exception e) {
            return 0;
        }
        return (int) (px / density);
    }

    /**
     * Width in pixels from the display metrics of the given context's resources.
     */
    public static int getDeviceWidth(Context mContext) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getDeviceHeight(Context mContext) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Last measured gap between the root view's height and the bottom of the visible frame. The
     * layout listeners that checkKeyboardHeight registers write it.
     */
    private static int previousHeightDiffrence = 0;
    /**
     * Each call registers a new global layout listener and returns the value already stored, so
     * the first call returns 0 or a result left by an earlier listener. The current layout's value
     * appears only after a later layout pass, e.g. a root height of 2000 with a visible bottom of
     * 1200 stores 800.
     */
    public static int checkKeyboardHeight(final View parentLayout) {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);

                        int screenHeight = parentLayout.getRootView().getHeight();
                        int heightDifference = screenHeight - (r.bottom);
                        previousHeightDiffrence = heightDifference;
                    }
                });

        return previousHeightDiffrence;
    }

    /**
     * Colors the first occurrence of substring, e.g. "Hello world" with "world" spans indices 6 to
     * 11. substring is expected to occur in originalString.
     */
    public static SpannableString getSpannableTextColor(String originalString, String substring , int color) {
        SpannableString content = new SpannableString(originalString);
        final int offset = originalString.indexOf(substring);
        content.setSpan(new ForegroundColorSpan(color), offset, substring.length() + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    /**
     * Casts context to Activity and reads the height of the window's content area, which is 0
     * before layout.
     */
    public static int getRealDeviceHeight(Context context) {
        return ((Activity)context).getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight();
    }

    /**
     * Returns null when the view has no insets because it is not attached, when the display has no
     * cutout, or when the call throws.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static DisplayCutout getCutOut(final View view) {
        try {
            WindowInsets insets = view.getRootWindowInsets();

            if(insets != null && insets.getDisplayCutout() != null) {
                return insets.getDisplayCutout();
            }
        } catch (Exception e) {
        }
        return null;
    }

    // 디스플레이 "컷아웃" 모드를 사용하겠다는 설정으로, 레터박스를 처리하는 루틴
    public static void setCutOutMode(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;

        try {
            final DisplayCutout cutout = getCutOut(window.getDecorView());

            if (cutout != null) {
                final int flag = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

                // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations, and
                // SHORT_EDGES lets content draw into the cutout along the short edges.
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                window.getAttributes().layoutInDisplayCutoutMode = flag;
                // setAttributes reapplies the edited layout params; changing the object from
                // getAttributes alone does not update the window.
                window.setAttributes(window.getAttributes());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the cutout's safe insets as a Rect. Every field stays 0 for a null view, an API
     * below 28, no cutout, or an error, which is logged.
     */
    public static Rect getCutOutRect(final View view) {
        final Rect rect = new Rect();

        if(view == null) return rect;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                final DisplayCutout cutout = getCutOut(view);

                if (cutout != null) {
                    rect.top = cutout.getSafeInsetTop();
                    rect.left = cutout.getSafeInsetLeft();
                    rect.right = cutout.getSafeInsetRight();
                    rect.bottom = cutout.getSafeInsetBottom();
                }
            } catch(Exception e) {
                CLog.e(TAG, "check cutout error.");
            }
        }

        return rect;
    }
}
