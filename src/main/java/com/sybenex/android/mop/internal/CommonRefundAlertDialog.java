/*
 * Shows a refund alert dialog in one of two modes: a rebilling question with yes and no buttons,
 * or a market warning with only a confirm button. setupUi inflates the layout and binds the views,
 * and setDisplayType then changes those same views, so it must run after setupUi. A tap stores the
 * answer in mResult and dismisses the dialog, and callers read the answer back with getResult. Any
 * close that does not go through onClick leaves the USER_NO that init set.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class CommonRefundAlertDialog extends BaseNcDialog implements View.OnClickListener {
    public static final int DISPLAY_TYPE_REBILLING = 1;
    public static final int DISPLAY_TYPE_MARKET_WARNING = 2;

    public static final int USER_YES = 0;
    public static final int USER_NO = 1;

    /**
     * Holds USER_YES or USER_NO; init resets it to USER_NO each time setupUi runs.
     */
    private int mResult;

    private TextView mViewType1;
    private LinearLayout mViewType2;

    private Button mButtonNo;
    private Button mButtonYes;

    private int displayType;

    public static CommonRefundAlertDialog build(Context context) {
        return new CommonRefundAlertDialog(context);
    }

    private CommonRefundAlertDialog(Context context) {
        super(context);
    }

    private void init() {
        mResult = USER_NO;
    }

    public int getResult() {
        return mResult;
    }

    /**
     * The answer depends on whether the no button is visible, not on displayType. In market
     * warning mode the no button is gone, so tapping the confirm button records USER_NO, not
     * USER_YES.
     */
    @Override
    public void onClick(View v) {
        // displayType 1 이면 각 버튼 유효하게, displayType 2 이면 yes 버튼만 유효
        if (mButtonNo.getVisibility() != View.GONE) {
            if (v == mButtonYes) {
                mResult = USER_YES;
            } else if (v == mButtonNo) {
                mResult = USER_NO;
            }
        } else {
            mResult = USER_NO;
        }

        dismiss();
    }

    // displayType 1 이면 양쪽 버튼이 표시되고, displayType 2 이면 Yes 버튼만 표시됨
    public void setDisplayType(int displayType) {
        this.displayType = displayType;

        // A value other than 1 or 2 leaves every view as it was.
        if (displayType == DISPLAY_TYPE_REBILLING) {
            // DISPLAY_TYPE_REBILLING - 재구매 확인
            mButtonNo.setVisibility(View.VISIBLE);
            mButtonYes.setText(ResourceUtils.getString(mContext, "ncmop_common_yes"));
            mViewType1.setVisibility(View.VISIBLE);
            mViewType2.setVisibility(View.GONE);
        } else if (displayType == DISPLAY_TYPE_MARKET_WARNING) {
            // DISPLAY_TYPE_MARKET_WARNING - 마켓 경고
            mButtonNo.setVisibility(View.GONE);
            mButtonYes.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));

            // Replaces the yes button's layout params with wrap-content width and weight 0,
            // keeping its current height, so it no longer takes a weighted share of the row. The
            // fixed 126dp width, converted to pixels for this device, then sets its size.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mButtonYes.getLayoutParams().height);
            param.weight = 0;
            mButtonYes.setLayoutParams(param);
            mButtonYes.setWidth(Utils.dpToPx(mContext, 126));
            mViewType1.setVisibility(View.GONE);
            mViewType2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setupUi() {
        init();
        // The layout is inflated with no parent and then becomes the dialog's content through
        // setContentView below.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_refund_alert"), null);
        mButtonNo = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_refund_alert_no"));
        mButtonYes = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_refund_alert_yes"));
        mViewType1 = view.findViewById(ResourceUtils.getIdResId(mContext, "text_purchase_question"));
        mViewType2 = view.findViewById(ResourceUtils.getIdResId(mContext, "layout_refund_alert_type_2"));

        mButtonNo.setOnClickListener(this);
        mButtonYes.setOnClickListener(this);

        setContentView(view);
    }
}
