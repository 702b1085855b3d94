/*
 * Exposes the shop features as static calls that check their arguments and then hand off to the
 * shop manager. Each operation comes as a pair: a short overload passes a null metadata object to
 * a full overload. The full overload tags metadata with this class's tag, the method name and an
 * NcDomain constant, then wraps the callback with that metadata. It runs Validate over the
 * required arguments and returns early if any check fails. Otherwise it forwards the arguments,
 * the wrapped callback and the metadata to ShopManager.get(), keeping no state of its own beyond
 * TAG.
 */
package com.sybenex.android.mop;

import android.content.Context;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NcShop {
  /**
   * Class tag passed to every setApiInfo call below, so each API is identified as this tag plus
   * its method name.
   */
  private static final String TAG = "NcShop";

  public static void getAbnormalRefundPolicyInfo(NcCallback callback) {
    // Passing null lets the full overload obtain its metadata through MetaData.get instead of
    // reusing a caller's object.
    getAbnormalRefundPolicyInfo(callback, null);
  }

  public static void getAbnormalRefundPolicyInfo(NcCallback callback, MetaData metaData) {
    // Metadata is prepared before the callback is wrapped because the wrapper receives it; a
    // caller-supplied metaData goes through MetaData.get and is then tagged with this API's name
    // and domain constant.
    metaData = MetaData.get(metaData).setApiInfo(TAG, "getAbnormalRefundPolicyInfo", NcDomain.NcShop_GetAbnormalRefundPolicyInfo);
    // Reassigning callback means both a validation failure reported through Validate and the
    // manager's later result reach the caller through the logging wrapper.
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    // No validators are added here, yet isValid is still consulted before delegating, keeping the
    // same gate every other call uses.
    if (!validate.isValid()) return;

    ShopManager.get().getAbnormalRefundPolicyInfo(callback, metaData);
  }

  public static void getGameGoodsListForDisplay(String displayKey, String currencyGroupId, Map<String, Object> extraData, NcCallback callback) {
    getGameGoodsListForDisplay(displayKey, currencyGroupId, extraData, callback, null);
  }

  public static void getGameGoodsListForDisplay(String displayKey, String currencyGroupId, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
    metaData = MetaData.get(metaData).setApiInfo(TAG, "getGameGoodsListForDisplay", NcDomain.NcShop_GetGameGoodsListForDisplay);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    // extraData is only recorded for the log, not validated, so a null or empty map still reaches
    // the manager.
    validate.setLog("extraData=%s", extraData);
    // Both keys must be non-empty; for example displayKey "" with currencyGroupId "KRW" fails, and
    // ShopManager is never called.
    validate.addValidator(new NotEmptyValidator("displayKey", displayKey));
    validate.addValidator(new NotEmptyValidator("currencyGroupId", currencyGroupId));
    if (!validate.isValid()) return;

    ShopManager.get().getGameGoodsListForDisplay(displayKey, currencyGroupId, extraData, callback, metaData);
  }

  public static void getGameGoodsQuotas(List<String> goodsIds, String currencyGroupId, Map<String, Object> extraData, NcCallback callback) {
    getGameGoodsQuotas(goodsIds, currencyGroupId, extraData, callback, null);
  }

  public static void getGameGoodsQuotas(List<String> goodsIds, String currencyGroupId, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
    metaData = MetaData.get(metaData).setApiInfo(TAG, "getGameGoodsQuotas", NcDomain.NcShop_GetGameGoodsQuotas);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    validate.setLog("extraData=%s", extraData);
    validate.addValidator(new NotEmptyValidator("currencyGroupId", currencyGroupId));
    // The goods id list must contain at least one entry; an empty list stops the call before any
    // request is made.
    validate.addValidator(new NotEmptyValidator("goodsIds", goodsIds));
    if (!validate.isValid()) return;

    ShopManager.get().getGameGoodsQuotas(goodsIds, currencyGroupId, extraData, callback, metaData);
  }

  public static void getLimits(NcCallback callback) {
    getLimits(callback, null);
  }

  public static void getLimits(NcCallback callback, MetaData metaData) {
    metaData = MetaData.get(metaData).setApiInfo(TAG, "getLimits", NcDomain.NcShop_GetLimits);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    if (!validate.isValid()) return;

    ShopManager.get().getLimits(callback, metaData);
  }

  public static void getMyLimit(Map<String, Object> extraData, NcCallback callback) {
    getMyLimit(extraData, callback, null);
  }

  public static void getMyLimit(Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
    metaData = MetaData.get(metaData).setApiInfo(TAG, "getMyLimit", NcDomain.NcShop_GetMyLimit);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    // Like getAbnormalRefundPolicyInfo, nothing is checked here; extraData is only logged and
    // passed through unchanged.
    validate.setLog("extraData=%s", extraData);
    if (!validate.isValid()) return;

    ShopManager.get().getMyLimit(extraData, callback, metaData);
  }

  public static void getMySubscriptions(NcCallback callback) {
    getMySubscriptions(callback, null);
  }

  public static void getMySubscriptions(NcCallback callback, MetaData metaData) {
    metaData = MetaData.get(metaData).setApiInfo(TAG, "getMySubscriptions", NcDomain.NcShop_GetMySubscriptions);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    if (!validate.isValid()) return;

    ShopManager.get().getMySubscriptions(callback, metaData);
  }

  public static void getMyWareHouseItems(JSONObject params, int pageIndex, int pageSize, NcCallback callback) {
    getMyWareHouseItems(params, pageIndex, pageSize, callback, null);
  }

  public static void getMyWareHouseItems(JSONObject params, int pageIndex, int pageSize, NcCallback callback, MetaData metaData) {
    metaData = MetaData.get(metaData).setApiInfo(TAG, "getMyWareHouseItems", NcDomain.NcShop_GetMyWarehouseItems);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    // params is optional: it is not validated, and when null the log shows the literal text null
    // while null itself is forwarded.
    validate.setLog("params=%s", (params != null) ? params : "null");
    // Only a lower bound is set, so paging is 1-based with no maximum; pageIndex 0 or pageSize 0
    // fails validation, while pageIndex 1 with pageSize 500 passes.
    validate.addValidator(new RangeValidator("pageIndex", pageIndex).setMin(1));
    validate.addValidator(new RangeValidator("pageSize", pageSize).setMin(1));
    if (!validate.isValid()) return;

    ShopManager.get().getMyWareHouseItems(params, pageIndex, pageSize, callback, metaData);
  }

  public static void getPaymentGoodsQuotas(List<String> goodsKeys, Map<String, Object> extraData, NcCallback callback) {
    getPaymentGoodsQuotas(goodsKeys, extraData, callback, null);
  }

  public static void getPaymentGoodsQuotas(List<String> goodsKeys, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
    metaData = MetaData.get(metaData).setApiInfo(TAG, "getPaymentGoodsQuotas", NcDomain.NcShop_GetPaymentGoodsQuotas);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    validate.setLog("extraData=%s", extraData);
    // Unlike getGameGoodsQuotas, payment goods quotas take keys only, with no currency group, and
    // the key list must be non-empty.
    validate.addValidator(new NotEmptyValidator("goodsKeys", goodsKeys));
    if (!validate.isValid()) return;

    ShopManager.get().getPaymentGoodsQuotas(goodsKeys, extraData, callback, metaData);
  }

  public static void getSubscriptions(NcCallback callback) {
    getSubscriptions(callback, null);
  }

  public static void getSubscriptions(NcCallback callback, MetaData metaData) {
    metaData = MetaData.get(metaData).setApiInfo(TAG, "getSubscriptions", NcDomain.NcShop_GetSubscriptions);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    if (!validate.isValid()) return;

    ShopManager.get().getSubscriptions(callback, metaData);
  }

  public static void registerMyLimit(String limitId, Map<String, Object> extraData, NcCallback callback) {
    registerMyLimit(limitId, extraData, callback, null);
  }

  public static void registerMyLimit(String limitId, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
    metaData = MetaData.get(metaData).setApiInfo(TAG, "registerMyLimit", NcDomain.NcShop_RegisterMyLimit);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    validate.setLog("extraData=%s", extraData);
    // limitId must be non-empty; extraData is logged but may be null.
    validate.addValidator(new NotEmptyValidator("limitId", limitId));
    if (!validate.isValid()) return;

    ShopManager.get().registerMyLimit(limitId, extraData, callback, metaData);
  }

  /**
   * 국가별 환불 안내 Alert 보여주기
   * @param context   Activity Context
   * @param cType   다이얼로그 종류
   * @param callback  완료시 콜백
   */
  public static void showAbnormalRefundAlert(Context context, int cType, NcCallback callback) {
    // Forwards with null metadata so the full overload tags a fresh log entry for this call.
    showAbnormalRefundAlert(context, cType, callback, null);
  }

  /**
   * 국가별 환불 안내 Alert 보여주기
   * @param context   Activity Context
   * @param cType   다이얼로그 종류
   * @param callback  완료시 콜백
   * @param metaData      로그 객체
   */
  public static void showAbnormalRefundAlert(Context context, int cType, NcCallback callback, MetaData metaData) {
    // cType is not validated, so any int, including zero or negative values, is forwarded to the
    // manager as is; only context is checked.
    metaData = MetaData.get(metaData).setApiInfo(TAG, "showAbnormalRefundAlert", NcDomain.NcShop_ShowAbnormalRefundAlert);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    validate.addValidator(new NotNullValidator("context", context));
    if (!validate.isValid()) return;

    ShopManager.get().showAbnormalRefundAlert(context, cType, callback, metaData);
  }

  /**
   * 국가별 환불 안내 Alert 보여주기
   *
   * @param context			Activity Context
   * @param callback			완료시 호출되는 콜백
   */
  @Deprecated
  public static void showAbnormalRefundAlert(Context context, NcCallback callback) {
    // Variant without a dialog type, kept for callers that predate cType; it follows the same
    // validation path.
    showAbnormalRefundAlert(context, callback, null);
  }

  /**
   * 국가별 환불 안내 Alert 보여주기
   *
   * @param context			Activity Context
   * @param callback			완료시 호출되는 콜백
   * @param metaData			 로그 객체
   */
  @Deprecated
  public static void showAbnormalRefundAlert(Context context, NcCallback callback, MetaData metaData) {
    // Uses the same API name and domain constant as the cType overload, so log entries for the two
    // variants share one label.
    metaData = MetaData.get(metaData).setApiInfo(TAG, "showAbnormalRefundAlert", NcDomain.NcShop_ShowAbnormalRefundAlert);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    validate.addValidator(new NotNullValidator("context", context));
    if (!validate.isValid()) return;

    // Differs from the cType overload only here: the manager is called without a dialog type.
    ShopManager.get().showAbnormalRefundAlert(context, callback, metaData);
  }

  /**
   * 국가별 환불 제한 Alert 보여주기
   *
   * @param context			Activity Context
   * @param callback			완료시 호출되는 콜백
   */
  public static void showAbnormalRefundRestriction(Context context, NcCallback callback) {
    // Forwards with null metadata, matching the other short overloads.
    showAbnormalRefundRestriction(context, callback, null);
  }

  /**
   * 국가별 환불 제한 Alert 보여주기
   *
   * @param context			Activity Context
   * @param callback			완료시 호출되는 콜백
   * @param metaData			 로그 객체
   */
  public static void showAbnormalRefundRestriction(Context context, NcCallback callback, MetaData metaData) {
    // The restriction notice has its own domain constant, separate from the refund alert, so the
    // two are logged apart.
    metaData = MetaData.get(metaData).setApiInfo(TAG, "showAbnormalRefundRestriction", NcDomain.NcShop_ShowAbnormalRefundRestriction);
    callback = ApiLogHelper.wrap(callback, metaData);

    Validate validate = new Validate(callback, metaData);
    validate.addValidator(new NotNullValidator("context", context));
    if (!validate.isValid()) return;

    // Reached only when context is non-null; the manager receives the wrapped callback, so the
    // result is logged before the caller sees it.
    ShopManager.get().showAbnormalRefundRestriction(context, callback, metaData);
  }
}
