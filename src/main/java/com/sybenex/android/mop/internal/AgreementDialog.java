/*
 * Shows a consent dialog whose checkbox rows are chosen by a display type, and reports the user's
 * push and newsletter choices through the ShowAgreement callback. The type is looked up in
 * AGREEMENT_DISPLAY_TEXT_LIST and decides how many rows appear, which are required, which carry a
 * link icon, and which sub-text and toast strings are loaded. Construction needs setupUi to have
 * inflated mView first, because setDisplayType wires every view out of it. Each checkbox change
 * recomputes whether start may be pressed and may queue a timestamped toast. Pressing start builds
 * the result JSON, hands it to the callback once and dismisses the dialog.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.CallbackHelper;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AgreementDialog extends BaseNcDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private final static String TAG = AgreementDialog.class.getSimpleName();

    public static final int AGREEMENT_DISPLAY_TYPE_1 = 1;
    public static final int AGREEMENT_DISPLAY_TYPE_2 = 2;
    public static final int AGREEMENT_DISPLAY_TYPE_3 = 3;
    public static final int AGREEMENT_DISPLAY_TYPE_4 = 4;
    public static final int AGREEMENT_DISPLAY_TYPE_5 = 5;
    public static final int AGREEMENT_DISPLAY_TYPE_6 = 6;

    private final String UI_STRING = "ncmop_agreement_ui_";
    private final String RESPONSE_PUSH_AD = "ad_push_enable";
    private final String RESPONSE_PUSH_AD_NIGHT = "night_push_enable";
    private final String RESPONSE_PUSH_OPTIONS = "push_options";
    private final String RESPONSE_EXTRA = "extras";
    private final String RESPONSE_NEWSLETTER = "newsletter_enable";
    private final String RESPONSE_ON = "1";
    private final String RESPONSE_OFF = "0";
    private final String DATE_FORMAT = "MM/dd/yyyy HH:mm";

    /**
     * Toasts waiting to be shown. The head stays in the queue while it is on screen, and
     * showToastQueue removes it 2000 ms later.
     */
    private Queue<Toast> mToastQueue;
    /**
     * True while showToastQueue's delayed chain is active, so showToast starts a new chain only
     * when none is running.
     */
    private boolean mToastQueueRunning;

    private List<CheckBox> mAgreementCheckList;
    private List<TextView> mAgreementTxtList;

    private TableRow mAgreementSub;
    private Button mAgreementAndStart;
    private Button mStart;
    private ImageButton mClose;

    private View mView;

    private String mTermsUrl, mPrivacyUrl;
    /**
     * Set by the close button and by a back press, and read through isUserCancelled.
     */
    private boolean mUserCancelled;
    /**
     * Set only by the all-agree button; once true, onClick ignores every further button press.
     */
    private boolean mStartClicked;

    private int mDisplayType;
    private String mPushAdDayToastText;
    private String mPushAdNightToastText;
    private String mPushAdDayCancelToastText;
    private String mPushAdNightCancelToastText;

    private Locale mLocale;

    /**
     * Rows per display type, in order. Array index i is row i, which matches checkbox
     * chk_agreement_i and text txt_agreement_i. Every type starts with required, linked
     * game_service and privacy rows. displayType must be one of the six constants, because
     * setInstance and setAgreementTexts use the lookup result without a null check.
     */
    private final Map<Integer, AgreementText[]> AGREEMENT_DISPLAY_TEXT_LIST = new HashMap<Integer, AgreementText[]>() {{
        put(AGREEMENT_DISPLAY_TYPE_1, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("push_option_ad_night", false, false)
        });
        put(AGREEMENT_DISPLAY_TYPE_2, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("transfer_personal_information", true, true)
        });
        put(AGREEMENT_DISPLAY_TYPE_3, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("transfer_personal_information", true, false)
        });
        put(AGREEMENT_DISPLAY_TYPE_4, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true)
        });
        put(AGREEMENT_DISPLAY_TYPE_5, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("newsletter", false, false)
        });
        put(AGREEMENT_DISPLAY_TYPE_6, new AgreementText[]{
                new AgreementText("game_service", true, true),
                new AgreementText("privacy", true, true),
                new AgreementText("push_option_ad_day", false, false),
                new AgreementText("push_option_ad_night", false, false)
        });
    }};


    /**
     * mView must already exist when setDisplayType runs here, since setInstance finds all views
     * through it; setupUi is where mView is inflated.
     */
    private AgreementDialog(Context context, int displayType, String termsUrl, String privacyUrl) {
        super(context);

        this.mDisplayType = displayType;
        this.mTermsUrl = termsUrl;
        this.mPrivacyUrl = privacyUrl;
        mToastQueue = new ConcurrentLinkedQueue<>();
        mToastQueueRunning = false;
        setDisplayType(displayType);
    }

    public static AgreementDialog build(Context context, int displayType, String termsUrl, String privacyUrl) {
        return new AgreementDialog(context, displayType, termsUrl, privacyUrl);
    }

    private void clickAgreementAndStart() {
        mStartClicked = true;

        // 체크된 값이 다 다를 경우 불일치땜에 알아서 전체 체크 해야 함
        for (CheckBox checkBox : mAgreementCheckList) if (!checkBox.isChecked()) checkBox.setChecked(true);

        // clickStart reads the boxes after all of them are checked, so every optional choice is
        // reported as "1". Each setChecked above has already fired onCheckedChanged.
        clickStart();
    }

    /**
     * Disables start first and re-enables it only when every required row is checked. Rows 0 and 1
     * are required for all types, and row 2 is also required for types 2 and 3. For example, in
     * type 1 with rows 0 and 1 checked and row 2 unchecked, the button ends enabled.
     */
    private void clickCheckBox() {
        mStart.setBackgroundResource(ResourceUtils.getDrawableResId(mContext, "ncmop_btn_agreement_disable"));
        mStart.setClickable(false);

        boolean isrequiredChecked = mAgreementCheckList.get(0).isChecked() && mAgreementCheckList.get(1).isChecked();

        if (mDisplayType == AGREEMENT_DISPLAY_TYPE_2 || mDisplayType == AGREEMENT_DISPLAY_TYPE_3) {
            isrequiredChecked = isrequiredChecked && mAgreementCheckList.get(2).isChecked();
        }

        if (isrequiredChecked) {
            mStart.setBackgroundResource(ResourceUtils.getDrawableResId(mContext, "ncmop_btn_agreement_enable"));
            mStart.setClickable(true);
        }
    }

    private void clickClose() {
        dismiss();
        mUserCancelled = true;
    }

    /**
     * ad_push_enable defaults to "1", and only type 6 overrides it. Type 1 adds night_push_enable
     * from row 2. Type 5 puts newsletter_enable from row 2 under extras. Type 6 takes the day
     * value from row 2 and the night value from row 3. With no registered callback nothing is
     * reported, but the dialog still closes.
     */
    private void clickStart() {
        NcCallback callback = CallbackHelper.get().getCallback(CallbackHelper.CallbackId.ShowAgreement);
        if (callback != null) {
            NcJSONObject response = new NcJSONObject();
            NcJSONObject pushOptions = new NcJSONObject();
            pushOptions.put(RESPONSE_PUSH_AD, RESPONSE_ON);

            if (mDisplayType == AGREEMENT_DISPLAY_TYPE_1) {
                pushOptions.put(RESPONSE_PUSH_AD_NIGHT, (mAgreementCheckList.get(2).isChecked() ? RESPONSE_ON : RESPONSE_OFF));
            }

            if (mDisplayType == AGREEMENT_DISPLAY_TYPE_5) {
                NcJSONObject extra = new NcJSONObject();
                extra.put(RESPONSE_NEWSLETTER, (mAgreementCheckList.get(2).isChecked() ? RESPONSE_ON : RESPONSE_OFF));
                response.put(RESPONSE_EXTRA, extra);
            }

            if (mDisplayType == AGREEMENT_DISPLAY_TYPE_6) {
                pushOptions.put(RESPONSE_PUSH_AD, (mAgreementCheckList.get(2).isChecked() ? RESPONSE_ON : RESPONSE_OFF));
                pushOptions.put(RESPONSE_PUSH_AD_NIGHT, (mAgreementCheckList.get(3).isChecked() ? RESPONSE_ON : RESPONSE_OFF));
            }

            response.put(RESPONSE_PUSH_OPTIONS, pushOptions);

            LogUtils.d(TAG, "result data : %s", response);

            callback.onCompleted(NcResultBuilder.buildSuccess(response));
            // Unregistering after the single onCompleted keeps a later start press from delivering
            // a second result.
            CallbackHelper.get().unregisterCallback(CallbackHelper.CallbackId.ShowAgreement);
        }

        dismiss();
    }

    /**
     * Builds a three-space string whose middle character carries both the link icon and a click
     * handler. Tapping the icon therefore opens the row's link rather than toggling its checkbox,
     * and the outer spaces pad the icon from the text.
     */
    private SpannableString makeLinkedSpan(final int displayType, final int agreementIndex) {
        final String spanText = "   "; // 링크 이미지를 붙이기 위한 빈 공간
        SpannableString ss = new SpannableString(spanText);
        Bitmap bm = ResourceUtils.getBitmapFromResource(mContext, "ncmop_img_agreement_link");
        ImageSpan imageSpan = new ImageSpan(mContext, bm, ImageSpan.ALIGN_BOTTOM) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                Drawable b = getDrawable();
                canvas.save();
                // Aligns the drawable's bottom with the line bottom, then lifts it by half the
                // font descent. With bottom 60, drawable bottom 40 and descent 8, transY is 60 -
                // 40 - 4 = 16.
                int transY = bottom - b.getBounds().bottom;
                transY -= paint.getFontMetricsInt().descent / 2;

                canvas.translate(x, transY);
                b.draw(canvas);
                canvas.restore();
            }
        };

        ss.setSpan(imageSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onLinkClick(displayType, agreementIndex);
            }
        }, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Returns the localized required or optional label, coloured over its whole length.
     */
    private SpannableString makeRequiredSpan(boolean required) {
        String label;
        ForegroundColorSpan colorSpan;
        if (required) {
            label = ResourceUtils.getString(mContext, "ncmop_agreement_ui_required");
            colorSpan = new ForegroundColorSpan(Color.parseColor("#b88964"));
        } else {
            label = ResourceUtils.getString(mContext, "ncmop_agreement_ui_optional");
            colorSpan = new ForegroundColorSpan(Color.parseColor("#868686"));
        }
        SpannableString spannableString = new SpannableString(label);
        spannableString.setSpan(colorSpan, 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Row 0 opens the terms URL and row 1 the privacy URL in a web view, which requires mContext
     * to be an Activity. Row 2 opens a popup whose agree button checks row 2, and that check fires
     * onCheckedChanged. Any other index does nothing.
     */
    private void onLinkClick(final int displayType, final int agreementIndex) {
        Activity activity = null;
        String url = null;

        if (agreementIndex == 0) {
            activity = (Activity) mContext;
            url = mTermsUrl;
        } else if (agreementIndex == 1) {
            activity = (Activity) mContext;
            url = mPrivacyUrl;
        } else if (agreementIndex == 2) {
            BaseNcDialog gdprDialog = new BaseNcDialog(mContext) {
                @Override
                protected void setupUi() {
                    LayoutInflater inflater   = LayoutInflater.from(mContext);
                    View view = inflater.inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_agreement_gdpr_popup"), null);

                    Button keepAgreeButton  = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_agreement_gdpr"));
                    ImageButton closeButton = view.findViewById(ResourceUtils.getIdResId(mContext, "btn_agreement_gdpr_close"));

                    keepAgreeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mAgreementCheckList.get(2).setChecked(true);
                            dismiss();
                        }
                    });
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    setContentView(view);
                }
            };
            gdprDialog.show();
        }

        if (agreementIndex == 0 || agreementIndex == 1) {
            NcPlatformSdk.openWebView(activity, url, false, null);
        }
    }

    /**
     * Fills each row's text view. The resource key is the prefix plus the row name, for example
     * "ncmop_agreement_ui_privacy", followed by the required or optional label. Index i ties the
     * text to checkbox i, so tapping the label toggles that box. A null entry hides its text view.
     */
    private void setAgreementTexts(int displayType) {
        AgreementText[] textList = AGREEMENT_DISPLAY_TEXT_LIST.get(displayType);

        for (int i = 0; i < textList.length; i++) {
            AgreementText agreementText = textList[i];
            if (agreementText != null) {
                String rowText = ResourceUtils.getString(mContext, UI_STRING + agreementText.getResourceText());
                SpannableString required = makeRequiredSpan(agreementText.isRequired());

                SpannableString spannableString = new SpannableString(TextUtils.concat(rowText, required));

                final int index = i;
                // Covers only the label part. The link icon is concatenated afterwards, so its own
                // ClickableSpan is not overlapped by this one.
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        mAgreementCheckList.get(index).setChecked(!mAgreementCheckList.get(index).isChecked());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false); // this removes the underline
                    }
                }, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                CharSequence span = spannableString;

                // build link span
                if (agreementText.isLinked()) {
                    SpannableString link = makeLinkedSpan(displayType, i);
                    span = TextUtils.concat(span, link);
                }


                // LinkMovementMethod is what makes the ClickableSpans respond to touch. Clearing
                // the selection and using a transparent highlight stop a tapped span from staying
                // tinted.
                mAgreementTxtList.get(i).setMovementMethod(new LinkMovementMethod() {
                    @Override
                    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
                        Selection.removeSelection(buffer);
                        widget.setHighlightColor(Color.argb(0, 0, 0, 0));

                        return super.onTouchEvent(widget, buffer, event);
                    }
                });

                mAgreementTxtList.get(i).setText(span);
            } else {
                mAgreementTxtList.get(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Types 1 and 6 show the sub-text row and load toast strings, and type 6 also loads the cancel
     * texts from the application context. For other types the toast fields stay null;
     * onCheckedChanged shows toasts for types 1 and 6 only.
     */
    private void setDisplayType(int displayType) {
        setInstance(displayType);
        setAgreementTexts(displayType);

        switch (displayType) {
            case AGREEMENT_DISPLAY_TYPE_1:
                TextView subText = mView.findViewById(ResourceUtils.getIdResId(mContext, "txt_agreement_sub_0"));
                subText.setText(ResourceUtils.getString(mContext, UI_STRING + "game_service_sub_text_deprecated"));
                mAgreementSub.setVisibility(View.VISIBLE);
                mPushAdDayToastText = ResourceUtils.getString(mContext, UI_STRING + "toast_push_option_ad");
                mPushAdNightToastText = ResourceUtils.getString(mContext, UI_STRING + "toast_push_option_ad_night");
                break;
            case AGREEMENT_DISPLAY_TYPE_6:
                TextView subTextSix = mView.findViewById(ResourceUtils.getIdResId(mContext, "txt_agreement_sub_0"));
                subTextSix.setText(ResourceUtils.getString(mContext, UI_STRING + "game_service_sub_text"));
                mAgreementSub.setVisibility(View.VISIBLE);
                mPushAdDayToastText = ResourceUtils.getString(mContext, UI_STRING + "toast_push_option_ad_day");
                mPushAdNightToastText = ResourceUtils.getString(mContext, UI_STRING + "toast_push_option_ad_night");
                mPushAdDayCancelToastText = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + "toast_push_option_ad_day_cancel");
                mPushAdNightCancelToastText = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), UI_STRING + "toast_push_option_ad_night_cancel");
                break;
        }
    }

    /**
     * Looks up chk_agreement_i and txt_agreement_i for each row of the type, so the layout must
     * hold ids up to the longest list (indexes 0 to 3 for type 6). Only these rows are made
     * visible here, and each of their checkboxes reports to onCheckedChanged.
     */
    private void setInstance(int displayType) {
        mAgreementTxtList = new ArrayList<>();
        mAgreementCheckList = new ArrayList<>();

        TextView title = mView.findViewById(ResourceUtils.getIdResId(mContext, "txt_title"));
        title.setText(ResourceUtils.getString(mContext, UI_STRING + "title"));

        for (int i = 0; i < AGREEMENT_DISPLAY_TEXT_LIST.get(displayType).length; i++) {
            mAgreementCheckList.add((CheckBox) mView.findViewById(ResourceUtils.getIdResId(mContext, "chk_agreement_" + i)));
            mAgreementCheckList.get(i).setOnCheckedChangeListener(this);
            mAgreementCheckList.get(i).setVisibility(View.VISIBLE);

            mAgreementTxtList.add((TextView) mView.findViewById(ResourceUtils.getIdResId(mContext, "txt_agreement_" + i)));
            mAgreementTxtList.get(i).setVisibility(View.VISIBLE);
        }

        mAgreementSub = mView.findViewById(ResourceUtils.getIdResId(mContext, "tablerow_agreement_sub"));
        mAgreementAndStart = mView.findViewById(ResourceUtils.getIdResId(mContext, "btn_agreement_and_start"));
        mStart = mView.findViewById(ResourceUtils.getIdResId(mContext, "btn_start"));
        mClose = mView.findViewById(ResourceUtils.getIdResId(mContext, "btn_agreement_close"));

        mAgreementAndStart.setText(ResourceUtils.getString(mContext, UI_STRING + "btn_all_check_and_start"));
        mStart.setText(ResourceUtils.getString(mContext, UI_STRING + "btn_start"));

        mAgreementAndStart.setOnClickListener(this);
        mStart.setOnClickListener(this);
        mClose.setOnClickListener(this);

        // Must follow setOnClickListener, which makes the view clickable again. Start stays
        // disabled until clickCheckBox finds the required rows checked.
        mStart.setClickable(false);

        LimitedScrollView agreementLayout = mView.findViewById(ResourceUtils.getIdResId(mContext, "scrollview_agreement_content"));
        // Caps the scrolling agreement area at 236 dp, converted to pixels for this device.
        agreementLayout.setMaxHeight(Utils.dpToPx(mContext, 236));
    }

    /**
     * Appends " - " and the current time in DATE_FORMAT, using the dialog's locale. Toasts are
     * queued rather than shown directly, so several quick checkbox changes produce toasts one
     * after another.
     */
    private void showToast(String text) {
        String clientTime  = Utils.getFullDateTimeForDateFormat(System.currentTimeMillis(), DATE_FORMAT, mLocale);
        mToastQueue.add(Toast.makeText(mContext, text + " - "+ clientTime,Toast.LENGTH_SHORT));

        if (!mToastQueueRunning) {
            showToastQueue();
        }
    }

    /**
     * Shows the head toast and, 2000 ms later, removes it and recurses for the next one, or clears
     * the running flag when the queue is empty. The delay runs on a Handler bound to the calling
     * thread's looper. Because the head is removed only after its delay, showToast meanwhile sees
     * the running flag and just appends.
     */
    private synchronized void showToastQueue() {
        mToastQueueRunning = true;
        if (mToastQueue.size() > 0) {
            mToastQueue.peek().show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mToastQueue.remove();
                    if (mToastQueue.size() == 0) {
                        mToastQueueRunning = false;
                        return;
                    }

                    showToastQueue();
                }
            }, 2000);
        }
    }

    public boolean isUserCancelled() {
        return mUserCancelled;
    }

    /**
     * Records the back press as a cancellation, the same flag clickClose sets.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mUserCancelled = true;
    }

    /**
     * Every check change first re-evaluates the start button, then may show a toast. In type 1,
     * checking row 0 or row 2 shows the day or night push text. In type 6, rows 2 and 3 show the
     * day or night text when checked and the matching cancel text when unchecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        clickCheckBox();

        switch (mDisplayType) {
            case AGREEMENT_DISPLAY_TYPE_1: {
                if (compoundButton == mAgreementCheckList.get(0)) {
                    if (isChecked) {
                        showToast(mPushAdDayToastText);
                    }
                } else if (compoundButton == mAgreementCheckList.get(2)) {
                    if (isChecked) {
                        showToast(mPushAdNightToastText);
                    }
                }
                break;
            }
            case AGREEMENT_DISPLAY_TYPE_6: {
                if (compoundButton == mAgreementCheckList.get(2)) {
                    if (!isChecked) {
                        showToast(mPushAdDayCancelToastText);
                    } else {
                        showToast(mPushAdDayToastText);
                    }
                } else if (compoundButton == mAgreementCheckList.get(3)) {
                    if (isChecked) {
                        showToast(mPushAdNightToastText);
                    } else {
                        showToast(mPushAdNightCancelToastText);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * All three buttons land here. After the all-agree button has set mStartClicked, any later tap
     * is ignored.
     */
    @Override
    public void onClick(View view) {
        if (mStartClicked) return;

        if (view == mAgreementAndStart) {
            clickAgreementAndStart();
        } else if (view == mStart) {
            clickStart();
        } else if (view == mClose) {
            clickClose();
        }
    }

    /**
     * Keeps the configuration locale for the toast timestamp, and inflates the layout that
     * setInstance later searches.
     */
    @Override
    protected void setupUi() {
        mLocale = mContext.getResources().getConfiguration().locale;
        LayoutInflater inflater   = LayoutInflater.from(mContext);
        mView = inflater.inflate(ResourceUtils.getLayoutResId(mContext, "ncmop_view_agreement"), null);
        setContentView(mView);
    }

    /**
     * One row definition: the resource name suffix, whether checking the row is required, and
     * whether a link icon follows the label.
     */
    private class AgreementText {
        private String resourceText;
        private boolean required;
        private boolean linked;

        public AgreementText(String resource, boolean required, boolean linked) {
            this.resourceText = resource;
            this.required = required;
            this.linked = linked;
        }

        public String getResourceText() {
            return resourceText;
        }

        public boolean isLinked() {
            return linked;
        }

        public boolean isRequired() {
            return required;
        }
    }
}
