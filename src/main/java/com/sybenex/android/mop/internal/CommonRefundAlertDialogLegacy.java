/*
 * Shows the older refund alert dialog, which picks its mode from the environment's pg id during
 * setupUi instead of through a setter. A tap stores USER_YES or USER_NO and dismisses, and callers
 * read the answer with getResult. The result starts as USER_NO on every setup.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.utils.ResourceUtils;

public class CommonRefundAlertDialogLegacy extends BaseNcDialog implements View.OnClickListener {
    public static final int USER_YES = 0;
    public static final int USER_NO = 1;

    private int mResult;

    private TextView mPurchaseQuestion;
    private Button mButtonNo;
    private Button mButtonYes;

    public static CommonRefundAlertDialogLegacy build(Context context) {
        return new CommonRefundAlertDialogLegacy(context);
    }

    private CommonRefundAlertDialogLegacy(Context context) {
        super(context);
    }

    private void init() {
        mResult = USER_NO;
    }

    public int getResult() {
        return mResult;
    }

    @Override
    public void onClick(View v) {
        // When the no button is hidden, every tap, including a tap on the confirm button, records
        // USER_NO.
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

    @Override
    protected void setupUi() {
        // Resets the answer before the views exist, so a dialog closed without a tap reports
        // USER_NO.
        init();
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_refund_alert_legacy"), null);
        mButtonNo = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_refund_legacy_alert_no"));
        mButtonYes = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_refund_legacy_alert_yes"));
        mPurchaseQuestion = view.findViewById(ResourceUtils.getIdResId(mContext, "text_refund_legacy_purchase_question"));

        mButtonNo.setOnClickListener(this);
        mButtonYes.setOnClickListener(this);

        // PG 가 1 또는 4 가 아니면 확인 버튼만 표시
        int pgId = NcEnvironment.get().getPgId();
        // Only pg ids 1 and 4 keep both buttons and the question text. For example, pg id 2 hides
        // the no button and the question, and relabels the yes button with the confirm string.
        if (pgId != 1 && pgId != 4) {
            mButtonNo.setVisibility(View.GONE);
            mButtonYes.setText(ResourceUtils.getString(mContext, "ncmop_common_confirm"));
            mPurchaseQuestion.setVisibility(View.GONE);
        }

        setContentView(view);
    }
}
