package com.sybenex.sdk.community.ui.board.ui.uiutils;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;

import com.sybenex.sdk.community.ui.iu.IUWindowPanel;
import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.utils.CLog;

/**
 * This singleton stores device hardware attributes, and only calculates the initial setting.
 * After the calculation, the result is preserved such that it can be used later.
 * The role of the calculation logic is to calculate the hardware configuration and size.
 * <p/>
 * The Direction of CutOut has four locations:
 * <pre>
 *     - left
 *     - right
 *     - top
 *     - bottom
 * </pre>
 * **Caution** The navigation bar cannot be modified by this class.
 */
public class CutOutNavigationInfo {

    /**
     * NOTHING means "not detected". It is the starting value for both directions and stays so when
     * measuring stops early.
     */
    public enum Direction {
        NOTHING,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    /**
     * The TAG value of this class
     */
    private static String TAG = CutOutNavigationInfo.class.getSimpleName();

    /**
     * A singleton instance
     */
    private static CutOutNavigationInfo instance;

    /**
     * Initialization status
     */
    private boolean initialized;

    /**
     * cutOut location
     */
    private Direction cutOutDirection;

    /**
     * navigation location
     */
    private Direction navigationDirection;

    /**
     * cutOut size
     */
    private int cutOutSize;

    /**
     * navigation size
     */
    private int naviSize;

    private CutOutNavigationInfo() {
        this.cutOutSize = 0;
        this.naviSize = 0;

        this.navigationDirection = Direction.NOTHING;
        this.cutOutDirection = Direction.NOTHING;
        this.initialized = false;
    }

    /**
     * Created on first call. The same instance is returned for the rest of the process.
     */
    public static CutOutNavigationInfo getInstance() {
        if (instance == null) {
            instance = new CutOutNavigationInfo();
        }

        return instance;
    }

    /**
     * Calling up a view window and measuring cutOut and navigation bar size information.
     *
     * @param myWindow window whose display is measured
     * @param bView    view used for resources and cut out lookup
     */
    public void calculateHardwareValue(Window myWindow, View bView) {

        if(isInitialized()) {
            CLog.d(TAG, "It is already set.");
            return;
        }
        // getRealMetrics needs API 17. On older devices, initialized stays false, both directions
        // stay NOTHING, and every later call returns here again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        // Set before measuring, so the early return for "no cutout" below also counts as done and
        // is never retried.
        this.initialized = true;

        /*
         * The application area excludes the cutout and navigation bar regions,
         * so comparing it with the real display area identifies the hardware area and size.
         */
        Display display = myWindow.getWindowManager().getDefaultDisplay();

        // Returns the application area on the screen.
        DisplayMetrics appRealSize = new DisplayMetrics();
        // Returns all areas that can be drawn on the screen.
        DisplayMetrics realSize = new DisplayMetrics();

        // getMetrics gives the app area and getRealMetrics the whole display. Their difference is
        // the space taken by the cutout and the navigation bar.
        display.getMetrics(appRealSize);

        int appWidth = appRealSize.widthPixels;
        int appHeight = appRealSize.heightPixels;

        display.getRealMetrics(realSize);

        int realWidth = realSize.widthPixels;
        int realHeight = realSize.heightPixels;

        // Navigation Bar
        int navigationBarHeightId = bView.getContext().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // Read from the framework dimen whether or not a navigation bar is actually shown.
        naviSize = bView.getContext().getResources().getDimensionPixelSize(navigationBarHeightId);

        Rect cutOutRect = Util.getCutOutRect(IUWindowPanel.get() == null ? bView.getRootView() : IUWindowPanel.get().getRootView());

        // With no cutout, the method returns before the navigation bar direction is set. It stays
        // NOTHING, so ChangeUI applies no padding at all.
        if (cutOutRect.left ==0 && cutOutRect.right==0 && cutOutRect.top==0 && cutOutRect.bottom==0) {
            CLog.d(TAG, "CutOut can not be found.");
            return;
        } else if (cutOutRect.left > 0) {
            cutOutDirection = Direction.LEFT;
            cutOutSize = cutOutRect.left;
        } else if (cutOutRect.right > 0) {
            cutOutDirection = Direction.RIGHT;
            cutOutSize = cutOutRect.right;
        } else if (cutOutRect.top > 0) {
            cutOutDirection = Direction.TOP;
            cutOutSize = cutOutRect.top;
        } else if (cutOutRect.bottom > 0) {
            cutOutDirection = Direction.BOTTOM;
            cutOutSize =  cutOutRect.bottom;
        }

        int orientation = bView.getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: real width 2400, app width 2190, cutout 80, navi 130. Then 2400 - 2190 =
            // 210 = 80 + 130 with equal heights, so the bar is placed on the side away from the
            // cutout.
            if (appHeight == realHeight && (realWidth-appWidth) == (cutOutSize + naviSize)) {
                if (this.cutOutDirection != Direction.RIGHT) {
                    navigationDirection = Direction.RIGHT;
                } else {
                    navigationDirection = Direction.LEFT;
                }
            } else if ( (realWidth-appWidth) == cutOutSize &&
                        (realHeight-appHeight) == naviSize) {
                navigationDirection = Direction.BOTTOM;
            }
        } else {
            // In portrait, the bar is taken to be at the bottom whenever the widths are equal.
            if (realWidth == appWidth) {
                navigationDirection = Direction.BOTTOM;
            }
        }
    }

    public Direction getCutOutDirection() {
        return cutOutDirection;
    }

    public int getCutOutSize() {
        return cutOutSize;
    }

    public int getNaviSize() {
        return naviSize;
    }

    public Direction getNavigationDirection() {
        return navigationDirection;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
