/*
 * Plain data holder for one refundable payment row, filled by a RefundDialog subclass and read by
 * RefundListViewAdapter to build each row.
 */
package com.sybenex.android.mop.internal;

import java.util.Date;

public class RefundListViewItem {
	private String pgGoodsKey;
	/**
	 * Must be non-null when shown, since the adapter uses its length as the start of the title
	 * spans.
	 */
	private String pgGoodsName;
	private int pgGoodsQuantity;
	private int pgGoodsType;
	private String pgPaymentKey;
	private String paymentId;
	private String paymentAmount;
	/**
	 * Text shown on the row button while the payment can still be repaid.
	 */
	private String displayAmount;
	private String currencyCode;
	/**
	 * Controls whether the row button is enabled and clickable; RefundDialog sets it to false
	 * after a successful refund.
	 */
	private boolean isRepaymentAble;
	/**
	 * Shown as the row's date in the adapter's display format.
	 */
	private Date pgPaymentSucceeded;

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getDisplayAmount() {
		return displayAmount;
	}

	public String getPaymentAmount() {
		return paymentAmount;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public String getPgGoodsKey() {
		return pgGoodsKey;
	}

	public String getPgGoodsName() {
		return pgGoodsName;
	}

	public int getPgGoodsQuantity() {
		return pgGoodsQuantity;
	}

	public int getPgGoodsType() {
		return pgGoodsType;
	}

	public String getPgPaymentKey() {
		return pgPaymentKey;
	}

	public Date getPgPaymentSucceeded() {
		return pgPaymentSucceeded;
	}

	public boolean isRepaymentAble() {
		return isRepaymentAble;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setDisplayAmount(String displayAmount) {
		this.displayAmount = displayAmount;
	}

	public void setPaymentAmount(String paymentAmount) {
		this.paymentAmount = paymentAmount;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public void setPgGoodsKey(String pgGoodsKey) {
		this.pgGoodsKey = pgGoodsKey;
	}

	public void setPgGoodsName(String pgGoodsName) {
		this.pgGoodsName = pgGoodsName;
	}

	public void setPgGoodsQuantity(int pgGoodsQuantity) {
		this.pgGoodsQuantity = pgGoodsQuantity;
	}

	public void setPgGoodsType(int pgGoodsType) {
		this.pgGoodsType = pgGoodsType;
	}

	public void setPgPaymentKey(String pgPaymentKey) {
		this.pgPaymentKey = pgPaymentKey;
	}

	public void setPgPaymentSucceeded(Date pgPaymentSucceeded) {
		this.pgPaymentSucceeded = pgPaymentSucceeded;
	}

	public void setRepaymentAble(boolean isRepaymentAble) {
		this.isRepaymentAble = isRepaymentAble;
	}

}
