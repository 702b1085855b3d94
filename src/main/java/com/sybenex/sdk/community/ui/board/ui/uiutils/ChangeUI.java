/*
 * Pads a view so its content clears the navigation bar, and for non-board views the cutout, while
 * the device is in landscape. The one-argument form works only on API 29 and up and takes the
 * window from the IUWindowPanel singleton. The two-argument form fills the shared
 * CutOutNavigationInfo once, then picks padding from the side the navigation bar sits on. In
 * portrait the padding is left untouched.
 */
package com.sybenex.sdk.community.ui.board.ui.uiutils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.utils.CLog;

/**
 * Helper class to adjust view padding for the device's cut out and navigation bar.
 */
public class ChangeUI {

    private static String TAG = ChangeUI.class.getSimpleName();
    
    public static void resizeFit (View bView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            CLog.d(TAG, "padding calculation");
            resizeFit(IUWindowPanel.get().getWindow(), bView);
        }
    }

    /**
     * Change the padding of the community view in relation to the hardware location.
     *
     * @param bView The current community view
     */
    public static void resizeFit(Window myWindow, View bView) {
        Context context = bView.getContext();

        CutOutNavigationInfo info = CutOutNavigationInfo.getInstance();

        // Hardware values are measured only on first use, against the orientation at that moment,
        // and reused on every later call.
        if (!info.isInitialized()) {
            info.calculateHardwareValue(myWindow, bView);
        }

        if (info.getNavigationDirection() == CutOutNavigationInfo.Direction.NOTHING) {
            // No navigation bar location was detected, so no padding is applied.
            return;
        }

        int naviSize = info.getNaviSize();
        // Cutout padding stays 0 when no cutout was found, so the bottom case below then pads only
        // the navigation side.
        int cutoutSize = 0;

        if (info.getCutOutDirection() != CutOutNavigationInfo.Direction.NOTHING) {
            cutoutSize = info.getCutOutSize();
        }

        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (info.getNavigationDirection() == CutOutNavigationInfo.Direction.BOTTOM) {
                // Board views pad their inner boardMainLayout on the navigation side only; other
                // views pad themselves.
                if ( bView instanceof BCommunityView) {
                    bView.findViewById(R.id.boardMainLayout).setPadding(0, 0, 0, naviSize);
                } else {
                    // Example: a cutout of 80 and a navigation bar of 126 give padding left 80,
                    // right 80, bottom 126.
                    bView.setPadding(cutoutSize, 0, cutoutSize, naviSize);
                }
            } else if (info.getNavigationDirection() == CutOutNavigationInfo.Direction.RIGHT) {
                if ( bView instanceof BCommunityView) {
                    bView.findViewById(R.id.boardMainLayout).setPadding(0, 0, naviSize, 0);
                } else {
                    // Pads both sides by the bar size, so left and right padding stay equal.
                    bView.setPadding(naviSize, 0, naviSize, 0);
                }
            } else if (info.getNavigationDirection() == CutOutNavigationInfo.Direction.LEFT) {
                if ( bView instanceof BCommunityView) {
                    bView.findViewById(R.id.boardMainLayout).setPadding(naviSize, 0, 0, 0);
                } else {
                    bView.setPadding(naviSize, 0, naviSize, 0);
                }
            }
        }
    }
}
