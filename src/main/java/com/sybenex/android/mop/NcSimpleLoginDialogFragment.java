/*
 * Shows the accounts saved in NcPreference as a one-tap sign-in list inside a full-screen
 * translucent dialog, and reports the outcome to an OnEventListener. newInstance packs the options
 * into arguments. onCreate unpacks them and calls init, which fills the adapter, and
 * onCreateDialog builds the list view around that adapter. Tapping an account verifies its stored
 * session through AuthManager, and callbackProcess either hands the result to the listener or
 * shows an in-dialog alert. setOnEventListener must be called before any list or footer click,
 * since those paths call the listener without a null check. The delete, error and memo alerts
 * reuse two AlertDialog fields, and showAlertDialog manages focus and system-bar flags while they
 * are open.
 */
package com.sybenex.android.mop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenex.android.mop.internal.SimpleLoginListView;
import com.sybenex.android.mop.internal.SimpleLoginListViewAdapter;
import com.sybenex.android.mop.internal.SimpleLoginListViewItem;
import com.sybenex.android.mop.utils.ErrorMessageUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NcSimpleLoginDialogFragment extends BaseNcDialogFragment {

    /**
     * Callbacks to the host. onCallbackComplete gets each successful verification, and also
     * failures when mHandleable is set. onAddAccountButton fires from the footer, from confirming
     * a session-error alert, or after the last saved account is deleted. onClose fires from every
     * call to this class's dismiss().
     */
    interface OnEventListener {
        void onCallbackComplete(NcResult result);

        void onAddAccountButton();

        void onClose();
    }

    /**
     * These three values are compared in showAlert to choose the title source and which buttons
     * become visible.
     */
    private final int ALERT_TYPE_DELETE = 0;
    private final int ALERT_TYPE_SESSION_ERROR = 1;
    private final int ALERT_TYPE_ETC_ERROR = 2;
    public static final String NC_SIMPLE_LOGIN_DIALOG_FRAGMENT_KEY = "nc_simple_login_dialog_fragment_key";

    /**
     * The argument keys are written by newInstance and read back in onCreate, so both places must
     * use the same constants.
     */
    private static final String BUNDLE_KEY_LOGIN_TYPES = "bundle_key_login_types";
    private static final String BUNDLE_KEY_CANCELABLE = "bundle_key_cancelable";
    private static final String BUNDLE_KEY_HEANDLE_ABLE = "bundle_key_heandle_able";
    private static final String BUNDLE_KEY_META = "bundle_key_meta";

    private static final String TAG = NcSimpleLoginDialogFragment.class.getSimpleName();
    /**
     * When true, a failed verification goes straight to the listener and no alert is shown,
     * although an invalid session is still removed from storage first.
     */
    private boolean mHandleable;
    /**
     * Controls only the close button; the back key cancels the dialog whatever this is.
     */
    private boolean mCancelable;
    /**
     * Set to true only by the close button or the back key, so a host can tell a user cancel apart
     * from other dismissals by calling isCancelled.
     */
    private boolean mIsCancelled;
    /**
     * Auth provider codes this dialog may sign in with; tapping a saved account whose code is not
     * in this list produces a NOT_SUPPORTED_LOGIN_TYPE error and no network call.
     */
    private List<String> mLoginTypes;
    private OnEventListener onEventListener;
    private SimpleLoginListViewAdapter mAdapter;

    /**
     * Created on first use and then reused, with only its content view replaced on later alerts;
     * mMemoAlertDialog works the same way for the memo editor.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog mMemoAlertDialog;

    private MetaData mMeta;

    /**
     * System UI visibility flags built once in onCreate and applied to every dialog window by
     * setNotchScreenUI.
     */
    private int mUiOption;

    /**
     * Routes a verification result. A failure reads the integer "error" field (optInt yields 0
     * when it is absent) and formats the localized auth text with that code as its argument. An
     * invalid session or an unsupported login type removes the stored account, so the next reload
     * no longer lists it, and switches the alert to the session-error kind, whose confirm button
     * leads to adding an account.
     */
    private void callbackProcess(SimpleLoginListViewItem item, NcResult result) {
        if (result.isSucceed()) {
            onEventListener.onCallbackComplete(result);
        } else {
            int alertType = ALERT_TYPE_ETC_ERROR;
            int errorCode = result.getError().optInt("error");
            String errorMessage = String.format(ErrorMessageUtils.getAuthText(errorCode), errorCode);
            if (NcError.isInvalidSession(errorCode) || errorCode == NcError.Error.NOT_SUPPORTED_LOGIN_TYPE.getErrorCode()) {
                LogUtils.d(TAG, "remove user list by user id : %s", item.getUserId());
                NcPreference.removeUser(item.getUserId());
                alertType = ALERT_TYPE_SESSION_ERROR;
            }

            if (mHandleable) {
                onEventListener.onCallbackComplete(result);
            } else {
                showAlert(alertType, getAlertUserName(item), errorMessage, item.getUserId());
            }
        }
    }

    private int getAccountType(String loginName) {
        if (loginName.endsWith("@portal.example")) {
            return 1;
        } else if (loginName.endsWith("@game1.portal.example")) {
            return 2;
        } else if (loginName.endsWith("@game2.portal.example")) {
            return 3;
        }
        return 0;
    }

    /**
     * Builds the alert title. For plaync, np_phone and np_email the prefix is a localized
     * game-account label when the account type is 2 or 3, and is otherwise absent. For guest there
     * is no prefix. Any other code is capitalized, so "google" with display name "user1" gives
     * "Google (user1)". With no prefix, only the display name is returned.
     */
    private String getAlertUserName(final SimpleLoginListViewItem item) {
        String authProviderCode = item.getAuthProviderCode().toLowerCase();
        String providerName = !TextUtils.equals(authProviderCode, "plaync")
                              && !TextUtils.equals(authProviderCode, "np_phone")
                              && !TextUtils.equals(authProviderCode, "np_email")
                              ? TextUtils.equals(authProviderCode, "guest")
                                ? null
                                : authProviderCode.substring(0, 1).toUpperCase() + authProviderCode.substring(1)
                              : item.getAccountType() == 2
                                ? ResourceUtils.getString(mContext, "ncmop_sa_lineage_account")
                                : item.getAccountType() == 3
                                  ? ResourceUtils.getString(mContext, "ncmop_sa_lineage2_account")
                                  : null;

        if (providerName == null) {
            return item.getDisplayName();
        }

        // The prefix becomes a format string, and the display name fills its "%s".
        providerName = providerName.concat(" (%s)");
        return String.format(providerName, item.getDisplayName());
    }

    private String getDisplayNameForPlaync(String loginName) {
        int accountType = getAccountType(loginName);
        if (accountType == 0) {
            return Utils.maskingEmail(loginName);
        } else {
            return Utils.masking(loginName.substring(0, loginName.indexOf('@')));
        }
    }

    /**
     * Inflates the list layout and adds the header and footer. The footer's add-account row
     * reports to the listener and then closes this dialog.
     */
    private View getSettingView() {
        View contentView = LayoutInflater.from(mContext)
                                         .inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_simple_login_select"),
                                                  null);

        SimpleLoginListView listView = (SimpleLoginListView) contentView.findViewById(ResourceUtils.getIdResId(mContext, "simple_login_list_view"));
        View headerView = LayoutInflater.from(mContext)
                                        .inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_simple_login_select_header"),
                                                 null);
        View footerView = LayoutInflater.from(mContext)
                                        .inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_simple_login_select_footer"),
                                                 null);

        LinearLayout addLayout = (LinearLayout) footerView.findViewById(ResourceUtils.getIdResId(mContext, "layout_simple_login_add_account"));
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEventListener.onAddAccountButton();
                dismiss();
            }
        });

        ImageButton btnClose = (ImageButton) contentView.findViewById(ResourceUtils.getIdResId(mContext, "simple_login_btn_close"));

        // The close button exists only for cancelable dialogs; it marks the dialog as cancelled
        // before dismissing so isCancelled reports true.
        if (mCancelable) {
            btnClose.setVisibility(View.VISIBLE);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsCancelled = true;
                    dismiss();
                }
            });
        } else {
            btnClose.setVisibility(View.GONE);
        }

        // Before KitKat a header or footer can only be added before the adapter is set.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(mAdapter);
        return contentView;
    }

    /**
     * Turns each stored account JSON into a list item. Plaync and NpEmail accounts take their type
     * and masked display name from "login_name". Every other provider keeps type 0 and shows
     * "user_name". optString yields an empty string for any missing key. The item whose id matches
     * the current NcPreference user id is marked online.
     */
    private List<SimpleLoginListViewItem> getUserList() {
        List<JSONObject> userList = NcPreference.getUserList();
        List<SimpleLoginListViewItem> items = new ArrayList<SimpleLoginListViewItem>();
        String userId = NcPreference.getUserId();
        for (JSONObject object : userList) {
            SimpleLoginListViewItem item = new SimpleLoginListViewItem();
            item.setUserId(object.optString("user_id"));
            item.setAccountType(0);
            item.setAuthProviderCode(object.optString("auth_provider_code"));
            item.setMemo(object.optString("memo"));
            String authProviderCode = item.getAuthProviderCode();
            if (TextUtils.equals(authProviderCode, NcAuthProvider.Plaync.getCode())
                || TextUtils.equals(authProviderCode, NcAuthProvider.NpEmail.getCode())) {
                String loginName = object.optString("login_name");
                item.setAccountType(getAccountType(loginName));
                item.setDisplayName(getDisplayNameForPlaync(loginName));
                // The nc icon is used only when the environment's play auth provider icon type is
                // "nc"; otherwise the item keeps its default icon.
                if (TextUtils.equals(NcEnvironment.get().getPlayAuthProviderIconType(), "nc")) {
                    item.setNcIcon(true);
                }
            } else {
                item.setDisplayName(object.optString("user_name"));
            }

            if (TextUtils.equals(userId, item.getUserId())) {
                item.setOnline(true);
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The adapter is created once per fragment instance, but its click listener is set again and
     * the stored accounts are added again on every call.
     */
    private void init() {
        if (mAdapter == null) {
            mAdapter = new SimpleLoginListViewAdapter();
        }
        mAdapter.setOnButtonClickListener(new SimpleLoginListViewAdapter.OnButtonClickListener() {
            @Override
            public void onDeleteClick(SimpleLoginListViewItem item) {
                // The delete alert passes the user id as option[0], which its delete button later
                // removes from storage.
                String msg = ResourceUtils.getString(mContext, "ncmop_simple_login_delete_alert_text");
                showAlert(ALERT_TYPE_DELETE, getAlertUserName(item), msg, item.getUserId());
            }

            @Override
            public void onItemClick(final SimpleLoginListViewItem item) {
                // Reject the tap here, through the normal error path, before looking up or sending
                // any session.
                if (!mLoginTypes.contains(item.getAuthProviderCode())) {
                    NcResult result = NcResultBuilder.buildError(mMeta.getApiDomain(), NcError.Error.NOT_SUPPORTED_LOGIN_TYPE);
                    callbackProcess(item, result);
                    return;
                }

                // If the account has vanished from storage, nothing happens and no callback is
                // made.
                JSONObject jsonObject = NcPreference.getUser(item.getUserId());
                if (jsonObject != null) {
                    String session = jsonObject.optString("session");
                    String sessionSecret = jsonObject.optString("session_secret");
                    // Verification is asynchronous; its result comes back through callbackProcess
                    // with the same item, so a failure can still name and remove that account.
                    AuthManager.get()
                               .verifySessionForSimpleLogin(item.getAuthProviderCode(),
                                                            session,
                                                            sessionSecret,
                                                            new NcCallback() {
                                                                @Override
                                                                public void onCompleted(NcResult result) {
                                                                    LogUtils.d(TAG, "verifySessionForSimpleLogin : %s", result.toJsonString());
                                                                    callbackProcess(item, result);
                                                                }
                                                            },
                                                            mMeta);

                }
            }

            @Override
            public void onItemEditClick(SimpleLoginListViewItem item) {
                showMemoAlert(item.getUserId(), item.getMemo());
            }
        });
        List<SimpleLoginListViewItem> items = getUserList();
        mAdapter.addItems(items);
    }

    /**
     * Bundle stores lists only as ArrayList, so the login types are copied into one; a null list
     * would make that copy throw. MetaData goes in as a Serializable and is read back in onCreate.
     */
    static NcSimpleLoginDialogFragment newInstance(List<String> loginTypes, boolean cancelable, boolean handleable, MetaData meta) {
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(BUNDLE_KEY_LOGIN_TYPES, new ArrayList<String>(loginTypes));
        arguments.putBoolean(BUNDLE_KEY_CANCELABLE, cancelable);
        arguments.putBoolean(BUNDLE_KEY_HEANDLE_ABLE, handleable);
        arguments.putSerializable(BUNDLE_KEY_META, meta);

        NcSimpleLoginDialogFragment fragment = new NcSimpleLoginDialogFragment();
        fragment.setArguments(arguments);
        return(fragment);
    }

    // Non-focusable windows keep the hidden system bars from reappearing.
    private void setNotchScreenFlages(Window window) {
        // Applies only on screens that the environment does not report as notched, and ignores a
        // null window.
        if (!NcEnvironment.get().isNotchScreen() && window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
         }
    }
    /**
     * Uses the same condition as setNotchScreenFlages, applying mUiOption to the window's decor
     * view to hide the status and navigation bars.
     */
    private void setNotchScreenUI(Window window) {
        if (!NcEnvironment.get().isNotchScreen() && window != null) {
            window.getDecorView().setSystemUiVisibility(mUiOption);
         }
    }

    /**
     * option[0] must hold the user id whenever type is ALERT_TYPE_DELETE. The generic error alert
     * always uses the common notice string as its title, and the other two alert types use the
     * title argument.
     */
    private void showAlert(final int type, final String title, String message, final String ... option) {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_simple_login_alert"), null);
        TextView textTitle = (TextView) view.findViewById(ResourceUtils.getIdResId(mContext, "txt_simple_login_alert_0"));
        TextView textMessage = (TextView) view.findViewById(ResourceUtils.getIdResId(mContext, "txt_simple_login_alert_1"));

        if (type == ALERT_TYPE_ETC_ERROR) {
            textTitle.setText(ResourceUtils.getStringResId(mContext, "ncmop_common_notice"));
        } else {
            textTitle.setText(title);
        }
        textMessage.setText(message);

        if (type == ALERT_TYPE_DELETE) {
            Button btnCancel = (Button) view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_alert_cancel"));
            Button btnDelete = (Button) view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_alert_delete"));
            btnCancel.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After deletion, an empty account list leaves nothing to show, so the host is
                    // sent to add an account and this dialog closes; otherwise the list is rebuilt
                    // from storage.
                    NcPreference.removeUser(option[0]);
                    List<JSONObject> userList = NcPreference.getUserList();
                    if (userList == null || userList.size() == 0) {
                        onEventListener.onAddAccountButton();
                        dismiss();
                    } else {
                        List<SimpleLoginListViewItem> items = getUserList();
                        mAdapter.addItems(items);
                        mAdapter.notifyDataSetChanged();
                    }
                    mAlertDialog.dismiss();
                }
            });
        } else if (type == ALERT_TYPE_SESSION_ERROR || type == ALERT_TYPE_ETC_ERROR) {
            Button btnConfirm = (Button) view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_alert_confirm"));
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A session error sends the user to add an account. For any other error the
                    // list is just rebuilt, so an account already removed by callbackProcess drops
                    // out of it.
                    if (type == ALERT_TYPE_SESSION_ERROR) {
                        onEventListener.onAddAccountButton();
                        dismiss();
                    } else {
                        List<SimpleLoginListViewItem> items = getUserList();
                        mAdapter.addItems(items);
                        mAdapter.notifyDataSetChanged();
                    }
                    mAlertDialog.dismiss();
                }
            });
        }

        // The first alert is built with setView. Later alerts replace the content of the same
        // dialog, so the button listeners set above always belong to the current view.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(getActivity(), ResourceUtils.getStyleResId(mContext, "Nc.Dialog.Alert")).create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setView(view);
        } else {
            mAlertDialog.setContentView(view);
        }

        showAlertDialog(mAlertDialog);
    }

    /**
     * Makes the alert window non-focusable before showing it, so showing it does not bring the
     * hidden bars back. After show, the window is sized to 340 dp wide with wrapped height and a
     * 50% dim, the immersive flags are applied, and the window is made focusable again so its
     * buttons and text field get input.
     */
    private void showAlertDialog(AlertDialog alertDialog) {
        final Window rootWindow = getDialog().getWindow();
        setNotchScreenFlages(alertDialog.getWindow()) ;

        // When the alert closes, the parent dialog's window gets the same treatment: it is made
        // non-focusable, immersive flags are reapplied, and then it is made focusable again.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setNotchScreenFlages(rootWindow);
                setNotchScreenUI(rootWindow);

                rootWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        });

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(alertDialog.getWindow().getAttributes());
        layoutParams.width = Utils.dpToPx(mContext, 340);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        alertDialog.show();
        alertDialog.getWindow().setAttributes(layoutParams);
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setNotchScreenUI(alertDialog.getWindow());
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Opens the memo editor filled with the current memo. Save trims the text, stores it for the
     * user id and rebuilds the list so the new memo appears; cancel discards the edit.
     */
    private void showMemoAlert(final String userId, String memo) {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_simple_login_memo_alert"), null);
        Button btnCancel = (Button) view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_memo_cancel"));
        Button btnSave = (Button) view.findViewById(ResourceUtils.getIdResId(mContext, "btn_simple_login_memo_save"));
        final EditText edMemo = (EditText) view.findViewById(ResourceUtils.getIdResId(mContext, "ed_simple_login_memo"));

        edMemo.setText(memo);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMemoAlertDialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String memo = edMemo.getText().toString().trim();
                LogUtils.d(TAG, "memo : %s", memo);

                NcPreference.updateUserMemo(userId, memo);
                List<SimpleLoginListViewItem> items = getUserList();
                mAdapter.addItems(items);
                mAdapter.notifyDataSetChanged();

                mMemoAlertDialog.dismiss();
            }
        });

        if (mMemoAlertDialog == null) {
            mMemoAlertDialog = new AlertDialog.Builder(getActivity(), ResourceUtils.getStyleResId(mContext, "Nc.Dialog.Alert")).create();
            mMemoAlertDialog.setCanceledOnTouchOutside(false);
            mMemoAlertDialog.setView(view);
        } else {
            mMemoAlertDialog.setContentView(view);
        }

        showAlertDialog(mMemoAlertDialog);
    }

    /**
     * Every close that goes through this override tells the listener, including add-account,
     * close-button, back-key and delete-all paths; a missing listener is tolerated here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (onEventListener != null) {
            onEventListener.onClose();
        }
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent theme without a title bar lets the custom layout draw its own frame over
        // the game screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        if (getArguments() != null) {
            mLoginTypes = getArguments().getStringArrayList(BUNDLE_KEY_LOGIN_TYPES);
            mCancelable = getArguments().getBoolean(BUNDLE_KEY_CANCELABLE);
            mHandleable = getArguments().getBoolean(BUNDLE_KEY_HEANDLE_ABLE);
            mMeta = (MetaData) getArguments().getSerializable(BUNDLE_KEY_META);
        }
        // init runs after the arguments are read so that the click handlers it installs see the
        // login types and metadata.
        init();
        // Hides the navigation and status bars. Sticky immersive mode is added only on KitKat and
        // later, where that flag exists, and the layout flags make content lay out as if the bars
        // were already gone.
        mUiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mUiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        mUiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        mUiOption |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Re-applies the current language code before the content view is inflated.
        NcPlatformSdk.setLanguageCodeInternal(NcPlatformSdk.getLanguageCodeInternal());
        dialog.setContentView(getSettingView());

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key by returning true, so the default cancel handling does not
                // run; marking the dialog cancelled first makes a back press look the same as the
                // close button.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mIsCancelled =  true;
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // The dialog is created non-focusable with immersive flags applied; onResume later clears
        // the non-focusable flag.
        setNotchScreenFlages(dialog.getWindow());
        setNotchScreenUI(dialog.getWindow());
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the immersive setup each time the fragment resumes, then restores focus so the
        // list can be touched.
        setNotchScreenFlages(getDialog().getWindow()) ;
        setNotchScreenUI(getDialog().getWindow()) ;

        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Must be set before the user can tap an item or the footer, because those paths call the
     * listener directly.
     */
    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }
}
