/*
 * Runs a guardian-consent flow inside a dialog and reports the outcome through the SHOW_GUARDIAN
 * internal callback. It first shows a two-button age view. One button asks GuardianManager to
 * record that the age limit is met. The other swaps in the guardian view, where an email address
 * is sent, a six-character code is verified, and the verified email token is exchanged for a
 * guardian token. Every request reuses mGuardianSession, and verifyCode needs the mEmailTokenId
 * stored by an earlier successful sendEmail. Errors in the guardian view appear in one reused
 * alert, which either lets the user retry or ends the flow with FAILED_GUARDIAN_POLICY.
 */
package com.sybenex.android.mop.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.MetaData;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

public class GuardianDialog extends BaseNcDialog implements View.OnClickListener {

	private static final String TAG = GuardianDialog.class.getSimpleName();

	/**
	 * Local code for an email address rejected on the device, kept apart from codes returned by
	 * the server. Because it is a final field with a constant initializer, it is a constant
	 * expression, so showErrorAlert can use it as a switch case label.
	 */
	private final int EMAIL_ERROR = -1;

	private ImageButton mCloseBtn;

	private Button mSendEmailBtn;
	private Button mConfirmBtn;

	private EditText mEmail;
	private EditText mCode;

	private TextView mAlertTxt0;
	private TextView mAlertTxt1;

	private Button mAlertConfirmBtn;

	private View mAlertView;
	/**
	 * Holds whichever content view is current: the age view first, then the guardian view once the
	 * under-age button is tapped.
	 */
	private View mView;

	/**
	 * Created once in setGuardianUI and reused for every error, so showErrorAlert must only run
	 * after the guardian view has been built.
	 */
	private AlertDialog mAlertDialog;

	/**
	 * Session value passed to every GuardianManager request made from this dialog.
	 */
	private String mGuardianSession;
	private String mAge;
	/**
	 * Set by each successful sendEmail and read by verifyCode. It is null until the first email
	 * succeeds, and a later send replaces it with the newer id.
	 */
	private String mEmailTokenId;

	private MetaData mMetaData;

	/**
	 * Stores the arguments before postSetupUi runs, because the age view formats mAge into its
	 * button and notice texts.
	 */
	private GuardianDialog(Context context, String guardianSession, String age, MetaData metaData){
		super(context);
		mGuardianSession = guardianSession;
		mAge = age;
		mMetaData = metaData;

		postSetupUi();
	}

	/**
	 * This is the only way to create the dialog, and the age view is already set as its content
	 * when it returns.
	 */
	public static GuardianDialog build(Context context, String guardianSession, String age, MetaData metaData) {
		return new GuardianDialog(context, guardianSession, age, metaData);
	}

	@Override
	protected void setupUi() {}

