package com.sybenex.sdk.community.ui.iu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.ui.R;
import com.sybenex.sdk.community.ui.board.ui.BCommunityView;
import com.sybenex.sdk.community.ui.board.ui.uiutils.ChangeUI;
import com.sybenex.sdk.community.ui.iu.common.Util;
import com.sybenex.sdk.community.utils.CLog;

/**
 * An extended class of Dialog, which is the basis of SDK's UI.<br>
 * It is intended to be used as a singleton.
 */
public class IUWindowPanel extends Dialog {

    /**
     * It is placed behind the IUWindowPanel.
     */
    public static final int BEHIND = -1;
    /**
     * It is placed in front of IUWindowPanel.
     */
    public static final int FRONT = 1;
    private static final String TAG = IUWindowPanel.class.getSimpleName();
    /**
     * Holds the single panel. It is null before the first createWindow and after dismiss.
     */
    private static IUWindowPanel pannel;
    private ViewGroup viewRoot;
    private boolean isVisibility = false;

    /**
     * Private constructor - IUWindowPanel supports only single instance
     *
     * @param context Context of activity to show IU window
     */
    private IUWindowPanel(Context context) {
        super(context, R.style.boardMain);
        init();
    }

    /**
     * Place the view in front of IUWindowPanel. This is used with the FRONT constant
     *
     * @param v window object to put
     * @return rootWindow
     */
    public static IUWindowPanel attachView(View v) {

        return attachView(v, FRONT);
    }

    /**
     * Place a view in front or behind IUWindowPanel. Value of pos must be IUWindowPanel.FRONT or IUWindowPanel.BEHIND.
     *
     * @param v   window object to put
     * @param pos display order / IUWindowPanel.FRONT or IUWindowPanel.BEHIND
     * @return rootWindow
     */
    public static IUWindowPanel attachView(View v, int pos) {

        IUWindowPanel rootWindow = IUWindowPanel.createWindow(v.getContext());

        // Only one view per exact class is kept. A repeated attach returns the existing panel
        // without showing it.
        if (rootWindow.getView(v.getClass()) != null) {
            return rootWindow;
        }

        switch (pos) {
            case FRONT:
                rootWindow.addViewFront(v);
                break;
            case BEHIND:
                rootWindow.addViewBehind(v);
                break;
            // Any other pos adds nothing but still shows the panel.
            default:
                break;
        }

        showInternal();

        return rootWindow;
    }

    /**
     * Forces hardware acceleration unless the hardwareAccelerated metadata is set to false.
     */
    private void checkForceHardwareAccelerated() {
        try {

            ApplicationInfo ai = this.getContext()
                    .getPackageManager()
                    .getApplicationInfo(this.getContext().getPackageName(), PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                // Hardware acceleration is on unless the key is set to false. If the app has no
                // metadata bundle at all, no flag is set.
                boolean bHardwareAccelerated = ai.metaData.getBoolean("com.sybenex.sdk.community.ui.hardwareAccelerated", true);
                if (bHardwareAccelerated) {
                    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                }
            }

        } catch (Exception ignored) {
            CLog.w(TAG, "Exception : ", ignored);
        }
    }

