/*
 * Adapter that turns RefundListViewItem objects, kept in the order they were added, into list
 * rows. getView inflates a new row on every call instead of reusing convertView. It fills in the
 * date, a title with a styled quantity suffix, the payment key, and a button showing either the
 * amount or a completed label. Each button carries a Bundle tag with its row data, and onClick
 * passes that data to the listener only for rows that can still be repaid.
 */
package com.sybenex.android.mop.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.android.mop.Utils;
import com.sybenex.android.mop.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RefundListViewAdapter extends BaseAdapter implements
		View.OnClickListener {

	private static final String POSITION = "position";
	private static final String PAYMENT_ID = "paymentId";
	private static final String PG_GOODS_KEY = "pgGoodsKey";
	private static final String IS_REPAYMENT_ABLE = "repaymentAble";

	private static final String TAG = RefundListViewAdapter.class
			.getSimpleName();
	/**
	 * Display format for the payment date, separate from the dialog's REFUND_DATE_PATTERN.
	 */
	private static final String REFUND_DISPLAY_DATE_PATTERN = "yyyy.MM.dd HH:mm";

	private List<RefundListViewItem> itemList;
	private ListButtonClickListener listButtonClickListener;

	public RefundListViewAdapter(ListButtonClickListener listButtonClickListener) {
		itemList = new ArrayList<RefundListViewItem>();
		this.listButtonClickListener = listButtonClickListener;
	}

	/**
	 * Only adds the item; the caller must call notifyDataSetChanged to show it.
	 */
	public void addItem(RefundListViewItem item) {
		itemList.add(item);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the item at that adapter position; an out-of-range position throws from
		// List.get.
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids are not stable when items change.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		convertView = LayoutInflater.from(context).inflate(
				ResourceUtils.getLayoutResId(context,
						"ncmop_view_refund_list_item"), null);

		TextView createDate = (TextView) convertView
				.findViewById(ResourceUtils.getIdResId(context,
						"txt_refund_create_date"));
		TextView title = (TextView) convertView.findViewById(ResourceUtils
				.getIdResId(context, "txt_refund_title"));
		TextView receiptId = (TextView) convertView
				.findViewById(ResourceUtils.getIdResId(context,
						"txt_refund_pg_payment_key"));
		Button refundBtn = (Button) convertView.findViewById(ResourceUtils
				.getIdResId(context, "btn_refund"));

		RefundListViewItem item = itemList.get(position);

		// Create Date
		Date paymentCreated = item.getPgPaymentSucceeded();
		createDate.setText(Utils.convertDateFormat(paymentCreated,
				REFUND_DISPLAY_DATE_PATTERN));

		// Title
		final String titleText = item.getPgGoodsName()
				+ "  ["
				+ ResourceUtils.getString(NcPlatformSdk.getApplicationContext(),
						"ncmop_refund_goods_quantity") + " "
				+ item.getPgGoodsQuantity() + "]";
		SpannableString spannableString = new SpannableString(titleText);
		spannableString.setSpan(
				new ForegroundColorSpan(Color.parseColor("#d9b17e")), item
						.getPgGoodsName().length(), titleText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
				item.getPgGoodsName().length(), titleText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		title.setText(spannableString);

		// Receipt ID
		receiptId.setText(item.getPgPaymentKey());

		// Refund Btn Text
		refundBtn.setText(item.isRepaymentAble() ? item.getDisplayAmount()
				: ResourceUtils.getString(context, "ncmop_refund_completed"));

		// Refund Btn Background
		refundBtn.setBackgroundResource(ResourceUtils.getDrawableResId(context,
				item.isRepaymentAble() ? "ncmop_btn_refund_item_enable"
						: "ncmop_btn_refund_item_disable"));

		refundBtn.setOnClickListener(this);
		// The tag stores the row's values when it is bound, so onClick can read them without
		// looking up the list.
		Bundle tag = new Bundle();

		tag.putInt(POSITION, position);
		tag.putString(PAYMENT_ID, item.getPaymentId());
		tag.putString(PG_GOODS_KEY, item.getPgGoodsKey());
		tag.putBoolean(IS_REPAYMENT_ABLE, item.isRepaymentAble());
		refundBtn.setTag(tag);

		return convertView;
	}

	/**
	 * Does nothing when there is no listener, no tag, or the row is no longer repayable, so taps
	 * on completed rows are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (listButtonClickListener != null) {
			int position = 0;
			String paymentId = null;
			String goodsKey = null;
			boolean isRepaymentAble = false;

			Bundle tag = (Bundle) v.getTag();
			if (tag != null) {
				position = tag.getInt(POSITION);
				paymentId = tag.getString(PAYMENT_ID);
				goodsKey = tag.getString(PG_GOODS_KEY);
				isRepaymentAble = tag.getBoolean(IS_REPAYMENT_ABLE);
			}

			if (isRepaymentAble) {
				listButtonClickListener.onListButtonClick(position, paymentId,
						goodsKey);
			}
		}
	}

	/**
	 * Implemented by RefundDialog to start a refund for the tapped row.
	 */
	public interface ListButtonClickListener {
		public void onListButtonClick(int position, String paymentId,
				String pgGoodsKey);
	}
}
