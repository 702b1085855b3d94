/*
 * Shows a refund restriction notice with a single button that dismisses the dialog. The dialog
 * stores no result, so callers can only learn that it closed.
 */
package com.sybenex.android.mop.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.utils.ResourceUtils;

public class CommonRefundRestrictionDialog extends BaseNcDialog {
    public static CommonRefundRestrictionDialog build(Context context) {
        return new CommonRefundRestrictionDialog(context);
    }

    private CommonRefundRestrictionDialog(Context context) {
        super(context);
    }

    private void init() {
    }

    @Override
    protected void setupUi() {
        init();
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_refund_restriction"), null);
        Button confirmButton = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_refund_restriction"));
        // The listener only dismisses the dialog and records nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(view);
    }
}