    /**
     * Closes the panel only when no popup remains in the decor view and viewRoot has no children.
     * Any exception is ignored.
     */
    private static void closeCheck() {

        try {
            if (get() != null) {
                boolean hasPopup = true;
                if (!get().hasPopup()) {
                    hasPopup = false;
                }

                int childcount = get().viewRoot.getChildCount();
                CLog.d(TAG, "closeCheck hasNonPopup : " + !hasPopup + " | childCount : " + childcount);
                if (!hasPopup && childcount == 0) {
                    get().dismiss();
                    pannel = null;
                    CLog.e(TAG, "IU Window Panel is closed now.");
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Closing the popup window.<br>
     * Anything that extends the IUWindow class or the window object is closed.
     *
     * @param v popup window object to close
     */
    public static void closePopup(View v) {
        try {
            IUWindowPanel rootWindow = IUWindowPanel.get();

            if (rootWindow != null && rootWindow.getPanelDecorView() != null) {
                rootWindow.getPanelDecorView().removeView(v);
            }

            closeCheck();
        } catch (Exception ignored) {
        }
    }

    /**
     * Create IUWindowPanel object in Singleton. create instance of IUWindowPanel
     *
     * @param c Context of activity to show IU window
     * @return IUWindowPanel instance
     */
    public static synchronized IUWindowPanel createWindow(Context c) {

        // Only the first caller's context is used. Later contexts are ignored while a panel
        // exists.
        if (IUWindowPanel.get() != null) {
            return IUWindowPanel.get();
        }

        CLog.e(TAG, "IU Window Panel is ready now.");

        pannel = new IUWindowPanel(c);

        return pannel;
    }

    /**
     * Remove the view object. This method is supported only in the IU object.
     *
     * @param v window object to be removed
     */
    public static void detachView(View v) {
        if (IUWindowPanel.get() != null) {
            IUWindowPanel.get().removeView(v);

            closeCheck();
        }
    }

    /**
     * Obtain the instance of the singleton.<br>
     *
     * @return IUWindowPanel instance
     */
    public static IUWindowPanel get() {
        return pannel;
    }

    /**
     * Refers to an activity containing the window object.<br>
     * This is used internally when necessary.
     *
     * @return Activity instance
     */
    private Activity getActivity() {
        // The activity is taken from the first child's context. Null when there are no children or
        // the context is not an Activity.
        if (viewRoot.getChildCount() > 0 && viewRoot.getChildAt(0).getContext() instanceof Activity) {
            return (Activity) viewRoot.getChildAt(0).getContext();
        }
        return null;
    }

    /**
     * Gets the most recently active window view <br>
     *
     * @return popupWindow or community window view
     */
    private View getLatestPopupView() {

        // The last decor child is the newest, because openPopup appends with addView.
        return getPanelDecorView().getChildAt(getPanelDecorView().getChildCount() - 1);

    }

    /**
     * Check if IUview is active<br>
     *
     * @return result popupWindow or community active
     */
    private boolean hasPopup() {
        boolean result = false;
        // The decor view may also hold the system bar background views. If the last child is one
        // of them, those are subtracted: 2 when there are 3 children, otherwise 1. For example,
        // content plus both bar views gives 3 - 2 = 1, so there is no popup.
        int viewId = get().getLatestPopupView().getId();
        if (viewId != android.R.id.navigationBarBackground
                && get().getLatestPopupView().getId() != android.R.id.statusBarBackground) {
            CLog.d(TAG, "hasPopup");

            if (getPanelDecorView().getChildCount() > 1) {
                result = true;
            }

        } else {
            int count = getPanelDecorView().getChildCount() - (getPanelDecorView().getChildCount() == 3 ? 2 : 1);

            if (count > 1) {
                result = true;
            }
        }

        return result;
    }

    public static boolean isVisibility() {
        if (get() != null) {
            return get().isShowing();
        }

        return false;
    }

    /**
     * Pop up the popup window.<br>
     * The view is added to the panel's decor view and the panel is shown.
     *
     * @param v popup window object to open
     */
    public static void openPopup(View v) {
        // Popups go into the decor view, outside viewRoot. hasPopup counts them; getView does not.
        IUWindowPanel rootWindow = IUWindowPanel.createWindow(v.getContext());
        rootWindow.getPanelDecorView().addView(v);
        showInternal();
    }

    /**
     * When the motion event of touch or click occurs internally, it should be delivered to the window outside iu area.<br>
     *
     * @param event object containing touch / click event information
     * @return delivery result
     */
    private boolean passingTouch(MotionEvent event) {
        if (viewRoot.getChildCount() > 0 && viewRoot.getChildAt(0).getContext() instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A copy is injected because the original event belongs to this dispatch and may
                // be recycled once it returns.
                MotionEvent c = MotionEvent.obtain(event);
                ((Activity) viewRoot.getChildAt(0).getContext()).getWindow().injectInputEvent(c);
                return true;
            }

            return ((Activity) viewRoot.getChildAt(0).getContext()).getWindow().getDecorView().dispatchTouchEvent(event);
        }

        return false;
    }

    /**
     * hide keeps the singleton, so a later show reuses the same panel.
     */
    public static void setVisibility(boolean visible) {
        if (get() != null) {
            if (visible) {
                get().show();
            } else {
                get().hide();
            }
        }
    }

    /**
     * The IU area is open if it is not opened.
     */
    private static void showInternal() {
        // isShowing reads the local flag kept by show, hide and dismiss.
        if (!get().isShowing()) {
            get().show();
        }
    }

    /**
     * Place the view in the back of IUWindowPanel.
     *
     * @param v window object to put
     */
    public void addViewBehind(View v) {

        if (viewRoot != null) {
            viewRoot.addView(v, 0);
        }
    }

    /**
     * Place the view in front of IUWindowPanel.
     *
     * @param v window object to put
     */
    public void addViewFront(View v) {
        if (viewRoot != null) {
            viewRoot.addView(v);
        }
    }

    public void dismiss() {

        for (int i = viewRoot.getChildCount() - 1; i >= 0; i--) {
            removeView(viewRoot.getChildAt(i));
        }

        isVisibility = false;

        // Clearing the singleton makes the next createWindow build a new dialog.
        pannel = null;
        CLog.e(TAG, "IU Window Panel is closed now.");

        super.dismiss();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {

        // Back first closes the newest popup. Without one, IUWindow children are offered it in
        // order, and the first that handles it stops it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (hasPopup()) {
                closePopup(getLatestPopupView());
                return true;
            } else {
                for (int i = 0; i < viewRoot.getChildCount(); i++) {
                    View v = viewRoot.getChildAt(i);
                    if (v instanceof IUWindow && ((IUWindow) v).onBackKeyPressed()) {
                        return true;
                    }
                }
            }
        }

        // Any key not consumed by an IUWindow is forwarded to the activity, then always passed to
        // the dialog as well.
        for (int i = 0; i < viewRoot.getChildCount(); i++) {
            View v = viewRoot.getChildAt(i);
            if (v instanceof IUWindow && v.dispatchKeyEvent(event)) {
                return true;
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            activity.dispatchKeyEvent(event);
        }

        return (super.dispatchKeyEvent(event));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // While a popup is open, every touch stays in the panel.
        if (hasPopup()) {
            return (super.dispatchTouchEvent(event));
        } else {
            Window w = getWindow();
            int flags = w.getAttributes().flags;

            // Checked from the topmost child down. A hit makes the panel focusable again so it can
            // take keyboard input.
            for (int i = viewRoot.getChildCount() - 1; i >= 0; i--) {
                if (viewRoot.getChildAt(i) instanceof IUWindow) {
                    IUWindow v = (IUWindow) viewRoot.getChildAt(i);

                    if (v.isConsumedTouchEvent(event.getX(), event.getY())) {
                        if ((flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0) {
                            w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                            w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                        }
                        return ((View) v).dispatchTouchEvent(event);
                    }
                }
            }

            // On a miss, the panel is made non-focusable so keys and the keyboard go to the
            // activity, and the touch is handed to it.
            if ((flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) == 0) {
                w.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                w.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            return (passingTouch(event));
        }
    }

    public ViewGroup getPanelDecorView() {
        return (ViewGroup) getWindow().getDecorView();
    }

    /**
     * Returns the root window holding the child windows.<br>
     *
     * @return reference to the root window.
     */
    public View getRootView() {
        return viewRoot;
    }

    public View getView(Class cls) {
        if (viewRoot != null) {
            for (int i = 0; i < viewRoot.getChildCount(); i++) {
                View v = viewRoot.getChildAt(i);

                // Exact class match only. Subclasses are not found.
                if (v.getClass() == cls) {
                    return v;
                }
            }
        }
        return null;
    }

    public void hide() {
        super.hide();
        isVisibility = false;
    }

    @SuppressWarnings("deprecation")
    protected void init() {
        setContentView(R.layout.iu_window);

        viewRoot = (ViewGroup) findViewById(R.id.iuWindowRoot);
        // Transparent and undimmed, so the activity stays visible behind the panel.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if(CommunityCore.getContext() instanceof Activity) {
                // Uses the same cutout mode as the community activity, so both lay out around the
                // cutout alike.
                int communityCutOutMode = ((Activity)CommunityCore.getContext()).getWindow().getAttributes().layoutInDisplayCutoutMode;
                getWindow().getAttributes().layoutInDisplayCutoutMode = communityCutOutMode;
            }
        }

        checkForceHardwareAccelerated();

        // Not cancelable; back is handled in dispatchKeyEvent instead.
        setCancelable(false);

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The cutout mode is set before padding, so the measurement is taken with the
                // final layout mode.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Util.setCutOutMode(getWindow());

                    View view = getView(BCommunityView.class);
                    ChangeUI.resizeFit(getWindow(), view);
                }
            }
        });
    }

    public boolean isShowing() {
        return isVisibility;
    }

    /**
     * Remove the view object.<br>
     * This method is supported only in the IU object.
     *
     * @param v the window object to be removed
     */
    public void removeView(View v) {
        if (viewRoot != null) {
            viewRoot.removeView(v);
        }
    }

    /**
     * Shows the IU area and marks it as visible.
     */
    public void show() {
        super.show();

        isVisibility = true;
    }
}
