/*
 * Keeps one shared full-screen dialog that hosts overlay views for the activity. Attached views go
 * into a container from the layout, and popups go straight into the window's decor view above it.
 * While a popup is present, it takes touches and the back key closes the newest one. Otherwise
 * touches go to the topmost `IUWindow` that claims them, or on to the activity of the bottom-most
 * view. The static helpers create and show the panel on demand, and they dismiss it once neither
 * attached views nor popups remain.
 */
package com.sybenex.sdk.community.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sybenex.sdk.community.board.api.RuntimeEnvironment;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.iu.IUWindow;
import com.sybenex.sdk.community.utils.CLog;

public class WidgetWindowPanel extends Dialog {

    private static final String TAG = WidgetWindowPanel.class.getSimpleName();

    public static final int BEHIND = -1;

    public static final int FRONT = 1;

    /**
     * The single live panel, or null when none exists; `createWindow` sets it, and `dismiss` and
     * `closeCheck` clear it.
     */
    private static WidgetWindowPanel pannel;

    /**
     * Container found in `init`; index 0 is drawn bottom-most, and the last child is topmost.
     */
    private ViewGroup viewRoot;

    private WidgetWindowPanel(final Context context) {
        super(context, R.style.boardMain);
        init();
    }

    /**
     * Reuses or creates the panel, and skips the add when a view of exactly the same class is
     * already attached, since `getView` compares classes by equality. For example, attaching a
     * second instance of the same view class returns the panel unchanged.
     */
    public static WidgetWindowPanel attachView(View view) {
        WidgetWindowPanel panel = createWindow(view.getContext());
        if(panel.getView(view.getClass()) != null)// 동일한 뷰가 등록된 상태라면 아무것도 하지 않는다.
            return panel;

        // Inserting at index 0 places the new view beneath every attached view, so it is the last
        // one tried in `dispatchTouchEvent`.
        panel.addViewBehind(view);
        showInternal();
        return panel;
    }

