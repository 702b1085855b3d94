/*
 * Base activity that picks a fullscreen or plain no-action-bar theme from RuntimeEnvironment and
 * locks orientation to the value reported by CommunityUI's status. It lets subclasses hide or show
 * the system bars. onCreate records the decor view's system UI flags after this setup, and
 * onDestroy writes them back, so flags changed through hideSystemUI or showSystemUI are reset to
 * the recorded value when the activity is destroyed. getStatusBarHeight and isPortraitMode are
 * read-only helpers for layout code.
 */
package com.sybenex.sdk.community.ui.iu.common;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.iu.utils.IUDeviceUtil;

public class IUActivity extends FragmentActivity {
    /**
     * Decor view system UI flags captured at the end of onCreate; 0 until then.
     */
    int backupSystemUi = 0;

    public int getStatusBarHeight() {
        Resources resources = getResources();
        // Asks the platform for its own status bar dimension; getIdentifier returns 0 when the
        // name is not found, which sends control to the fallback below.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) return resources.getDimensionPixelSize(resourceId);
        // Fallback in dp is 25 before Android M and 24 from M on, scaled by density and rounded
        // up, e.g. 24 × 2.625 = 63.0 gives 63 px, and 25 × 1.5 = 37.5 gives 38 px.
        float sbHeightMdpi = 25;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            sbHeightMdpi = 24;
        return (int) Math.ceil(sbHeightMdpi * resources.getDisplayMetrics().density);
    }

    @SuppressLint({"NewApi", "InlineApi"})
    public void hideSystemUI() {
        // Lays content out under the bars and hides both the status and navigation bars; IMMERSIVE
        // keeps them hidden while the user interacts, until a swipe from the edge brings them
        // back.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public boolean isPortraitMode() {
        return !IUDeviceUtil.isLandscape(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any view of the activity
        // is created.
        setTheme(RuntimeEnvironment.isFullScreen() ? android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen : android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        // An orientation value of 0 locks landscape; any other value locks portrait.
        if (CommunityUI.communityView().status().getOrientation() == 0) {
            IUDeviceUtil.lockOrientationLandscape(this);
        } else {
            IUDeviceUtil.lockOrientationPortrait(this);
        }
        // Recorded after the theme and orientation are applied, so onDestroy restores this state
        // rather than one left by hideSystemUI or showSystemUI.
        backupSystemUi = getWindow().getDecorView().getSystemUiVisibility();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().getDecorView().setSystemUiVisibility(backupSystemUi);

    }

    @SuppressLint({"NewApi", "InlineApi"})
    public void showSystemUI() {
        // Keeps the same layout flags as hideSystemUI but drops the hide flags, so the bars
        // reappear over the content without the layout shifting.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
