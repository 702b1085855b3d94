/*
 * Shows a review form with a star rating, a feedback-type picker, free-text content, and done and
 * close buttons. setupUi loads two parallel resource arrays of type names and codes, inflates the
 * layout and wires each clickable view to this dialog's onClick. onClick then opens the type
 * picker, forwards done to the submit listener, or routes close through cancel(). The caller reads
 * the entered score, type code and text through the getters once submit fires.
 */
package com.sybenex.android.mop;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybenex.android.mop.internal.RatingView;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class NcGoodReviewsDialog extends BaseNcDialog implements View.OnClickListener {

    private static final String TAG = NcGoodReviewsDialog.class.getSimpleName();

    /**
     * Display names for the picker; an index here pairs with the same index in mFeedbackTypeCodes.
     */
    private String[] mFeedbackTypeNames;
    private int[] mFeedbackTypeCodes;

    private ImageButton mDoneBtn;
    private ImageButton mCloseBtn;
   
    private DialogInterface.OnCancelListener mOnCancelListener;
    private View.OnClickListener mOnSubmitListener;

    private RatingView mRatingView;
    private TextView mReviewStatusText;
    private TextView mFeedbackTypeText;
    private EditText mfeedBackContentText;
    
    public NcGoodReviewsDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Maps a displayed name back to its code by position, so names ["A","B"] with codes [10,20]
     * turn "B" into 20. Any name not in the list returns 0.
     */
    private int feedTypeNameToFeedTypeCode(String name) {
        for (int i = 0; i < mFeedbackTypeNames.length; i++) {
            if (TextUtils.equals(name, mFeedbackTypeNames[i])) {
                return mFeedbackTypeCodes[i];
            }
        }

        return 0;
    }


    /**
     * With a cancel listener set, only that listener runs and the dialog does not cancel itself;
     * the listener must close it if needed. Without one, failures from the platform cancel are
     * logged instead of thrown.
     */
    @Override
    public void cancel() {
        if (mOnCancelListener == null) {
            try {
                super.cancel();
            } catch (Exception e) {
                LogUtils.w(TAG, "Exception : ", e);
            }
        }
        else {
            mOnCancelListener.onCancel(this);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
        }
    }

    public String getFeedbackContent() {
        return mfeedBackContentText.getText().toString();
    }

    public int getFeedbackScore() {
        return mRatingView.getRatingPoint();
    }

    public int getFeedbackType() {
        // The type is read back from the label text, not stored as an index, so it depends on the
        // label holding one of the array names.
        return feedTypeNameToFeedTypeCode(mFeedbackTypeText.getText().toString());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mFeedbackTypeText.getId()) {

            // The picker is a separate platform dialog titled with the current review-status text,
            // and choosing item "which" writes that name into the label.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setTitle(mReviewStatusText.getText());
            alertDialog.setItems(mFeedbackTypeNames,new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    mFeedbackTypeText.setText(mFeedbackTypeNames[which]);
                }
            });
            alertDialog.show();
        } else if (v.getId() == mDoneBtn.getId()) {

            if (null != mOnSubmitListener) {
                mOnSubmitListener.onClick(v);
            }
        } else if (v.getId() == mCloseBtn.getId()) {
            // Goes through this class's cancel(), so a registered cancel listener takes over here
            // as well.
            cancel();
        }
    }

    @Override
    public void setOnCancelListener(OnCancelListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }


    public void setOnSubmitListener(View.OnClickListener onSubmitListener) {
        mOnSubmitListener = onSubmitListener;
    }

    @Override
    protected void setupUi() {
        // 리소스 관련 변수 초기화
        mFeedbackTypeCodes = mContext.getResources()
                .getIntArray(ResourceUtils.getArrayResId(mContext, "ncmop_good_reviews_feedback_type_code"));
        mFeedbackTypeNames = mContext.getResources()
                .getStringArray(ResourceUtils.getArrayResId(mContext, "ncmop_good_reviews_feedback_type_name"));

        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_good_reviews"), null);

        mRatingView = (RatingView) view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_rating_view"));
        mReviewStatusText = (TextView) view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_review_status"));

        mFeedbackTypeText = (TextView) view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_feedback_type"));
        mfeedBackContentText = (EditText) view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_feedback_content"));

        mFeedbackTypeText.setOnClickListener(this);
        // Preselects the first name, so the names array must not be empty and getFeedbackType
        // returns the first code until the user picks another.
        mFeedbackTypeText.setText(mFeedbackTypeNames[0]);
        
        mDoneBtn = (ImageButton) view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_done"));
        mDoneBtn.setOnClickListener(this);

        mCloseBtn = (ImageButton) view.findViewById(ResourceUtils.getIdResId(mContext, "ncmop_close"));
        mCloseBtn.setOnClickListener(this);

        setContentView(view);
    }
}
