/*
 * Shows a full-screen list of refundable payments and lets the user refund them one at a time. A
 * subclass loads the data in getRefundData, filling mRefundListViewItemMap and mRefundKeyList,
 * then sends any message to the given Handler, which shows the first page of rows and hides the
 * spinner. Rows are added ten at a time as the list scrolls to its end. A row button calls
 * onListButtonClickEvent with the spinner shown, and the subclass answers with
 * changeListItemByRefundSuccess or showRefundErrorAlert, both of which hide it. setupUi must run
 * before show, since init creates the lists and adapter that setData and addItem use.
 */
package com.sybenex.android.mop.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenex.android.mop.BaseNcDialog;
import com.sybenex.android.mop.NcCallback;
import com.sybenex.android.mop.NcEnvironment;
import com.sybenex.android.mop.NcError;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.NcResult;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RefundDialog extends BaseNcDialog implements
		View.OnClickListener, AbsListView.OnScrollListener,
		RefundListViewAdapter.ListButtonClickListener {
	private static final String TAG = RefundDialog.class.getSimpleName();
	public static final String REFUND_DATE_PATTERN = "yyyy-MM-dd HH:mm";
	public static final int RESULT_ALL_COMPLETED = 0;
	public static final int RESULT_NOT_COMPLETED = 1;
	public static final int RESULT_INIT_ERROR = -1;
	public static final int RESULT_NO_DATA = -2;
	public static final int RESULT_EXIST_UNFINISHED_ORDER_DATA = -3;

	/**
	 * Page size: addItem moves at most this many keys into the adapter per call.
	 */
	private static final int ITEM_COUNT = 10;

	/**
	 * Set while addItem runs, so onScroll does not start another page in the meantime.
	 */
	private boolean mListViewLock;
	/**
	 * Position in mRefundKeyList of the next key not yet shown; only addItem advances it, and
	 * changeListItemByRefundSuccess moves it back when an earlier key is removed.
	 */
	private int mItemIndex;

	protected Map<String, RefundListViewItem> mRefundListViewItemMap;
	protected List<String> mRefundKeyList;
	/**
	 * Keys in the same order as the adapter's rows, so indexOf(paymentId) gives a row's adapter
	 * position.
	 */
	protected List<String> mRefundKeyListForAdapter;
	protected ListView mRefundListView;
	/**
	 * Starts as RESULT_INIT_ERROR in init and becomes RESULT_ALL_COMPLETED once every pending key
	 * is refunded; subclasses may set the other RESULT_ values, which decide whether an error
	 * alert closes the dialog.
	 */
	protected int mStatus;

	private RefundListViewAdapter mAdapter;

	private ImageButton mCloseBtn;
	private Button mAllBtn;
	private TextView mAskToCSCenterTextView;

	protected RefundDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		// Copies the host activity's window flags onto this dialog's window so both windows behave
		// alike.
		if (mContext instanceof Activity) {
			int flags = ((Activity) mContext).getWindow().getAttributes().flags;
			getWindow().addFlags(flags);
		}
	}

	/**
	 * Adds the next page of rows starting at mItemIndex. An empty key is skipped but still counts
	 * toward the page. With 23 keys, calls load keys 0 to 9, then 10 to 19, then 20 to 22.
	 */
	private void addItem() {
		mListViewLock = true;
		int cnt = 0;

		while (mItemIndex < mRefundKeyList.size()) {

			if (cnt >= ITEM_COUNT) {
				break;
			}

			final String key = mRefundKeyList.get(mItemIndex);
			if (!TextUtils.isEmpty(key)) {
				RefundListViewItem item = mRefundListViewItemMap.get(key);
				mAdapter.addItem(item);

				mRefundKeyListForAdapter.add(key);
			}

			cnt++;
			mItemIndex = mItemIndex + 1;
		}
		mAdapter.notifyDataSetChanged();
		mListViewLock = false;
	}

	private void init() {
		mListViewLock = false;
		mItemIndex = 0;
		// Remains the status unless a subclass or a completed refund changes it; an error alert in
		// this state closes the dialog.
		mStatus = RESULT_INIT_ERROR;
		mRefundKeyList = new ArrayList<String>();
		mRefundKeyListForAdapter = new ArrayList<String>();
		mAdapter = new RefundListViewAdapter(this);

		// Keeps the user from dismissing the spinner while a load or refund request is in
		// progress.
		mProgressSpinner.setCancelable(false);
	}

	private void progressOff() {
		mProgressSpinner.dismiss();
	}

	private void progressOn() {
		mProgressSpinner.show();
	}

	private void setData() {
		progressOn();

		// Created on the thread that calls show, so handleMessage runs on that thread's looper.
		// The subclass signals load completion by sending any message.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				addItem();
				progressOff();

			}
		};

		getRefundData(handler);
	}

	/**
	 * Removes all square brackets from the text and makes the first bracketed part a link to the
	 * refund contact page. For example, "Ask [the center] here" becomes "Ask the center here",
	 * with "the center" clickable. Text with no brackets is shown unchanged.
	 */
	private void setFooterText(TextView textView, String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}

		final String pattern = "\\[(.*?)\\]";
		String extracted = null;
		Matcher m = Pattern.compile(pattern).matcher(text);
		if (m.find()) {
			extracted = m.group(1);
			text = text.replaceAll("\\[|\\]", "");
		}

		if (extracted == null) {
			textView.setText(text);
		} else {
			// A transparent highlight, so tapping the link does not tint its background.
			textView.setHighlightColor(Color.parseColor("#00ffffff"));
			final int startIndex = text.indexOf(extracted);
			final int endIndex = startIndex + extracted.length();

			SpannableString spannable = SpannableString.valueOf(text);
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {

					// The link does nothing when no contact URL is configured; otherwise it opens
					// that URL in the SDK web view, which requires mContext to be an Activity.
					final String refundContactUrl = NcEnvironment.get()
							.getRefundContactUrl();
					if (!TextUtils.isEmpty(refundContactUrl)) {
						NcPlatformSdk.openWebView((Activity) mContext,
								refundContactUrl, NcEnvironment.get()
										.isRefundContactUrlSsoEnabled(),
								new NcCallback() {
									@Override
									public void onCompleted(NcResult result) {
										if (result != null) {
											LogUtils.d(TAG,
													"openWebView Completed: "
															+ result.getData());
										}
									}
								}, null);
					}
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(Color.parseColor("#cfa26b"));// 文字色
					ds.setUnderlineText(true);// アンダーライン
				}
			}, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			textView.setText(spannable);

			// A ClickableSpan receives taps only through LinkMovementMethod, which is installed
			// once.
			MovementMethod method = textView.getMovementMethod();
			if (method == null || !(method instanceof LinkMovementMethod)) {
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}

	/**
	 * Shows the "all refunds completed" alert. Its confirm button closes both the alert and this
	 * dialog.
	 */
	private void showRefundSuccessAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				ResourceUtils.getStyleResId(mContext, "Nc.Dialog.Alert"));

		final View view = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutResId(mContext,
						"ncmop_view_refund_rebilling_completed"), null);
		builder.setView(view);

		final AlertDialog alertDialog = builder.create();
		if (view != null) {
			TextView btnTxtView = (TextView) view.findViewById(ResourceUtils
					.getIdResId(mContext,
							"btn_refund_rebilling_completed_confirm"));

			btnTxtView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					RefundDialog.this.dismiss();
				}
			});
		}

		alertDialog.show();
	}

	/**
	 * Called by the subclass after a refund succeeds. It marks the row as no longer repayable and
	 * removes the key from the pending list. For example, with mItemIndex 10 and the key at index
	 * 3 removed, the key that was at 10 moves to 9, so mItemIndex becomes 9 and the next page
	 * still starts with it.
	 */
	protected void changeListItemByRefundSuccess(String paymentId) {

		RefundListViewItem item = mRefundListViewItemMap.get(paymentId);
		if (item != null) {
			item.setRepaymentAble(false);
		}

		RefundListViewItem adapterItem = (RefundListViewItem) mAdapter
				.getItem(mRefundKeyListForAdapter.indexOf(paymentId));
		adapterItem.setRepaymentAble(false);

		mAdapter.notifyDataSetChanged();

		final int removedIndex = mRefundKeyList.indexOf(paymentId);
		if (removedIndex >= 0) {
			mRefundKeyList.remove(removedIndex);
			if (removedIndex < mItemIndex) {
				mItemIndex--;
			}
		}

		progressOff();

		// When no pending keys remain, the All button gets its enabled background and starts to
		// respond in onClick.
		if (mRefundKeyList.size() <= 0) {
			mStatus = RESULT_ALL_COMPLETED;
			mAllBtn.setBackgroundResource(ResourceUtils.getDrawableResId(
					mContext, "ncmop_btn_refund_all_enable"));
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		LogUtils.d(TAG, "dismiss");
	}

	protected abstract void getRefundData(Handler handler);

	public int getStatus() {
		return mStatus;
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseBtn) {
			dismiss();
		} else if (v == mAllBtn) {
			// The All button does nothing until every listed payment has been refunded.
			if (mStatus == RESULT_ALL_COMPLETED) {
				showRefundSuccessAlert();
			}
		}
	}

	@Override
	public void onListButtonClick(int position, String paymentId,
			String pgGoodsKey) {

		LogUtils.d(TAG, "List Button : paymentId=[%s], pgGoodsKey=[%s]",
				paymentId, pgGoodsKey);

		// The spinner stays up until the subclass calls changeListItemByRefundSuccess or
		// showRefundErrorAlert.
		progressOn();

		onListButtonClickEvent(paymentId, pgGoodsKey);
	}

	protected abstract void onListButtonClickEvent(String paymentId,
			String pgGoodsKey);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, which includes the header and footer, is visible. For example,
		// with 12 total rows and 5 visible, first visible 7 meets 7 >= 12 - 5. No page is loaded
		// for an empty list, during a load, or after all keys are shown.
		if (firstVisibleItem >= totalItemCount - visibleItemCount) {
			if (totalItemCount != 0 && !mListViewLock) {

				if (mItemIndex < mRefundKeyList.size()) {
					addItem();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	protected abstract void requestRePayment(String paymentId, String pgGoodsKey);

	@Override
	protected void setupUi() {
		init();

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;

		View refundView = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutResId(mContext,
						"ncmop_view_refund"), null);
		View headerView = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutResId(mContext,
						"ncmop_view_refund_list_header"), null);
		View footerView = LayoutInflater.from(mContext).inflate(
				ResourceUtils.getLayoutResId(mContext,
						"ncmop_view_refund_list_footer"), null);

		mCloseBtn = (ImageButton) refundView.findViewById(ResourceUtils
				.getIdResId(mContext, "btn_refund_close"));
		mAllBtn = (Button) footerView.findViewById(ResourceUtils.getIdResId(
				mContext, "btn_refund_all"));

		mCloseBtn.setOnClickListener(this);
		mAllBtn.setOnClickListener(this);

		mAskToCSCenterTextView = (TextView) footerView
				.findViewById(ResourceUtils.getIdResId(mContext,
						"txt_refund_footer_1"));
		setFooterText(
				mAskToCSCenterTextView,
				ResourceUtils.getString(mContext,
						"ncmop_refund_title_footer_1"));

		mRefundListView = (ListView) refundView.findViewById(ResourceUtils
				.getIdResId(mContext, "refund_list_view"));

		// The header is not selectable, so it is not counted among the clickable rows.
		mRefundListView.addHeaderView(headerView, null, false);
		mRefundListView.addFooterView(footerView);

		mRefundListView.setAdapter(mAdapter);
		mRefundListView.setOnScrollListener(this);

		setContentView(refundView);
	}

	@Override
	public void show() {
		super.show();
		setData();
	}

	/**
	 * When result is given, its error object's "error" value replaces errorCode. When it is null
	 * and the status is RESULT_NO_DATA, the code becomes -1 and the no-data message is shown. If
	 * reading the code throws, the passed code is kept. Confirming or cancelling the alert closes
	 * the dialog only in the three failed-load states; otherwise the list stays open.
	 */
	protected void showRefundErrorAlert(int errorCode, NcResult result) {
		try {
			if (result != null) {
				errorCode = result.getError().getInt("error");
			} else {
				if (mStatus == RESULT_NO_DATA) {
					errorCode = -1;
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "Exception: " + result.toJsonString());
		}

		String message = "";

		if (errorCode == -1) {
			message = ResourceUtils.getString(mContext,
					"ncmop_refund_alert_no_data");
		} else if (errorCode == 6820) {
			message = ResourceUtils.getString(mContext,
					"ncmop_ncpaymentv2_purchase_body_head_pending_text_2",
					errorCode);
		} else {
			message = ResourceUtils.getString(mContext,
					"ncmop_refund_alert_error_message", errorCode);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setPositiveButton(
				ResourceUtils.getString(mContext, "ncmop_common_confirm"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mStatus == RESULT_INIT_ERROR
								|| mStatus == RESULT_NO_DATA
								|| mStatus == RESULT_EXIST_UNFINISHED_ORDER_DATA) {
							dismiss();
						}
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mStatus == RESULT_INIT_ERROR
						|| mStatus == RESULT_NO_DATA
						|| mStatus == RESULT_EXIST_UNFINISHED_ORDER_DATA) {
					dismiss();
				}

			}
		}).show();

		progressOff();
	}

	/**
	 * Uses the INVALID_JSON_DATA code whenever result holds no readable error code.
	 */
	protected void showRefundErrorAlert(NcResult result) {
		showRefundErrorAlert(NcError.Error.INVALID_JSON_DATA.getErrorCode(), result);
	}

}