    /**
     * Dismisses and clears the panel only when no popup is open and the container is empty;
     * exceptions are swallowed, so a failed check leaves the panel as it was.
     */
    private static void closeCheck() {
        try {
            if (WidgetWindowPanel.get() != null && !WidgetWindowPanel.get().hasPopup() && WidgetWindowPanel.get().viewRoot.getChildCount() == 0) {
                WidgetWindowPanel.get().dismiss();
                pannel = null;
                CLog.e(TAG, "IU Window Panel is closed now.");
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Removes the popup from the decor view, then lets `closeCheck` close the panel if nothing
     * else is left.
     */
    public static void closePopup(View view) {
        try {
            WidgetWindowPanel pannel = WidgetWindowPanel.get();
            if(pannel != null && pannel.getPanelDecorView() != null)
                pannel.getPanelDecorView().removeView(view);

            closeCheck();
        } catch (Exception ignore) {
        }
    }

    /**
     * Synchronized so concurrent callers share one panel; the context of the first caller is the
     * one kept, and later contexts are ignored.
     */
    public static synchronized WidgetWindowPanel createWindow(final Context context) {
        if (WidgetWindowPanel.get() != null)
            return WidgetWindowPanel.get();

        CLog.e(TAG, "IU Window Panel is ready now.");
        pannel = new WidgetWindowPanel(context);
        return pannel;
    }

    public static void detachView(View view) {
        if (WidgetWindowPanel.get() != null) {
            WidgetWindowPanel.get().removeView(view);

            closeCheck();
        }
    }

    public static WidgetWindowPanel get() {
        return pannel;
    }

    /**
     * Returns `GONE` both when there is no panel and when no view of that class is attached.
     */
    @Deprecated
    public static int getVisibility(View view) {
        if (WidgetWindowPanel.get() != null) {
            View attachedView = WidgetWindowPanel.get().getView(view.getClass());
            if (attachedView != null) {
                return attachedView.getVisibility();
            }
        }
        return View.GONE;
    }

    public static boolean isVisibility() {
        WidgetWindowPanel panel = WidgetWindowPanel.get();
        boolean visible = false;
        if (panel != null) {
            try {
                // A `NullPointerException` from a missing window is caught, and the result stays
                // false.
                visible = WidgetWindowPanel.get().getWindow().getDecorView().getVisibility() == View.VISIBLE;
            } catch (NullPointerException ignore) {
            }
        }
        return visible;
    }

    public static void openPopup(View view) {
        WidgetWindowPanel panel = createWindow(view.getContext());
        // Adding to the decor view rather than the container is what makes `hasPopup` true while
        // this view stays attached.
        panel.getPanelDecorView().addView(view);
        showInternal();
    }

    @Deprecated
    public static void setVisibility(View view, int visibility) {
        if (WidgetWindowPanel.get() != null) {
            View attachedView = WidgetWindowPanel.get().getView(view.getClass());
            if (attachedView != null) {
                attachedView.setVisibility(visibility);
            }
        }
    }

    /**
     * `hide` only hides the window, so the attached views and the singleton remain for a later
     * `show`.
     */
    public static void setVisibility(boolean visibility) {
        if (WidgetWindowPanel.get() != null)
            if(visibility)
                WidgetWindowPanel.get().show();
            else
                WidgetWindowPanel.get().hide();
    }

    private static void showInternal() {
        // Assumes the panel exists; both callers run `createWindow` first.
        if (!WidgetWindowPanel.get().isShowing())
            WidgetWindowPanel.get().show();
    }

    /**
     * The decor view's last child is the most recently opened popup, so the back key closes popups
     * newest first.
     */
    private View getLatestPopupView() {
        return getPanelDecorView().getChildAt(getPanelDecorView().getChildCount() - 1);
    }

    private ViewGroup getPanelDecorView() {
        return (ViewGroup) getWindow().getDecorView();
    }

    /**
     * Uses the context of the view at index 0, which is the most recent one added through
     * `addViewBehind`.
     */
    private Activity getActivity() {
        if (viewRoot.getChildCount() > 0 && viewRoot.getChildAt(0).getContext() instanceof Activity) {
            return (Activity)viewRoot.getChildAt(0).getContext();
        }
        return null;
    }

    /**
     * decor view 에 팝업 뷰가 추가되어 있는 상태인지 여부를 확인한다.
     */
    private boolean hasPopup() {
        return getPanelDecorView().getChildCount() > 1;
    }

    /**
     * Copies the event into the activity's window on KitKat and later, and reports it handled
     * whatever the outcome. On older versions it dispatches directly to the activity's decor view;
     * it returns false when no activity context is found.
     */
    private boolean passingTouch(MotionEvent event) {
        if(viewRoot.getChildCount() > 0 && viewRoot.getChildAt(0).getContext() instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MotionEvent ev = MotionEvent.obtain(event);
                ((Activity) viewRoot.getChildAt(0).getContext()).getWindow().injectInputEvent(ev);
                return true;
            } else {
                return ((Activity) viewRoot.getChildAt(0).getContext()).getWindow().getDecorView().dispatchTouchEvent(event);
            }
        }

        return false;
    }

    private void updateSystemUiVisibility() {
        // Hides the status and navigation bars in sticky immersive mode while keeping the layout
        // stable behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void addViewBehind(View view) {
        if (viewRoot != null)
            viewRoot.addView(view, 0);
    }

    public void addViewFront(View view) {
        if (viewRoot != null)
            viewRoot.addView(view);
    }

    @Override
    public void dismiss() {
        // Walks from the last index down so that each removal leaves the remaining indices valid.
        for(int i = viewRoot.getChildCount() - 1; i >= 0; i--)
            removeView(viewRoot.getChildAt(i));

        pannel = null;
        CLog.e(TAG, "IU Window Panel is closed now.");
        super.dismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On the back key, the newest popup is closed first. Without a popup, attached `IUWindow`
        // views are asked in index order, and the first that handles it stops the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 뒤로 가기 처리
            if(hasPopup()) {
                closePopup(getLatestPopupView());// iu popup close
                return true;
            } else {
                for (int i = 0; i < viewRoot.getChildCount(); i++) {
                    View view = viewRoot.getChildAt(i);
                    if (view instanceof IUWindow) {
                        if (((IUWindow) view).onBackKeyPressed())
                            return true;
                    }
                }
            }
        }

        // Every key event, including an unhandled back, is offered to `IUWindow` children; if none
        // consumes it, it goes to the activity and then to the dialog itself, and the activity's
        // result is ignored.
        for (int i = 0; i < viewRoot.getChildCount(); i++) {
            View view = viewRoot.getChildAt(i);
            if (view instanceof IUWindow) {
                if (view.dispatchKeyEvent(event))
                    return true;
            }
        }

        Activity activity = getActivity();
        if (activity != null)
            activity.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With a popup open, all touches use normal dialog dispatch and never reach the activity.
        if (hasPopup())
            return super.dispatchTouchEvent(ev);

        // Visits children from top to bottom, so where two `IUWindow` views both claim a point,
        // the upper one receives the touch.
        for (int i = viewRoot.getChildCount() - 1; i >= 0; i--) {
            if (viewRoot.getChildAt(i) instanceof IUWindow) {
                IUWindow iuWindow = (IUWindow) viewRoot.getChildAt(i);
                if (iuWindow.isConsumedTouchEvent(ev.getX(), ev.getY()))
                    return View.class.cast(iuWindow).dispatchTouchEvent(ev);
            }
        }

        return passingTouch(ev);
    }

    public View getRootView() {
        return viewRoot;
    }

    /**
     * Returns the first child whose runtime class equals `clazz` exactly, so a subclass instance
     * does not match.
     */
    public View getView(Class clazz) {
        if (viewRoot != null) {
            View attachedView;
            for (int i = 0; i < viewRoot.getChildCount(); i++) {
                attachedView = viewRoot.getChildAt(i);
                if (attachedView.getClass() == clazz)
                    return attachedView;
            }
        }
        return null;
    }

    protected void init() {
        // Runs from the constructor, so `viewRoot` is set before any static helper adds views.
        setContentView(R.layout.iu_window);
        viewRoot = (ViewGroup) findViewById(R.id.iuWindowRoot);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Non-cancelable, so the back key never dismisses the dialog by default and is left to
        // `dispatchKeyEvent`.
        setCancelable(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time focus changes.
        updateSystemUiVisibility();
    }

    public void removeView(View view) {
        if (viewRoot != null)
            viewRoot.removeView(view);
    }

    @Override
    public void show() {
        if (RuntimeEnvironment.isFullScreen()) {
            // In full-screen mode the window is non-focusable at the moment it appears, with the
            // immersive flags already applied. Focusability is restored after `super.show()` so
            // the panel can still receive key events.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            updateSystemUiVisibility();
        }
        super.show();
        if(RuntimeEnvironment.isFullScreen())
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
