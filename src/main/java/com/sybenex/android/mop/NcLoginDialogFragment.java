/*
 * Builds and runs a login chooser dialog that lists the providers passed in its arguments and
 * starts the sign-in flow for the one tapped. onCreate turns the argument strings into a sorted,
 * de-duplicated list of the enum below; getSettingView then inflates the layout, puts the two
 * sign-in items of the np kind in a linear row and every other provider in a grid, and sets
 * margins by orientation and item count. A tap goes through onLoginEvent, which uses the
 * ShowLoginStatus singleton's running flag to block a second login. doLoginProcess then hands off
 * to the provider's auth module. dismiss clears that flag and notifies the close listener, and
 * onConfigurationChanged rebuilds the whole view.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenex.android.mop.internal.InternalCallback;
import com.sybenex.android.mop.internal.InternalCallbackHelper;
import com.sybenex.android.mop.internal.LoginItemView;
import com.sybenex.android.mop.internal.ProgressSpinnerDialog;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class NcLoginDialogFragment extends BaseNcDialogFragment {
    private static final String TAG = NcLoginDialogFragment.class.getSimpleName();

    /**
     * Known providers, in the order the dialog shows them: onCreate sorts by ordinal, so
     * declaration order sets on-screen order whatever order the caller used. Each providerName
     * equals the constant's name(), so the name() string checks elsewhere match the argument
     * strings.
     */
    private enum DisplayProviderType {
        np_email("np_email", "ncmop_login_select_display_np_email"),
        np_phone("np_phone", "ncmop_login_select_display_np_phone"),
        google("google", "ncmop_login_select_display_google"),
        facebook("facebook", "ncmop_login_select_display_facebook"),
        appleid("appleid", "ncmop_login_select_display_apple"),
        twitter("twitter", "ncmop_login_select_display_twitter"),
        line("line", "ncmop_login_select_display_line"),
        gamania("gamania", "ncmop_login_select_display_gamania"),
        guest("guest", "ncmop_login_select_display_guest");

        /**
         * Lookup from providerName to constant, filled once when the class loads; an argument
         * string with no entry here is dropped by onCreate.
         */
        private static Map<String, DisplayProviderType> valuesMap = new HashMap<>();

        static {
            DisplayProviderType[] selectAuthProviders = DisplayProviderType.values();
            for (DisplayProviderType provider : selectAuthProviders) {
                valuesMap.put(provider.providerName, provider);
            }
        }

        private static boolean contains(String providerName) {
            return valuesMap.containsKey(providerName);
        }

        private static DisplayProviderType providerOf(String providerName) {
            return valuesMap.get(providerName);
        }

        private String providerName;
        /**
         * Name of a string resource looked up through ResourceUtils for the item label.
         */
        private String displayStringId;

        DisplayProviderType(String providerName, String displayStringId) {
            this.providerName = providerName;
            this.displayStringId = displayStringId;
        }
    }

    /**
     * Argument keys written by newInstance and read back in onCreate, so the settings survive a
     * fragment re-creation.
     */
    private static final String BUNDLE_KEY_LOGIN_TYPES = "bundle_key_login_types";
    private static final String BUNDLE_KEY_CANCELABLE = "bundle_key_cancelable";
    private static final String BUNDLE_KEY_HEANDLE_ABLE = "bundle_key_heandle_able";
    public static final String NC_DIALOG_FRAGMENT_KEY = "nc_dialog_fragment_key";
    private static final String BUNDLE_KEY_META = "bundle_key_meta";
    private List<DisplayProviderType> mDisplayList;
    private boolean mCancelable;
    private OnCloseListener onCloseListener;
    /**
     * Set only by the close button and the Back key, so isCancelled tells a user cancel apart from
     * a dismissal after a login.
     */
    private boolean mIsCancelled;
    private MetaData mMetaData;

    interface OnCloseListener {
        void onClose();
    }

    /**
     * Pixel sizes computed from 10dp in onCreate, e.g. 30px at density 3; used as left and bottom
     * margins between items.
     */
    private int mLeftSizeDp;
    private int mBottomSizeDp;

    private final int ITEM_COLUMN_COUNT_FOR_PORT = 1;
    private final int ITEM_COLUMN_COUNT_FOR_LAND = 2;
    private final int ITEM_DEFAULT_MARGIN = 10;
    private final int ITEM_BOTTOM_MARGIN_FOR_PORT = 10;
    /**
     * Item heights in dp: the two np items are 50dp tall and the rest 40dp, e.g. 150px and 120px
     * at density 3.
     */
    private final int ITEM_HEIGHT_PLAYNC = 50;
    private final int ITEM_HEIGHT_3RDPARTY = 40;

    /**
     * True when the arguments named np_email or np_phone; with no third-party item either, it
     * decides whether the "or" divider stays shown.
     */
    private boolean hasPlayncItem = false;
    /**
     * Counts of items in each container, reset and recounted on every view build before margins
     * are set, because both margin routines index by them.
     */
    private int countPlayncGroup = 0;
    private int count3rdpartyGroup = 0;

    /**
     * Process-wide login state shared by every instance of the dialog: isRunning blocks
     * overlapping logins, and the static spinner is shared by the web and np flows so it can be
     * dismissed when they complete.
     */
    public static class ShowLoginStatus {
        private static final String TAG = ShowLoginStatus.class.getSimpleName();

        private static ShowLoginStatus mInstance = null;
        public static ProgressSpinnerDialog progressSpinner = null;

        private boolean isRunning = false;
        private boolean isHandle = false;

        private ShowLoginStatus() {}

        /**
         * Lazily created singleton with double-checked locking; mInstance is not volatile.
         */
        public static ShowLoginStatus getInstance() {

            if(mInstance == null) {
                synchronized(ShowLoginStatus.class) {
                    if (mInstance == null) {
                        mInstance = new ShowLoginStatus();
                    }
                }
            }

            return mInstance;
        }

        public boolean isHandle() {
            LogUtils.d(TAG, "isHandle [isHandle=%b]", isHandle);
            return isHandle;
        }

        public boolean isRunning() {
            LogUtils.d(TAG, "isRunning [isRunning=%b]", isRunning);
            return isRunning;
        }

        public void setRunning(boolean isRunning) {
            LogUtils.d(TAG, "setRunning [isRunning=%b]", isRunning);
            setRunning(isRunning, null);
        }

        /**
         * runningMethod is only logged; only the boolean is stored.
         */
        public void setRunning(boolean isRunning, String runningMethod) {
            LogUtils.d(TAG, "setRunning [isRunning=%b, runningMethod=%s]", isRunning, runningMethod);
            this.isRunning = isRunning;
        }
    }

    /**
     * The provider list is copied into an ArrayList because Bundle stores string lists only in
     * that type; MetaData must be Serializable to be put in the Bundle.
     */
    static NcLoginDialogFragment newInstance(List<String> providers, boolean cancelable, boolean isHandle, MetaData metaData) {

        Bundle bundle = new Bundle();
        bundle.putStringArrayList(BUNDLE_KEY_LOGIN_TYPES, new ArrayList<>(providers));
        bundle.putBoolean(BUNDLE_KEY_CANCELABLE, cancelable);
        bundle.putBoolean(BUNDLE_KEY_HEANDLE_ABLE, isHandle);
        bundle.putSerializable(BUNDLE_KEY_META, metaData);

        NcLoginDialogFragment dialogFragment = new NcLoginDialogFragment();
        dialogFragment.setArguments(bundle);

        return dialogFragment;
    }

    private GridLayout m3rdPartyLayout;
    private LinearLayout mPlayncLayout;
    private TextView mOrText;

    /**
     * Inflates a fresh dialog view each call. mOrText is looked up before setDisplayAuthProviders
     * runs because that method may hide it. The group counts must be set before setItemRotation
     * reads them.
     */
    private View getSettingView() {
        View dialogView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_integrated_login_select"), null);
        mPlayncLayout = dialogView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_plaync_layout_for_button"));
        m3rdPartyLayout = dialogView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_3rdparty_layout_for_button"));
        ImageButton btnCancel = dialogView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_btn_close"));
        mOrText = dialogView.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_login_plaync_text_or"));

        // Without the close button the dialog can still be cancelled with the Back key handled in
        // onCreateDialog.
        if (mCancelable) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mIsCancelled = true;
                    dismiss();
                }
            });
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        List<LoginItemView> list = setDisplayAuthProviders();
        countPlayncGroup = 0;
        count3rdpartyGroup = 0;
        for(LoginItemView loginItemView : list) {
            if (DisplayProviderType.np_email.name().equals(loginItemView.getProviderName()) || DisplayProviderType.np_phone.name().equals(loginItemView.getProviderName())) {
                countPlayncGroup++;
            } else {
                count3rdpartyGroup++;
            }
        }

        int orientation = getActivity().getResources().getConfiguration().orientation;
        // Landscape with more than four items uses two grid columns and the landscape margin
        // rules. Fewer items keep one column and stack the np items vertically. Portrait always
        // uses one column. For example, 2 np items plus 3 others is 5 items, so 2 columns.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((countPlayncGroup + count3rdpartyGroup) > 4) {
                m3rdPartyLayout.setColumnCount(2);
            } else {
                mPlayncLayout.setOrientation(LinearLayout.VERTICAL);
                m3rdPartyLayout.setColumnCount(1);
            }
        }
        else {
            m3rdPartyLayout.setColumnCount(1);
        }

        // Items arrive in enum order, so any np items take indices 0 and 1 before the third-party
        // ones; the margin routines depend on that.
        for (int j = 0; j < list.size(); j++) {
            LoginItemView loginItemView = list.get(j);

            setItemRotation(loginItemView, j);

            if (DisplayProviderType.np_email.name().equals(loginItemView.getProviderName()) || DisplayProviderType.np_phone.name().equals(loginItemView.getProviderName())) {
                mPlayncLayout.addView(loginItemView);
            } else {
                m3rdPartyLayout.addView(loginItemView);
            }
        }

        return dialogView;
    }

    /**
     * Creates one LoginItemView per entry in mDisplayList with its label, height, background and
     * click handler. It also hides the "or" text unless both groups exist.
     */
    private List<LoginItemView> setDisplayAuthProviders() {

        List<LoginItemView> list = new ArrayList<>();

        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

        boolean exist3rdparty = false;
        for (int i=0; i < mDisplayList.size(); i++) {
            final DisplayProviderType provider = mDisplayList.get(i);
            String itemCheck = provider.name();
            LoginItemView item = new LoginItemView(getActivity());

            String text = null;
            if (provider.displayStringId != null) {
                text = ResourceUtils.getString(mContext, provider.displayStringId);
            }

            LoginItemView.BackgroundColor backColor;
            boolean enable = true;
            int itemPx = Math.round(ITEM_HEIGHT_3RDPARTY * dm.density);

            // Guest is drawn gray and passed enable=false to setUI, yet it still gets the same
            // click listener as the other items.
            if (DisplayProviderType.guest.name().equals(itemCheck)) {
                backColor = LoginItemView.BackgroundColor.Gray;
                enable = false;
            } else {
                backColor = LoginItemView.BackgroundColor.White;
            }

            if (DisplayProviderType.np_email.name().equals(itemCheck) || DisplayProviderType.np_phone.name().equals(itemCheck)) {
                itemPx = Math.round(ITEM_HEIGHT_PLAYNC * dm.density);

                // The alternate icon is used only when the environment reports icon type "nc";
                // otherwise setNcIcon is never called.
                if (TextUtils.equals(NcEnvironment.get().getPlayAuthProviderIconType(), "nc")) {
                    boolean isNCIcon = true;
                    item.setNcIcon(isNCIcon);
                }
            }

            // The line entry is handed to setUI in upper case; itemCheck holds that upper-case
            // name from here on.
            if (DisplayProviderType.line.name().equals(itemCheck)) {
                itemCheck = itemCheck.toUpperCase();
            }

            if (DisplayProviderType.google.name().equals(itemCheck)
                    || DisplayProviderType.facebook.name().equals(itemCheck)
                    || DisplayProviderType.line.name().equals(itemCheck)
                    || DisplayProviderType.twitter.name().equals(itemCheck)
                    || DisplayProviderType.appleid.name().equals(itemCheck)
                    || DisplayProviderType.gamania.name().equals(itemCheck)
                    || DisplayProviderType.guest.name().equals(itemCheck)) {
                exist3rdparty = true;
            }

            item.setUI(itemCheck, backColor, itemPx, text, enable);

            item.getLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The provider is captured per item, so each tap reports its own constant
                    // whatever the list later becomes.
                    onLoginEvent(provider);
                }
            });

            list.add(item);
        }

        if (!hasPlayncItem || !exist3rdparty) {
            mOrText.setVisibility(View.GONE);
        }

        return list;
    }

    /**
     * Chooses the margin routine with the same test getSettingView used to pick two columns, so
     * margins match the grid layout.
     */
    private void setItemRotation(LoginItemView item, int index) {
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && (countPlayncGroup + count3rdpartyGroup) > 4) {
            getLoginItemLand(item, index);
        }
        else {
            getLoginItemPORT(item, index);
        }
    }

    /**
     * Single-column margins: each item gets a bottom margin except the last of its group. For
     * example, with 1 np item and 3 others at indices 0 to 3, index 0 (np) and index 3 get none,
     * and indices 1 and 2 get the margin.
     */
    private void getLoginItemPORT(LoginItemView item, int index) {
        LinearLayout.LayoutParams params = item.getViewLayoutParams();
        switch (countPlayncGroup) {
            case 0:
                if (count3rdpartyGroup-1 == index) {
                    //pass
                } else {
                    params.bottomMargin = mBottomSizeDp;
                }
                break;
            case 1:
                if (DisplayProviderType.np_email.name().equals(item.getProviderName()) || DisplayProviderType.np_phone.name().equals(item.getProviderName())) {
                    //pass
                } else if (count3rdpartyGroup+1-1 == index) {
                    //pass
                } else {
                    params.bottomMargin = mBottomSizeDp;
                }
                break;
            case 2:
                // With two np items the third-party ones sit at indices 2 to count+1, so index
                // count+1 is the last of them and gets no margin. For example, with 3 others,
                // index 4 gets none.
                if (count3rdpartyGroup+2 == index || count3rdpartyGroup+2-1 == index) {
                    if (count3rdpartyGroup == 0 && DisplayProviderType.np_email.name().equals(item.getProviderName())) {
                        params.bottomMargin = mBottomSizeDp;
                    }
                } else {
                    params.bottomMargin = mBottomSizeDp;
                }
                break;

        }
    }

    /**
     * Two-column margins. np_email has none; np_phone gets a left margin when it sits next to
     * np_email. Third-party positions are shifted by the np count, so odd positions (the right
     * column) get a left margin, and the bottom margin is dropped on the last row.
     */
    private void getLoginItemLand(LoginItemView item, int index) {
        LinearLayout.LayoutParams params = item.getViewLayoutParams();
        if(DisplayProviderType.np_email.name().equals(item.getProviderName())){
            return;
        }
        if(countPlayncGroup > 1 && DisplayProviderType.np_phone.name().equals(item.getProviderName())) {
            params.leftMargin = mLeftSizeDp;
            return;
        }
        if(DisplayProviderType.np_phone.name().equals(item.getProviderName())) {
            return;
        }

        int indexCalculator = index;

        if (countPlayncGroup > 0) {
            indexCalculator -= countPlayncGroup;
        }

        // For example, with 2 np items and 5 others, indices 2 to 6 become positions 0 to 4, and
        // positions 1 and 3 get the left margin.
        if (indexCalculator%2 != 0) params.leftMargin = mLeftSizeDp;

        // An even count fills the last row with two items, so both of them skip the bottom margin.
        // With an odd count only the final item does; e.g. with 5 items only position 4 does.
        if(count3rdpartyGroup%2 == 0) {
            if(count3rdpartyGroup == indexCalculator+1) {
                return;
            }
            if(count3rdpartyGroup == indexCalculator+2) {
                //pass
            } else {
                params.bottomMargin = mBottomSizeDp;
            }
        } else {
            if(count3rdpartyGroup == indexCalculator+1) {
                //pass
            } else {
                params.bottomMargin = mBottomSizeDp;
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The rebuild re-reads the orientation, so rotating switches between the one- and
        // two-column layouts.
        super.onConfigurationChanged(newConfig);

        // 언어정보를 다시 가져옴
        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());

        Dialog displayDialog = getDialog();
        if(displayDialog != null) {
            // Emptying the old containers before inflating a new view; setContentView then swaps
            // in items built again from mDisplayList.
            mPlayncLayout.removeAllViews();
            m3rdPartyLayout.removeAllViews();
            displayDialog.setContentView(getSettingView());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent, untitled theme so the inflated layout draws its own background.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);

        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        mLeftSizeDp = Math.round(ITEM_DEFAULT_MARGIN * dm.density);
        mBottomSizeDp = Math.round(ITEM_BOTTOM_MARGIN_FOR_PORT * dm.density);

        // Unknown provider names are skipped. hasPlayncItem is set from the raw strings before
        // de-duplication.
        if (getArguments() != null) {

            ArrayList<String> providers = getArguments().getStringArrayList(BUNDLE_KEY_LOGIN_TYPES);
            boolean cancelable = getArguments().getBoolean(BUNDLE_KEY_CANCELABLE);
            boolean isHandle = getArguments().getBoolean(BUNDLE_KEY_HEANDLE_ABLE);
            MetaData metaData = (MetaData)getArguments().getSerializable(BUNDLE_KEY_META);

            if (providers == null) {
                return;
            }

            mDisplayList = new ArrayList<>();
            for (String provider : providers) {
                if (DisplayProviderType.contains(provider)) {
                    mDisplayList.add(DisplayProviderType.providerOf(provider));
                }
                if ((DisplayProviderType.np_phone.name()).equals(provider) || (DisplayProviderType.np_email.name()).equals(provider)) {
                    hasPlayncItem = true;
                }
            }

            // The HashSet drops duplicates but loses order, so the sort that follows restores enum
            // declaration order.
            List<DisplayProviderType> withoutDupsDisplayList = new ArrayList<>(new HashSet<>(mDisplayList));
            mDisplayList = withoutDupsDisplayList;

            Collections.sort(mDisplayList);
            LogUtils.d(TAG, "DisplayList : %s", mDisplayList);

            mCancelable = cancelable;
            // isHandle goes into the shared singleton rather than this fragment, so the last
            // dialog created sets it for every reader.
            ShowLoginStatus.getInstance().isHandle = isHandle;
            mMetaData = metaData;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The view is built here rather than in onCreateView, so this method needs the fields set
        // up by onCreate.
        Dialog dlg = super.onCreateDialog(savedInstanceState);

        // 언어정보를 다시 가져옴
        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());

        dlg.setContentView(getSettingView());
        // Back is consumed and treated as a user cancel; any other key returns false and is
        // handled as usual.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mIsCancelled = true;
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        return dlg;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Except on notch screens, hides the status and navigation bars on each resume, since the
        // system may show them again while paused. The sticky immersive flag is added only on API
        // 19 and above.
        if(!NcEnvironment.get().isNotchScreen()) {
            Dialog displayDialog = getDialog();
            if (displayDialog != null && displayDialog.getWindow() != null) {
                final View decorView = displayDialog.getWindow().getDecorView();
                int uiOptions = displayDialog.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    /**
     * Clears the running flag before notifying the listener, so a listener that reopens the dialog
     * finds no login in progress.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if(ShowLoginStatus.getInstance().isRunning()) {
            ShowLoginStatus.getInstance().setRunning(false);
        }

        if(onCloseListener != null) {
            onCloseListener.onClose();
        }
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Blocks repeated taps: while the shared flag is set, taps on any item in any instance are
     * ignored until dismiss clears it.
     */
    public void onLoginEvent(DisplayProviderType provider) {
        if(ShowLoginStatus.getInstance().isRunning()) {
            LogUtils.d(TAG, "onLoginEvent : ShowLoginStatus is Running!!!!");
            return;
        }

        ShowLoginStatus.getInstance().setRunning(true, provider.name());

        doLoginProcess(provider, mMetaData);
    }

    /**
     * Sends each provider to its login path. The Login callback is fetched at tap time and
     * receives the final result, either from the module or through completeShowLoginByNc.
     */
    private void doLoginProcess(DisplayProviderType provider, final MetaData metaData) {

        switch (provider) {
            // Facebook and Google first log out through their module. The login is started only
            // from the logout's completion callback, so it begins with no earlier session.
            case facebook: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final InternalCallback internalCallback = InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_FACEBOOK_AUTH);

                internalCallback.callback(Constants.MODULE_FACEBOOK_AUTH_LOGOUT, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        internalCallback.callback(Constants.MODULE_FACEBOOK_AUTH_LOGIN, getActivity(), callback, Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW, metaData);
                    }
                }, metaData);
                break;
            }

            case google: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final InternalCallback internalCallback = InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_GOOGLE_AUTH);

                internalCallback.callback(Constants.MODULE_GOOGLE_AUTH_LOGOUT, getActivity(), new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        internalCallback.callback(Constants.MODULE_GOOGLE_AUTH_LOGIN, getActivity(), callback, Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW, metaData);
                    }
                }, metaData);
                break;
            }

            // Beanfun login is started directly with no logout step; the module gets the Login
            // callback itself.
            case gamania: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final InternalCallback internalCallback = InternalCallbackHelper.get().getCallback(InternalCallbackHelper.CallbackId.MODULE_BEANFUN_AUTH);

                internalCallback.callback(Constants.MODULE_BEANFUN_AUTH_LOGIN, getActivity(), callback, Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW, metaData);
                break;
            }

            case twitter:
            case line:
            case appleid: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final Activity activity = getActivity();

                // The spinner goes into the shared static field so other code can reach it. It is
                // not cancelable, so the user cannot dismiss it while the web login runs.
                ShowLoginStatus.progressSpinner = new ProgressSpinnerDialog(activity);
                ShowLoginStatus.progressSpinner.setCancelable(false);
                ShowLoginStatus.progressSpinner.show();

                AuthManager.get().loginThirdPartyAuthWeb(activity, NcAuthProvider.get(provider.providerName), true, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        // The spinner is dismissed only while the activity is still alive; the
                        // result is still passed on either way.
                        if(activity != null && !activity.isFinishing() && ShowLoginStatus.progressSpinner != null) {
                            ShowLoginStatus.progressSpinner.dismiss();
                        }

                        AuthManager.get().completeShowLoginByNc(activity, callback, result);
                    }
                }, Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW, metaData);
                break;
            }

            case guest: {
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final Activity activity = getActivity();

                // Guest uses a local spinner rather than the shared static one, so only this
                // callback can dismiss it.
                final ProgressSpinnerDialog progressSpinner = new ProgressSpinnerDialog(activity);
                progressSpinner.setCancelable(false);
                progressSpinner.show();

                AuthManager.get().loginViaGuest(activity, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if(activity != null && !activity.isFinishing()) {
                            progressSpinner.dismiss();
                        }

                        AuthManager.get().completeShowLoginByNc(activity, callback, result);
                    }
                }, metaData);
                break;
            }

            case np_phone:
            case np_email: {
                // np_phone passes mode 7 and np_email mode 8 to loginViaPlaync.
                int mode = provider == DisplayProviderType.np_phone ? 7 : 8;
                final NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.Login);
                final Activity activity = getActivity();

                ShowLoginStatus.progressSpinner = new ProgressSpinnerDialog(activity);
                ShowLoginStatus.progressSpinner.setCancelable(false);
                ShowLoginStatus.progressSpinner.show();

                AuthManager.get().loginViaPlaync(activity, mode, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult result) {
                        if(activity != null && !activity.isFinishing() && ShowLoginStatus.progressSpinner != null) {
                            ShowLoginStatus.progressSpinner.dismiss();
                        }

                        AuthManager.get().completeShowLoginByNc(activity, callback, result);
                    }
                }, Constants.LOGIN_BEHAVIOR_LOGIN_SELECT_VIEW, metaData);
                break;
            }
        }
    }
}
