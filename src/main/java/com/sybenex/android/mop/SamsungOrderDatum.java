/*
 * Holds one in-app order for the Samsung payment flow and converts it between JSON, Android
 * Parcels and the developer payload string sent to the store. create builds an instance from JSON
 * through the setters, toJsonObject writes it back, and writeToParcel with the Parcel constructor
 * carries it inside a Bundle. create does not read displayPrice or totalAmount: setPaymentAmount
 * copies the amount into displayPrice, and setQuantity multiplies displayPrice by the quantity.
 * The amount therefore has to be set before the quantity for the total to be right.
 */
package com.sybenex.android.mop;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungOrderDatum implements Parcelable {
    private static final String TAG = SamsungOrderDatum.class.getSimpleName();

    /**
     * Rebuilds instances through the protected Parcel constructor, so the read order there has to
     * mirror writeToParcel.
     */
    public static final Parcelable.Creator<SamsungOrderDatum> CREATOR = new Parcelable.Creator<SamsungOrderDatum>() {
        @Override
        public SamsungOrderDatum createFromParcel(Parcel in) {
            return new SamsungOrderDatum(in);
        }

        @Override
        public SamsungOrderDatum[] newArray(int size) {
            return new SamsungOrderDatum[size];
        }
    };

    /**
     * Codes stored in status; create falls back to 0 when the key is absent, and 0 matches none of
     * these.
     */
    public class Status {
        public static final int CANCELED = -1;
        public static final int CREATED = 1;
        public static final int PURCHASED = 2;
        public static final int DELIVERED = 3;
        public static final int FINISHED = 4;
    }

    private static final int DEFAULT_QUANTITY = 1;
    private static final double DEFAULT_TOTAL_AMOUNT = 0;

    private static final String KEY_PARENT_PAYMENT_ID = "parent_payment_id";
    private static final String KEY_PAYMENT_ID = "payment_id";
    public static final String KEY_GOODS_KEY = "goods_key";
    private static final String KEY_GOODS_NAME = "goods_name";
    private static final String KEY_GOODS_TYPE = "goods_type";
    private static final String KEY_PAYMENT_AMOUNT = "payment_amount";
    private static final String KEY_DISPLAY_PRICE = "display_price";
    private static final String KEY_IS_NEW_ORDER = "is_new_order";
    private static final String KEY_QUANTITY = "quantity";
    private static final String KEY_TOTAL_AMOUNT = "total_amount";
    private static final String KEY_STATUS = "status";
    private static final String KEY_CURRENCY_CODE = "currency_code";

    private static final String KEY_DEVELOPER_PAYLOAD_PID = "pid";
    private static final String KEY_DEVELOPER_PAYLOAD_PPID = "ppid";

    private String paymentId;
    private String parentPaymentId;
    private String goodsKey; // 삼성 결재 상품 Id
    private String goodsName;
    private int goodsType = 1;
    private double paymentAmount;
    private double displayPrice;
    private String currencyCode; // KRW USD EUR ...

    // 수량과 표시 가격으로 내부에서 계산
    private int quantity = DEFAULT_QUANTITY;
    /**
     * Stays 0 until setQuantity is called, even if an amount was already set.
     */
    private double totalAmount = DEFAULT_TOTAL_AMOUNT;

    private boolean isNewOrder = true;

    // 상태
    private int status = Status.CREATED;

    public SamsungOrderDatum() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, mixing strings, ints,
     * doubles and one byte; changing a field on one side alone shifts every later read. Any
     * non-zero byte reads back as true.
     */
    protected SamsungOrderDatum(Parcel in) {
        paymentId = in.readString();
        goodsKey = in.readString();
        goodsName = in.readString();
        goodsType = in.readInt();
        paymentAmount = in.readDouble();
        displayPrice = in.readDouble();
        currencyCode = in.readString();
        quantity = in.readInt();
        totalAmount = in.readDouble();
        isNewOrder = in.readByte() != 0;
        status = in.readInt();
    }

    /**
     * Returns null for a null object. String keys that are missing or hold JSON null become null
     * rather than the text "null". payment_amount defaults to 0, quantity to 1, is_new_order to
     * true and status to 0.
     */
    public static SamsungOrderDatum create(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        SamsungOrderDatum samsungOrderDatum = new SamsungOrderDatum();

        samsungOrderDatum.setPaymentId(jsonObject.isNull(KEY_PAYMENT_ID) ? null : jsonObject.optString(KEY_PAYMENT_ID));
        samsungOrderDatum.setGoodsKey(jsonObject.isNull(KEY_GOODS_KEY) ? null : jsonObject.optString(KEY_GOODS_KEY));
        samsungOrderDatum.setGoodsName(jsonObject.isNull(KEY_GOODS_NAME) ? null : jsonObject.optString(KEY_GOODS_NAME));
        // Must run before setQuantity because it also sets displayPrice: payment_amount 1.5 and
        // quantity 3 give a total of 4.5, but in the reverse order the total would be 0.
        samsungOrderDatum.setPaymentAmount(jsonObject.optDouble(KEY_PAYMENT_AMOUNT, 0));
        samsungOrderDatum.setCurrencyCode(jsonObject.isNull(KEY_CURRENCY_CODE) ? null : jsonObject.optString(KEY_CURRENCY_CODE));
        samsungOrderDatum.setQuantity(jsonObject.optInt(KEY_QUANTITY, com.sybenex.android.mop.SamsungOrderDatum.DEFAULT_QUANTITY));
        samsungOrderDatum.setIsNewOrder(jsonObject.optBoolean(KEY_IS_NEW_ORDER, true));
        samsungOrderDatum.setStatus(jsonObject.optInt(KEY_STATUS, 0));

        return samsungOrderDatum;
    }

    /**
     * Parses the text first, so malformed JSON reaches the caller as a JSONException instead of a
     * null result.
     */
    public static SamsungOrderDatum create(String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        return create(jsonObject);
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Builds the pass-through payload, e.g. {"pid":"p1","ppid":"p0"}, leaving out null or empty
     * ids, so with neither set the result is "{}".
     * SamsungPaymentUtils.getPaymentIdFromPassThroughParam reads the pid back.
     */
    public String getDeveloperPayload() {
        JSONObject ret = new JSONObject();
        try {
            if (!TextUtils.isEmpty(paymentId)) {
                ret.put(KEY_DEVELOPER_PAYLOAD_PID, paymentId);
            }
            if (!TextUtils.isEmpty(parentPaymentId)) {
                ret.put(KEY_DEVELOPER_PAYLOAD_PPID, parentPaymentId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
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

    public double getPaymentAmount() {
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

    public void setIsNewOrder(boolean isNewOrder) {
        this.isNewOrder = isNewOrder;
    }

    public void setParentPaymentId(String parentPaymentId) {
        this.parentPaymentId = parentPaymentId;
    }

    /**
     * Overwrites displayPrice as well but not totalAmount, so a later setQuantity call is needed
     * to bring the total in line.
     */
    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
        this.displayPrice = paymentAmount;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    /**
     * Recomputes totalAmount from the current displayPrice; displayPrice 2.5 and quantity 4 give
     * 10.0, and quantity 0 gives 0.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        this.totalAmount = displayPrice * this.quantity;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Empty or null ids and goods name are written as JSON null, which create turns back into
     * null. A null currencyCode passed to put removes the key instead of storing null. A NaN or
     * infinite double makes put throw; the exception is logged and only the keys put before it are
     * returned.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PAYMENT_ID, TextUtils.isEmpty(paymentId) ? JSONObject.NULL : paymentId);
            jsonObject.put(KEY_GOODS_KEY, TextUtils.isEmpty(goodsKey) ? JSONObject.NULL : goodsKey);
            jsonObject.put(KEY_GOODS_NAME, TextUtils.isEmpty(goodsName) ? JSONObject.NULL : goodsName);
            jsonObject.put(KEY_GOODS_TYPE, goodsType);
            jsonObject.put(KEY_PAYMENT_AMOUNT, paymentAmount);
            jsonObject.put(KEY_DISPLAY_PRICE, displayPrice);
            jsonObject.put(KEY_PARENT_PAYMENT_ID, TextUtils.isEmpty(parentPaymentId) ? JSONObject.NULL : parentPaymentId);
            jsonObject.put(KEY_IS_NEW_ORDER, isNewOrder);
            jsonObject.put(KEY_STATUS, status);
            jsonObject.put(KEY_CURRENCY_CODE, currencyCode);
            jsonObject.put(KEY_QUANTITY, quantity);
            jsonObject.put(KEY_TOTAL_AMOUNT, totalAmount);
        } catch (JSONException e) {
            LogUtils.e(TAG, "org.json.JSONException : ", e);
        }


        return jsonObject;
    }

    /**
     * Serialises toJsonObject, so its null handling and logged failures apply here too.
     */
    public String toJsonString() {
        return toJsonObject().toString();
    }

    @Override
    public String toString() {
        return "SamsungOrderDatum{" +
                "paymentId='" + paymentId + '\'' +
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
     * 0 means none of the parcelled fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with the Parcel constructor; the boolean is written as byte 1
     * or 0 to match readByte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentId);
        dest.writeString(goodsKey);
        dest.writeString(goodsName);
        dest.writeInt(goodsType);
        dest.writeDouble(paymentAmount);
        dest.writeDouble(displayPrice);
        dest.writeString(currencyCode);
        dest.writeInt(quantity);
        dest.writeDouble(totalAmount);
        dest.writeByte((byte) (isNewOrder ? 1 : 0));
        dest.writeInt(status);
    }
}
