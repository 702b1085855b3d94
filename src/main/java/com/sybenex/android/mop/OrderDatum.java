/*
 * Holds one payment order and converts it between three forms. The first is a JSON object, through
 * create and toJsonObject. The second is an Android Parcel, through the Parcel constructor,
 * CREATOR and writeToParcel. The third is the compact developer payload string from
 * getDeveloperPayload. displayPrice and totalAmount are never read from input JSON:
 * setPaymentAmount derives displayPrice and setQuantity derives totalAmount from it, so create
 * calls them in that order, while the Parcel path copies both derived fields directly. Status and
 * DeliveryStatus hold integer codes, and only Status is used here, as the default status.
 */
package com.sybenex.android.mop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDatum implements Parcelable {
    private static final String TAG = OrderDatum.class.getSimpleName();

    private static final String KEY_PAYMENT_ID = "payment_id";
    private static final String KEY_PAYMENT_KEY = "payment_key";
    private static final String KEY_GOODS_KEY = "goods_key";
    private static final String KEY_GOODS_NAME = "goods_name";
    private static final String KEY_GOODS_TYPE = "goods_type";
    private static final String KEY_PAYMENT_AMOUNT = "payment_amount";
    private static final String KEY_DISPLAY_PRICE = "display_price";

    private static final String KEY_PARENT_PAYMENT_ID = "parent_payment_id";

    private static final String KEY_CURRENCY_CODE = "currency_code";
    private static final String KEY_IS_PROMO = "is_promo";
    private static final String KEY_IS_NEW_ORDER = "is_new_order";
    private static final String KEY_STATUS = "status";
    private static final String KEY_IS_REFUND = "is_refund";
    private static final String KEY_QUANTITY = "quantity";
    private static final String KEY_TOTAL_AMOUNT = "total_amount";


    /**
     * Short keys used only in the developer payload, matching the "pid" and "ppid" keys that the
     * payload parsers in this package read.
     */
    private static final String KEY_DEVELOPER_PAYLOAD_PID = "pid";
    private static final String KEY_DEVELOPER_PAYLOAD_PPID = "ppid";

    private static final int DEFAULT_GOODS_TYPE = 0;
    private static final long DEFAULT_PAYMENT_AMOUNT = 0;
    private static final double DEFAULT_DISPLAY_PRICE = 0.0;
    private static final double DEFAULT_TOTAL_AMOUNT = 0.0;
    private static final int DEFAULT_QUANTITY = 1;

    private static final boolean DEFAULT_IS_PROMO = false;
    /**
     * A datum built without an is_new_order key counts as a new order.
     */
    private static final boolean DEFAULT_IS_NEW_ORDER = true;
    private static final boolean DEFAULT_IS_REFUND = false;

    private static final int DEFAULT_STATUS = Status.CREATED;


    /**
     * Integer codes stored in the status field; CREATED is the default both for new objects and
     * for JSON without a status key.
     */
    public class Status {
        public static final int CANCELED = -1;
        public static final int CREATED = 1;
        public static final int PURCHASED = 2;
        public static final int DELIVERED = 3;
        public static final int FINISHED = 4;
        public static final int LOST = 5;
        public static final int DEFERRED = 6;
    }

    /**
     * Integer codes for delivery state, separate from Status. Their values overlap with the Status
     * codes, so the two sets can't be told apart by value alone.
     */
    public class DeliveryStatus {

        public static final int INITIALIZED = -1;
        public static final int READY = 1;
        public static final int TRIED = 2;
        public static final int SUCCESS = 3;
        public static final int FAILED = 4;
        public static final int CANCELLED = 5;
    }

    private String paymentId;
    private String paymentKey;
    private String goodsKey;
    private String goodsName;
    private int goodsType = DEFAULT_GOODS_TYPE;
    private long paymentAmount = DEFAULT_PAYMENT_AMOUNT;
    private double displayPrice = DEFAULT_DISPLAY_PRICE;

    private String parentPaymentId;

    private String currencyCode;
    private int quantity = DEFAULT_QUANTITY;
    private double totalAmount = DEFAULT_TOTAL_AMOUNT;
    private boolean isPromo = DEFAULT_IS_PROMO;
    private boolean isNewOrder = DEFAULT_IS_NEW_ORDER;
    private int status = DEFAULT_STATUS;
    private boolean isRefund = DEFAULT_IS_REFUND;

    /**
     * Throws JSONException when the string is not valid JSON, unlike the JSONObject overload,
     * which just returns null for a null input.
     */
    public static OrderDatum create(String orderDataStr) throws JSONException {
        JSONObject orderDataJson = new JSONObject(orderDataStr);
        return create(orderDataJson);
    }

    public static OrderDatum create(JSONObject orderDataJson) {
        if (orderDataJson == null) {
            return null;
        }

        OrderDatum order = new OrderDatum();
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // leaves the field null rather than turning it into the text "null".
        order.setPaymentId(orderDataJson.isNull(KEY_PAYMENT_ID) ? null : orderDataJson.optString(KEY_PAYMENT_ID));
        order.setParentPaymentId(orderDataJson.isNull(KEY_PARENT_PAYMENT_ID) ? null : orderDataJson.optString(KEY_PARENT_PAYMENT_ID));
        order.setPaymentKey(orderDataJson.isNull(KEY_PAYMENT_KEY) ? null : orderDataJson.optString(KEY_PAYMENT_KEY));
        order.setGoodsKey(orderDataJson.isNull(KEY_GOODS_KEY) ? null : orderDataJson.optString(KEY_GOODS_KEY));
        order.setGoodsType(orderDataJson.optInt(KEY_GOODS_TYPE, DEFAULT_GOODS_TYPE));
        order.setGoodsName(orderDataJson.isNull(KEY_GOODS_NAME) ? null : orderDataJson.optString(KEY_GOODS_NAME));
        // Must run before setQuantity, because setQuantity multiplies by the displayPrice computed
        // here. For example, payment_amount 2500000 and quantity 3 give displayPrice 2.5 and
        // totalAmount 7.5. Any display_price or total_amount present in the JSON is ignored.
        order.setPaymentAmount(orderDataJson.optLong(KEY_PAYMENT_AMOUNT, DEFAULT_PAYMENT_AMOUNT));
        order.setCurrencyCode(orderDataJson.isNull(KEY_CURRENCY_CODE) ? null : orderDataJson.optString(KEY_CURRENCY_CODE));
        order.setQuantity(orderDataJson.optInt(KEY_QUANTITY, DEFAULT_QUANTITY));
        order.setIsPromo(orderDataJson.optBoolean(KEY_IS_PROMO, DEFAULT_IS_PROMO));
        order.setIsNewOrder(orderDataJson.optBoolean(KEY_IS_NEW_ORDER, DEFAULT_IS_NEW_ORDER));
        order.setStatus(orderDataJson.optInt(KEY_STATUS, DEFAULT_STATUS));
        order.setIsRefund(orderDataJson.optBoolean(KEY_IS_REFUND, DEFAULT_IS_REFUND));

        return order;
    }

    public OrderDatum() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * in one place without the other misaligns every later read. Booleans travel as single bytes,
     * where any nonzero value means true.
     */
    protected OrderDatum(Parcel in) {
        paymentId = in.readString();
        parentPaymentId = in.readString();
        paymentKey = in.readString();
        goodsKey = in.readString();
        goodsName = in.readString();
        goodsType = in.readInt();
        paymentAmount = in.readLong();
        displayPrice = in.readDouble();
        currencyCode = in.readString();
        quantity = in.readInt();
        totalAmount = in.readDouble();
        isPromo = (in.readByte() != 0);
        isNewOrder = (in.readByte() != 0);
        status = in.readInt();
        isRefund = (in.readByte() != 0);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Builds the payload read by checkRefund and getPaymentIdByDeveloperPayload. Both ids set
     * gives {"pid":"p1","ppid":"p0"}, which checkRefund treats as a refund; only paymentId gives
     * {"pid":"p1"}; neither gives "{}". Empty strings are skipped the same way as nulls.
     */
    public String getDeveloperPayload() {
        JSONObject developerPayloadJson = new JSONObject();
        try {
            if (!TextUtils.isEmpty(paymentId)) {
                developerPayloadJson.put(KEY_DEVELOPER_PAYLOAD_PID, paymentId);
            }

            if (!TextUtils.isEmpty(parentPaymentId)) {
                developerPayloadJson.put(KEY_DEVELOPER_PAYLOAD_PPID, parentPaymentId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return developerPayloadJson.toString();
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

    public String getPaymentKey() {
        return paymentKey;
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

    public boolean isPromo() {
        return isPromo;
    }

    public boolean isRefund() {
        return isRefund;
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

    public void setIsNewOrder(boolean isNewOrder) {
        this.isNewOrder = isNewOrder;
    }

    public void setIsPromo(boolean isPromo) {
        this.isPromo = isPromo;
    }

    public void setIsRefund(boolean isRefund) {
        this.isRefund = isRefund;
    }

    public void setParentPaymentId(String parentPaymentId) {
        this.parentPaymentId = parentPaymentId;
    }

    public void setPaymentAmount(long paymentAmount) {
        this.paymentAmount = paymentAmount;
        // displayPrice is paymentAmount divided by 1,000,000, so 1500000 becomes 1.5. totalAmount
        // is not refreshed here, so changing the amount after setQuantity leaves totalAmount based
        // on the old price until setQuantity runs again.
        this.displayPrice = ((double) paymentAmount) / 1000000;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        // Uses whatever displayPrice is current, so quantity 2 with displayPrice 1.5 gives
        // totalAmount 3.0.
        this.totalAmount = ((double) this.quantity) * displayPrice;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Writes empty strings as JSON null, so a round trip through create turns "" into null. The
     * derived display_price and total_amount are written out even though create recomputes them.
     * If a put throws, the error is logged and the partly filled object is still returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PAYMENT_ID, TextUtils.isEmpty(paymentId) ? JSONObject.NULL : paymentId);
            jsonObject.put(KEY_PAYMENT_KEY, TextUtils.isEmpty(paymentKey) ? JSONObject.NULL : paymentKey);
            jsonObject.put(KEY_GOODS_KEY, TextUtils.isEmpty(goodsKey) ? JSONObject.NULL : goodsKey);
            jsonObject.put(KEY_GOODS_NAME, TextUtils.isEmpty(goodsName) ? JSONObject.NULL : goodsName);
            jsonObject.put(KEY_GOODS_TYPE, goodsType);
            jsonObject.put(KEY_PAYMENT_AMOUNT, paymentAmount);
            jsonObject.put(KEY_DISPLAY_PRICE, displayPrice);
            jsonObject.put(KEY_PARENT_PAYMENT_ID, TextUtils.isEmpty(parentPaymentId) ? JSONObject.NULL : parentPaymentId);
            jsonObject.put(KEY_CURRENCY_CODE, TextUtils.isEmpty(currencyCode) ? JSONObject.NULL : currencyCode);
            jsonObject.put(KEY_IS_PROMO, isPromo);
            jsonObject.put(KEY_IS_NEW_ORDER, isNewOrder);
            jsonObject.put(KEY_STATUS, status);
            jsonObject.put(KEY_IS_REFUND, isRefund);

            jsonObject.put(KEY_QUANTITY, quantity);
            jsonObject.put(KEY_TOTAL_AMOUNT, totalAmount);
        } catch (JSONException e) {
            LogUtils.e(TAG, "org.json.JSONException : ", e);
        }

        return jsonObject;
    }

    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public String toString() {
        return "OrderDatum{" +
                "paymentId='" + paymentId + '\'' +
                ", paymentKey='" + paymentKey + '\'' +
                ", goodsKey='" + goodsKey + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsType=" + goodsType +
                ", paymentAmount=" + paymentAmount +
                ", displayPrice=" + displayPrice +
                ", parentPaymentId=" + parentPaymentId +
                ", currencyCode='" + currencyCode + '\'' +
                ", isPromo=" + isPromo +
                ", isNewOrder=" + isNewOrder +
                ", status=" + status +
                ", isRefund=" + isRefund +
                ", quantity=" + quantity +
                ", totalAmount=" + totalAmount +
                '}';
    }

    /**
     * Rebuilds instances through the Parcel constructor, which Android calls when unmarshalling
     * this type.
     */
    public static final Parcelable.Creator<OrderDatum> CREATOR = new Parcelable.Creator<OrderDatum>() {
        @Override
        public OrderDatum createFromParcel(Parcel in) {
            return new OrderDatum(in);
        }

        @Override
        public OrderDatum[] newArray(int size) {
            return new OrderDatum[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay identical to the read order in the Parcel constructor; the derived
        // displayPrice and totalAmount are stored as they are, not recomputed on read.
        dest.writeString(paymentId);
        dest.writeString(parentPaymentId);
        dest.writeString(paymentKey);
        dest.writeString(goodsKey);
        dest.writeString(goodsName);
        dest.writeInt(goodsType);
        dest.writeLong(paymentAmount);
        dest.writeDouble(displayPrice);
        dest.writeString(currencyCode);
        dest.writeInt(quantity);
        dest.writeDouble(totalAmount);
        dest.writeByte((byte) (isPromo ? 1 : 0));
        dest.writeByte((byte) (isNewOrder ? 1 : 0));
        dest.writeInt(status);
        dest.writeByte((byte) (isRefund ? 1 : 0));
    }
}
