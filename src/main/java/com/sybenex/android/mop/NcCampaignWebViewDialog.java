/*
 * Shows a translucent, dimmed dialog that holds a stack of web-view campaign views built from a
 * JSON list. setCampaignStack fills mStack, keeping only entries whose eType is 1, then pops the
 * top view to display it and preloads the next one underneath. Close events from a view call
 * stackPop, which swaps the next view in and cancels the dialog once the stack is empty. stackPop
 * and openNextCampaignView rely on mLayout, which openFirstCampaignView creates, so
 * setCampaignStack must run first.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

class NcCampaignWebViewDialog extends BaseNcDialog {

    private static final int TYPE_WEB_VIEW = 1;
    private static final String TAG = NcCampaignWebViewDialog.class.getSimpleName();

    private RelativeLayout mLayout;
    private Stack<CampaignView> mStack;
    private int mCampaignTotalCount;
    private boolean mProgressVisible = true;
    /**
     * The view currently shown; it is no longer in mStack once popped, and back presses are routed
     * to it.
     */
    private CampaignView topCampaignView;

    NcCampaignWebViewDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setFlagsFromParentActivity(context);
    }

    private CampaignView createCampaignView(NcJSONObject jsonObject) throws JSONException {
        CampaignView campaignView = new CampaignView(mContext);
        campaignView.setCampaign(jsonObject);
        campaignView.setOnEventListener(new CampaignView.OnEventListener() {
            @Override
            public void onClose() {
                LogUtils.d(TAG, "campaignView onClose");
                stackPop();
            }

            @Override
            public void onAllDismiss() {
                LogUtils.d(TAG, "campaignView onAllDismiss");
                // Emptying the stack first makes stackPop take its else branch, so the whole
                // dialog is cancelled instead of showing the next view.
                mStack.removeAllElements();
                stackPop();
            }

            @Override
            public void onWebViewClientPageEvent(int state) {
                LogUtils.d(TAG, "campaignView setOnWebViewPageStateListener : %s", state);
                if(state == CampaignView.PAGE_STARTED) {
                    showProgressSpinner();
                }
                else if(state == CampaignView.PAGE_FINISHED) {
                    hideProgressSpinner();
                }
            }
        });
        return campaignView;
    }

    private void hideProgressSpinner() {
        if (mProgressVisible) {
            if (mProgressSpinner != null) {
                mProgressSpinner.dismiss();
            }
        }
    }

    /**
     * Does nothing when the stack is null or empty, leaving mLayout unset and no content view.
     */
    private void openFirstCampaignView() {
        if (mStack == null || mStack.size() <= 0) {
            return;
        }
        mLayout = new RelativeLayout(mContext);

        // 캠페인 View 세팅
        mProgressVisible = true;
        // Stack.add appends and pop takes the last element, so the last qualifying campaign is
        // shown first. For example, a list of A(eType 1), B(eType 2) and C(eType 1) gives a stack
        // of A and C, and C is shown.
        topCampaignView = mStack.pop();
        topCampaignView.showView();
        mLayout.addView(topCampaignView.getRootView());
        topCampaignView.loadUrl(true);

        openNextCampaignView();
        setContentView(mLayout);
    }

    private void openNextCampaignView() {
        if(mStack == null || mStack.size() <= 0) {
            return;
        }
        // 다음 캠페인 View 세팅
        mLayout.addView(mStack.peek().getRootView(), 0);
        mStack.peek().loadUrl(false);
    }

    private void setDim() {
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.5f;
        getWindow().setAttributes(lpWindow);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    private void setFlagsFromParentActivity(Context context) {
        if(context instanceof Activity) {
            // Copies the parent activity's window flags so the dialog window carries the same
            // flags.
            int originFlag  = ((Activity) context).getWindow().getAttributes().flags;
            getWindow().addFlags(originFlag);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    private void showProgressSpinner() {
        if (mProgressVisible) {
            if (mProgressSpinner != null) {
                mProgressSpinner.show();
            }
        }
    }

    /**
     * The next view is already in mLayout because openNextCampaignView added it, so only the old
     * top view's root is removed. mProgressVisible turns false here, so the spinner is only shown
     * while the first view loads.
     */
    private void stackPop() {
        if (mStack != null && mStack.size() > 0) {
            // 캠페인 View 세팅
            hideProgressSpinner();
            mProgressVisible = false;
            CampaignView bottomCampaignView = mStack.pop();
            bottomCampaignView.showView();
            mLayout.removeView(topCampaignView.getRootView());
            topCampaignView = bottomCampaignView;

            openNextCampaignView();
        }
        else {
            cancel();
        }
    }

    int getCampaignTotalCount() {
        return mCampaignTotalCount;
    }

    @Override
    public void onBackPressed() {
        if (topCampaignView != null) {
            topCampaignView.cancelWithLog();
        }
    }

    @Override
    protected void setupUi() {
        setDim();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window mDialogWindow = getWindow();
        // 0 turns off the window's enter and exit animations.
        mDialogWindow.setWindowAnimations(0);
    }

    void setCampaignStack(List<JSONObject> campaignList) throws JSONException {
        mStack = new Stack<>();

        for (JSONObject campaignJsonObject : campaignList) {
            NcJSONObject campaign = NcJSONObject.toNcJsonObject(campaignJsonObject);
            if (campaign != null) {
                if (campaign.optInt("eType") == TYPE_WEB_VIEW) {
                    mStack.add(createCampaignView(campaign));
                }
            }
        }
        // Counted before the first pop, so the total includes the view that is shown.
        mCampaignTotalCount = mStack.size();
        LogUtils.d(TAG, "mStack campaign size : %s", mCampaignTotalCount);

        openFirstCampaignView();
    }
}
