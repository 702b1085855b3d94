/*
 * Holds one store order record as it moves between components, as a Parcelable, as JSON and as the
 * developer payload sent with a purchase. Amount fields are linked: setting the payment amount
 * sets the display price, and setting the quantity recomputes the total from that display price.
 * Because of this, callers and create() must set the amount before the quantity. Status values
 * come from the nested Status constants, and JSON keys are the KEY_ constants.
 */
package com.sybenex.android.mop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OneStoreOrderDatumV2 implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in the order
     * writeToParcel wrote them.
     */
    public static final Creator<OneStoreOrderDatumV2> CREATOR = new Creator<OneStoreOrderDatumV2>() {
        @Override
        public OneStoreOrderDatumV2 createFromParcel(Parcel in) {
            return new OneStoreOrderDatumV2(in);
        }

        @Override
        public OneStoreOrderDatumV2[] newArray(int size) {
            return new OneStoreOrderDatumV2[size];
        }
    };
    public static final String KEY_GOODS_KEY = "goods_key";
    private static final int DEFAULT_QUANTITY = 1;
    private static final String KEY_DEVELOPER_PAYLOAD_PID = "pid";
    private static final String KEY_DEVELOPER_PAYLOAD_PPID = "ppid";
    /**
     * Total used until setQuantity() computes one.
     */
    private static final double DEFAULT_TOTAL_AMOUNT = 0.0;
    private static final String KEY_PAYMENT_ID = "payment_id";
    private static final String KEY_GOODS_NAME = "goods_name";
    private static final String KEY_GOODS_TYPE = "goods_type";
    private static final String KEY_PAYMENT_AMOUNT = "payment_amount";
    private static final String KEY_CURRENCY_CODE = "currency_code";
    private static final String KEY_DISPLAY_PRICE = "display_price";
    private static final String KEY_PARENT_PAYMENT_ID = "parent_payment_id";
    private static final String KEY_IS_NEW_ORDER = "is_new_order";
    private static final String KEY_STATUS = "status";
    private static final String KEY_QUANTITY = "quantity";
    private static final String KEY_TOTAL_AMOUNT = "total_amount";
    private static final String TAG = OneStoreOrderDatumV2.class.getSimpleName();
    private String paymentId;
    private String goodsKey;
    private String goodsName;
    private int goodsType;
    private long paymentAmount;
    /**
     * Default currency code. create() overwrites it, with null when the JSON has no currency_code
     * or it is null.
     */
    private String currencyCode = "KRW";
    private double displayPrice;
    /**
     * Default quantity for a new order. create() also falls back to 1 when quantity is missing.
     */
    private int quantity = DEFAULT_QUANTITY;
    private double totalAmount = DEFAULT_TOTAL_AMOUNT;
    private String parentPaymentId;
    private boolean isNewOrder = true;
    /**
     * New orders start as Status.CREATED.
     */
    private int status = Status.CREATED;

    /**
     * A new order gets goods type 1. create() does not read goods_type, so orders built from JSON
     * also keep 1.
     */
    public OneStoreOrderDatumV2() {
        goodsType = 1;
    }

    // 주문 상태
    public class Status {
        /**
         * 주문 취소 (결제를 안하고 주문 취소)
         */
        public static final int CANCELED = -1;

        /**
         * 주문 생성
         */
        public static final int CREATED = 1;

        /**
         * 결제 완료
         */
        public static final int PURCHASED = 2;

        /**
         * 재화 지급 완료
         */
        public static final int DELIVERED = 3;

        /**
         * 상품 소비 완료
         */
        public static final int FINISHED = 4;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. The boolean comes back from a
     * byte, where any non-zero value means true.
     */
    protected OneStoreOrderDatumV2(Parcel in) {
        paymentId = in.readString();
        goodsKey = in.readString();
        goodsName = in.readString();
        goodsType = in.readInt();
        paymentAmount = in.readLong();
        displayPrice = in.readDouble();
        currencyCode = in.readString();
        quantity = in.readInt();
        totalAmount = in.readDouble();
        isNewOrder = in.readByte() != 0x00;
        status = in.readInt();
    }

    /**
     * Throws JSONException when the text is not a valid JSON object.
     */
    public static OneStoreOrderDatumV2 create(String jsonString) throws JSONException {
        return create(new JSONObject(jsonString));
    }

    /**
     * Returns null for a null object. String fields use isNull() so that a missing key or a JSON
     * null becomes Java null instead of text. The amount is set before the quantity so that the
     * total uses the new price. For example, payment_amount 1200 and quantity 3 give displayPrice
     * 1200.0 and totalAmount 3600.0. A missing status becomes 0, not CREATED.
     */
    public static OneStoreOrderDatumV2 create(JSONObject json) {
        if (json == null) {
            return null;
        }

        OneStoreOrderDatumV2 datum = new OneStoreOrderDatumV2();
        datum.setPaymentId(json.isNull(KEY_PAYMENT_ID) ? null : json.optString(KEY_PAYMENT_ID));
        datum.setGoodsKey(json.isNull(KEY_GOODS_KEY) ? null : json.optString(KEY_GOODS_KEY));
        datum.setGoodsName(json.isNull(KEY_GOODS_NAME) ? null : json.optString(KEY_GOODS_NAME));
        datum.setPaymentAmount(json.optLong(KEY_PAYMENT_AMOUNT, 0));
        datum.setCurrencyCode(json.isNull(KEY_CURRENCY_CODE) ? null : json.optString(KEY_CURRENCY_CODE));
        datum.setQuantity(json.optInt(KEY_QUANTITY, 1));
        datum.setIsNewOrder(json.optBoolean(KEY_IS_NEW_ORDER, true));
        datum.setStatus(json.optInt(KEY_STATUS, 0));
        return datum;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Builds a JSON object holding "pid" and "ppid" only for non-empty ids. For example, paymentId
     * "A" with no parent id gives {"pid":"A"}, and neither id gives "{}". A JSONException is
     * printed, and whatever was built so far is returned.
     */
    public String getDeveloperPayload() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(paymentId)) {
                jsonObject.put(KEY_DEVELOPER_PAYLOAD_PID, paymentId);
            }
            if (!TextUtils.isEmpty(parentPaymentId)) {
                jsonObject.put(KEY_DEVELOPER_PAYLOAD_PPID, parentPaymentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public double getDisplayPrice() {
        return displayPrice;
    }

    public String getGoodsKey() {
        return goodsKey;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public String getParentPaymentId() {
        return parentPaymentId;
    }

    public long getPaymentAmount() {
        return paymentAmount;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getStatus() {
        return status;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public boolean isNewOrder() {
        return isNewOrder;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setGoodsKey(String goodsKey) {
        this.goodsKey = goodsKey;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setIsNewOrder(boolean newOrder) {
        isNewOrder = newOrder;
    }

    public void setParentPaymentId(String parentPaymentId) {
        this.parentPaymentId = parentPaymentId;
    }

    /**
     * Also overwrites displayPrice with the same value, which setQuantity() then uses for the
     * total.
     */
    public void setPaymentAmount(long paymentAmount) {
        this.paymentAmount = paymentAmount;
        this.displayPrice = paymentAmount;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * totalAmount is computed only here, as quantity times displayPrice, so it becomes stale if
     * the amount is changed afterwards. For example, 2 × 500.0 gives 1000.0.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        this.totalAmount = this.quantity * this.displayPrice;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Empty or null id and name strings are written as JSON null, which create() reads back as
     * null. Numeric and boolean fields are written as they are. A JSONException is logged, and the
     * partly filled object is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_PAYMENT_ID, TextUtils.isEmpty(paymentId) ? JSONObject.NULL : paymentId);
            object.put(KEY_GOODS_KEY, TextUtils.isEmpty(goodsKey) ? JSONObject.NULL : goodsKey);
            object.put(KEY_GOODS_NAME, TextUtils.isEmpty(goodsName) ? JSONObject.NULL : goodsName);
            object.put(KEY_GOODS_TYPE, goodsType);  //int
            object.put(KEY_PAYMENT_AMOUNT, paymentAmount); //long
            object.put(KEY_DISPLAY_PRICE, displayPrice); //double
            object.put(KEY_PARENT_PAYMENT_ID, TextUtils.isEmpty(parentPaymentId) ? JSONObject.NULL : parentPaymentId);
            object.put(KEY_IS_NEW_ORDER, isNewOrder); //boolean
            object.put(KEY_STATUS, status); //int
            object.put(KEY_QUANTITY, quantity); //int
            object.put(KEY_TOTAL_AMOUNT, totalAmount); //double
            object.put(KEY_CURRENCY_CODE, currencyCode);
        } catch (JSONException e) {
            LogUtils.e(TAG, "org.json.JSONException : ", e);
        }
        return object;
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public String toString() {
        return "OneStoreOrderDatumV2" + "{" +
                ", paymentId='" + paymentId + '\'' +
                ", goodsKey='" + goodsKey + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsType=" + goodsType +
                ", paymentAmount=" + paymentAmount +
                ", displayPrice=" + displayPrice +
                ", isNewOrder=" + isNewOrder +
                ", status=" + status +
                ", quantity=" + quantity +
                ", totalAmount=" + totalAmount +
                '}';
    }

    /**
     * The write order must match the Parcel constructor field by field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
        dest.writeString(goodsKey);
        dest.writeString(goodsName);
        dest.writeInt(goodsType);
        dest.writeLong(paymentAmount);
        dest.writeDouble(displayPrice);
        dest.writeString(currencyCode);
        dest.writeInt(quantity);
        dest.writeDouble(totalAmount);
        // must follow the read order of the Parcel constructor
        dest.writeByte((byte) (isNewOrder ? 1 : 0));
        dest.writeInt(status);
    }
}