	private void postSetupUi() {
		setLimitAgeUI();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// A back press counts as a user cancel in either view and reports USER_CANCELED before
		// dismissing.
		InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.USER_CANCELED);
		dismiss();
	}

	/**
	 * Builds the first view. Both button labels and the notice are string resources formatted with
	 * mAge, and the two buttons lead to requestMeetAgeLimit or to setGuardianUI.
	 */
	private void setLimitAgeUI() {
		mView = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_guardian_limit_age"), null);

		String startMsg = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_more_than_age", mAge);
		String endMsg = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_under_age", mAge);

		Button agreeMoreThanAgeLimitBtn = (Button) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_more_than_age"));
		Button agreeUnderAgeLimitBtn = (Button) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_under_age"));

		agreeMoreThanAgeLimitBtn.setText(startMsg);
		agreeUnderAgeLimitBtn.setText(endMsg);

		TextView guardianLimitAgeNote = (TextView) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "txt_guardian_notice_process_email"));
		guardianLimitAgeNote.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_notice_process_email", mAge));

		agreeMoreThanAgeLimitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestMeetAgeLimit();
			}
		});

		agreeUnderAgeLimitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGuardianUI();
			}
		});

		setContentView(mView);
	}

	/**
	 * Replaces the content with the guardian view and prepares the error alert. Send and confirm
	 * start unclickable and are enabled only by the text watchers below.
	 */
	private void setGuardianUI() {
		mView = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_guardian"), null);

		mCloseBtn = (ImageButton) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_close"));

		mSendEmailBtn = (Button) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_send_email"));
		mConfirmBtn = (Button) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_confirm"));

		mEmail = (EditText) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ed_guardian_email"));
		mCode = (EditText) mView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "ed_guardian_code"));

		mCloseBtn.setOnClickListener(this);

		mSendEmailBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);

		mSendEmailBtn.setClickable(false);
		mConfirmBtn.setClickable(false);

		mEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Send becomes clickable as soon as the email field has any text and is disabled
				// again when the field is emptied. The early return skips resetting the background
				// while the button is already enabled.
				if (s.length() > 0) {
					if (mSendEmailBtn.isClickable()) { return; }
					mSendEmailBtn.setClickable(true);
					mSendEmailBtn.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_guardian_enable"));
				} else {
					mSendEmailBtn.setClickable(false);
					mSendEmailBtn.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_guardian_disable"));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Confirm is enabled only at exactly six characters, so five or seven leave it
				// disabled. The early returns avoid reapplying an unchanged background.
				if (s.length() == 6) {
					if (mConfirmBtn.isClickable()) { return; }
					mConfirmBtn.setClickable(true);
					mConfirmBtn.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_guardian_enable"));
				} else {
					if (!mConfirmBtn.isClickable()) { return; }
					mConfirmBtn.setClickable(false);
					mConfirmBtn.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_btn_guardian_disable"));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The alert layout is inflated once here, and showErrorAlert only swaps its two texts and
		// its listeners.
		mAlertView = LayoutInflater.from(NcPlatformSdk.getApplicationContext()).inflate(ResourceUtils.getLayoutResId(NcPlatformSdk.getApplicationContext(), "ncmop_view_guardian_alert"), null);
		mAlertTxt0 = (TextView) mAlertView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "txt_guardian_alert_0"));
		mAlertTxt1 = (TextView) mAlertView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "txt_guardian_alert_1"));
		mAlertConfirmBtn = (Button) mAlertView.findViewById(ResourceUtils.getIdResId(NcPlatformSdk.getApplicationContext(), "btn_guardian_alert_confirm"));

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

		alertDialogBuilder.setView(mAlertView);
		mAlertDialog = alertDialogBuilder.create();

		setContentView(mView);
	}

	@Override
	public void onClick(View v) {
		// Compares by identity against the guardian view's buttons; the age view's buttons use
		// their own anonymous listeners.
		if (v == mCloseBtn) {
			InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.USER_CANCELED);
			dismiss();
		} else if (v == mSendEmailBtn) {
			sendEmail();
		} else if (v == mConfirmBtn) {
			verifyCode();
		}
	}

	/**
	 * Rewires both ways of leaving the alert for the current error. With isClose, the flow ends
	 * with FAILED_GUARDIAN_POLICY and this dialog closes. Without it, only the alert closes, so
	 * the user can correct the input and retry. Each call replaces the previous listeners, so the
	 * latest error decides.
	 */
	private void setErrorAlertBtnOnClick(final boolean isClose) {
		// Cancel covers leaving the alert without the confirm button, such as by a back press.
		mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (isClose) {
					InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.FAILED_GUARDIAN_POLICY);
					dismiss();
				}
			}
		});
		mAlertConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				if (isClose) {
					InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.FAILED_GUARDIAN_POLICY);
					dismiss();
				}
			}
		});
	}

	private void sendEmail() {
		mEmail.clearFocus();

		String email = mEmail.getText().toString();

		// An invalid address is rejected locally with EMAIL_ERROR, which keeps the flow open, and
		// no request is sent.
		if(!Utils.isValidEmail(email)) {
			showErrorAlert(EMAIL_ERROR);
			return;
		}

		GuardianManager.get().sendEmail(mGuardianSession, email, new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				if (result.isSucceed()) {
					// A success that carries no token id is treated as bad response data rather
					// than as success.
					String emailTokenId = result.getData().optString("email_token_id");
					if (!TextUtils.isEmpty(emailTokenId)) {
						mEmailTokenId = emailTokenId;

						Toast.makeText(
								mContext,
								ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_send_email"),
								Toast.LENGTH_SHORT).show();

						// After a send, the button reads as resend and the code field is enabled
						// and restyled for input.
						mSendEmailBtn.setText(ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_resend"));
						mCode.setEnabled(true);
						mCode.setBackgroundResource(ResourceUtils.getDrawableResId(NcPlatformSdk.getApplicationContext(), "ncmop_input_text_background"));
					} else {
						// The soft keyboard is hidden before each error alert from this request.
						InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

						showErrorAlert(NcError.Error.INVALID_RESPONSE_DATA.getErrorCode());
					}
				} else {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);

					// Server failures pass the numeric error field to showErrorAlert, which
					// decides whether the flow can continue.
					showErrorAlert(result.getError().optInt("error"));
				}
			}
		}, mMetaData);
	}

	private void verifyCode() {
		// Confirm is only clickable at six characters, so the code normally has that length here.
		// It is sent with the token id from the last successful email.
		String code = mCode.getText().toString();

		LogUtils.d(TAG, "code : %s", code);

		GuardianManager.get().verifyCode(mGuardianSession, mEmailTokenId, code, new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				if (result.isSucceed()) {
					// Only a non-empty verified token moves on to agree; otherwise the error alert
					// is shown and the dialog stays open.
					String verifiedEmailToken = result.getData().optString("verified_guardian_email_token");
					if (!TextUtils.isEmpty(verifiedEmailToken)) {
						agree(verifiedEmailToken);
					} else {
						showErrorAlert(NcError.Error.INVALID_RESPONSE_DATA.getErrorCode());
					}
				} else {
					showErrorAlert(result.getError().optInt("error"));
				}
			}
		}, mMetaData);
	}

	private void agree(String verifiedEmailToken) {
		// Exchanges the verified email token for a guardian token and reports it with success set
		// to true.
		GuardianManager.get().agree(mGuardianSession, verifiedEmailToken, new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				if (result.isSucceed()) {
					String guardianToken = result.getData().optString("guardian_token");
					if (!TextUtils.isEmpty(guardianToken)) {
						InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, true, guardianToken);
					} else {
						showErrorAlert(NcError.Error.INVALID_RESPONSE_DATA.getErrorCode());
					}
				} else {
					showErrorAlert(result.getError().optInt("error"));
				}
				// Runs after either outcome, so this dialog closes whether or not a guardian token
				// was reported.
				dismiss();
			}
		}, mMetaData);
	}

	private void requestMeetAgeLimit() {
		// Reports every outcome through the callback instead of showErrorAlert, whose alert is
		// only built in setGuardianUI. An empty token counts as invalid response data, and the
		// dialog is dismissed in all cases.
		GuardianManager.get().meetAgeLimit(mGuardianSession, new NcCallback() {
			@Override
			public void onCompleted(NcResult result) {
				if (result.isSucceed()) {
					String guardianToken = result.getData().optString("guardian_token");
					if (!TextUtils.isEmpty(guardianToken)) {
						InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, true, guardianToken);
					} else {
						InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, NcError.Error.INVALID_RESPONSE_DATA.getErrorCode());
					}
				} else {
					InternalCallbackHelper.get().executeCallback(InternalCallbackHelper.CallbackId.SHOW_GUARDIAN, false, result.getError());
				}

				dismiss();
			}
		}, mMetaData);
	}

	/**
	 * Fills the two alert texts by error code and picks isClose. EMAIL_ERROR, 3301 and 3303 leave
	 * the flow open for another try, while 25908, 25909 and any other code close it. In the
	 * default case the first text is a general message and the second is the retry-later text with
	 * the code appended, so code 500 ends that text with (500).
	 */
	private void showErrorAlert(int errorCode) {
		String msg0;
		String msg1;

		boolean isClose = false;

		switch(errorCode) {
			case EMAIL_ERROR:
				msg0 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_not_match_email");
				msg1 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_re_input");
				mAlertTxt0.setText(msg0);
				mAlertTxt1.setText(msg1);
				break;
			case 3301 :
				msg0 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_exceeded_input_code_time");
				msg1 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again");
				mAlertTxt0.setText(msg0);
				mAlertTxt1.setText(msg1);
				break;
			case 3303 :
				msg0 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_not_match_code");
				msg1 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again");
				mAlertTxt0.setText(msg0);
				mAlertTxt1.setText(msg1);
				break;
			case 25908 :
				isClose = true;
				msg0 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_exceeded_send_email");
				msg1 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again_later");
				mAlertTxt0.setText(msg0);
				mAlertTxt1.setText(msg1);
				break;
			case 25909 :
				isClose = true;
				msg0 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_exceeded_input_code");
				msg1 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again_later");
				mAlertTxt0.setText(msg0);
				mAlertTxt1.setText(msg1);
				break;
			default :
				isClose = true;
				msg0 = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_try_again_later");
				String etc = ResourceUtils.getString(NcPlatformSdk.getApplicationContext(), "ncmop_guardian_error_etc");
				msg0 = msg0.concat("(").concat(String.valueOf(errorCode)).concat(")");
				mAlertTxt0.setText(etc);
				mAlertTxt1.setText(msg0);
				break;
		}

		// Listeners are set before show so that the alert buttons match this error's isClose.
		setErrorAlertBtnOnClick(isClose);

		mAlertDialog.show();
	}
}
