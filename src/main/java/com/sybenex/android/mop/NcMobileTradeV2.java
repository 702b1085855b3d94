/*
 * Static entry points for the second set of mobile-trade requests. They follow the same pattern as
 * NcMobileTrade, but take their domain constants from NcDomain.NcMobileTradeV2_* and forward to
 * MobileTradeManagerV2. Each full overload reassigns the metadata to the value returned by
 * setApiInfo, wraps the callback, and builds a Validate from the wrapped callback and that
 * metadata. It logs params, adds minimum-of-1 checks for any paging integers, and returns early if
 * isValid fails. This class adds favorites lookup, registration and removal plus a sales chart,
 * and its getSellingItemStates takes paging arguments. The constant TAG is the only state it
 * holds.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import org.json.JSONObject;

public class NcMobileTradeV2 {
    /**
     * Sent to every setApiInfo call in this class, so metadata from here is labelled differently
     * from NcMobileTrade even where the method names match.
     */
    private static final String TAG = "NcMobileTradeV2";

    /**
     * Check one item sale limitation
     */
    public static void checkSaleLimit(JSONObject params, NcCallback callback) {
        // Delegates with null metadata; the full overload passes it to MetaData.get.
        checkSaleLimit(params, callback, null);
    }

    /**
     * Check one item sale limitation
     */
    public static void checkSaleLimit(JSONObject params, NcCallback callback, MetaData metaData) {
        // Uses the V2 domain constant, which separates this call from the identically named method
        // in NcMobileTrade.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "checkSaleLimit", NcDomain.NcMobileTradeV2_CheckSaleLimit);
        // Wrapping happens first, so the Validate built next receives the wrapped callback.
        callback = ApiLogHelper.wrap(callback, metaData);

        // The validator gets the already tagged metadata, so anything it records carries this
        // method's name.
        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        // With no range validators added, the only path to the manager is isValid returning true
        // for the logged params.
        if (!validator.isValid())
            return;

        // Forwards to the V2 manager singleton and not the one used by NcMobileTrade.
        MobileTradeManagerV2.get().checkSaleLimit(params, callback, metaData);
    }

    /**
     * Obtain the average sale price information of selling items
     */
    public static void getAverageSalePriceInfo(JSONObject params, NcCallback callback) {
        getAverageSalePriceInfo(params, callback, null);
    }

    /**
     * 시세정보 (Average Sale Price Info)
     */
    public static void getAverageSalePriceInfo(JSONObject params, NcCallback callback, MetaData metaData) {
        // The assignment is split over two lines but works the same way as the other methods:
        // metadata is the tagged value that setApiInfo returns.
        metaData =
            MetaData.get(metaData).setApiInfo(TAG, "getAverageSalePriceInfo", NcDomain.NcMobileTradeV2_GetAverageSalePriceInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        // Reached only when validation succeeds; params go through unchanged.
        MobileTradeManagerV2.get().getAverageSalePriceInfo(params, callback, metaData);
    }

    /**
     * Obtain earnings that are already delivered
     *
     * @param listSize how many for a page-index?
     */
    public static void getDeliveredEarnings(JSONObject params, int listSize, NcCallback callback) {
        getDeliveredEarnings(params, listSize, callback, null);
    }

    /**
     * Obtain earnings that are already delivered
     *
     * @param listSize how many for a page-index?
     */
    public static void getDeliveredEarnings(JSONObject params, int listSize, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getDeliveredEarnings", NcDomain.NcMobileTradeV2_GetDeliveredEarnings);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);
        // listSize must be at least 1, so 0 or any negative value skips the manager call below; no
        // upper limit is checked.
        validator.addValidator(new RangeValidator("listSize", listSize).setMin(1));

        if (!validator.isValid())
            return;

        // Only listSize is sent as a paging value, with no page index, matching the V1 signature.
        MobileTradeManagerV2.get().getDeliveredEarnings(params, listSize, callback, metaData);
    }

    /**
     * 최근 본 상품
     */
    public static void getMyFavorites(JSONObject params, NcCallback callback) {
        // Short form with no metadata; the full overload runs the same validation.
        getMyFavorites(params, callback, null);
    }

    /**
     * 최근 본 상품
     */
    public static void getMyFavorites(JSONObject params, NcCallback callback, MetaData metaData) {
        // Tagged under the getMyFavorites name and domain constant, separate from the register and
        // remove calls that follow.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMyFavorites", NcDomain.NcMobileTradeV2_GetMyFavorites);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        // Only params reach the manager, since favorites lookup takes no paging values.
        MobileTradeManagerV2.get().getMyFavorites(params, callback, metaData);
    }

    /**
     * Get My selling items
     */
    public static void getMySellingItems(JSONObject params, NcCallback callback) {
        getMySellingItems(params, callback, null);
    }

    /**
     * Get My selling items
     */
    public static void getMySellingItems(JSONObject params, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMySellingItems", NcDomain.NcMobileTradeV2_GetMySellingItems);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        MobileTradeManagerV2.get().getMySellingItems(params, callback, metaData);
    }

    /**
     * Get policy information
     */
    public static void getPolicyInfo(JSONObject params, NcCallback callback) {
        getPolicyInfo(params, callback, null);
    }

    /**
     * Get policy information
     */
    public static void getPolicyInfo(JSONObject params, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getPolicyInfo", NcDomain.NcMobileTradeV2_GetPolicyInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        // Delegates with the tagged metadata once the params-only validation passes.
        MobileTradeManagerV2.get().getPolicyInfo(params, callback, metaData);
    }

    /**
     * Obtain the sales chart of the item
     */
    public static void getSalesChart(JSONObject params, NcCallback callback) {
        // Delegates with null metadata to the full getSalesChart overload.
        getSalesChart(params, callback, null);
    }

    /**
     * 판매 그래프 (Sales Chart)
     */
    public static void getSalesChart(JSONObject params, NcCallback callback, MetaData metaData) {
        // The chart request gets its own domain constant, so it is tagged separately from the
        // price-info request even though both take only params.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getSalesChart", NcDomain.NcMobileTradeV2_GetSalesChart);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        // Forwards to the V2 manager with no extra arguments beyond params, callback and metadata.
        MobileTradeManagerV2.get().getSalesChart(params, callback, metaData);
    }

    /**
     * This method get how many the lot is selling items.
     */
    public static void getSellingItemStates(JSONObject params, int pageIndex, int listSize, NcCallback callback) {
        getSellingItemStates(params, pageIndex, listSize, callback, null);
    }

    /**
     * This method get how many the lot is selling items.
     */
    public static void getSellingItemStates(JSONObject params, int pageIndex, int listSize, NcCallback callback, MetaData metaData) {
        // Unlike the V1 method of the same name, this version takes paging arguments and checks
        // them below.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getSellingItemStates", NcDomain.NcMobileTradeV2_GetSellingItemStates);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);
        // pageIndex must be at least 1, so the first page is 1, not 0, and a pageIndex of 0 fails
        // here.
        validator.addValidator(new RangeValidator("pageIndex", pageIndex).setMin(1));
        // listSize is checked under the label pageSize, so that label, not listSize, is what the
        // validator carries; a listSize of 0 fails.
        validator.addValidator(new RangeValidator("pageSize", listSize).setMin(1));

        if (!validator.isValid())
            return;

        // Both paging values reach the manager as given once each is at least 1.
        MobileTradeManagerV2.get().getSellingItemStates(params, pageIndex, listSize, callback, metaData);
    }

    /**
     * 특정 공간 판매상품 (Selling Items)
     */
    public static void getSellingItems(JSONObject params, int pageIndex, int listSize, NcCallback callback) {
        getSellingItems(params, pageIndex, listSize, callback, null);
    }

    /**
     * 특정 공간 판매상품 (Selling Items)
     */
    public static void getSellingItems(JSONObject params, int pageIndex, int listSize, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getSellingItems", NcDomain.NcMobileTradeV2_GetSellingItems);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);
        // Same two minimum-of-1 checks as getSellingItemStates. With pageIndex 1 and listSize 0,
        // the first passes, the second fails, and the manager is not called.
        validator.addValidator(new RangeValidator("pageIndex", pageIndex).setMin(1));
        validator.addValidator(new RangeValidator("pageSize", listSize).setMin(1));

        if (!validator.isValid())
            return;

        // Arguments are forwarded in the same order as they are received.
        MobileTradeManagerV2.get().getSellingItems(params, pageIndex, listSize, callback, metaData);
    }

    /**
     * Obtain earnings that are not yet delivered
     *
     * @param listSize how many for a page-index?
     */
    public static void getUndeliveredEarnings(JSONObject params, int listSize, NcCallback callback) {
        getUndeliveredEarnings(params, listSize, callback, null);
    }

    /**
     * Obtain earnings that are not yet delivered
     *
     * @param listSize how many for a page-index?
     */
    public static void getUndeliveredEarnings(JSONObject params, int listSize, NcCallback callback, MetaData metaData) {
        metaData =
            MetaData.get(metaData).setApiInfo(TAG, "getUndeliveredEarnings", NcDomain.NcMobileTradeV2_GetUndeliveredEarnings);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);
        // Same minimum-of-1 rule on listSize as in getDeliveredEarnings.
        validator.addValidator(new RangeValidator("listSize", listSize).setMin(1));

        if (!validator.isValid())
            return;

        // Delegates to the manager's undelivered counterpart with the validated listSize.
        MobileTradeManagerV2.get().getUndeliveredEarnings(params, listSize, callback, metaData);
    }

    /**
     * 최근 본 상품 등록
     */
    public static void registerMyFavorites(JSONObject params, NcCallback callback) {
        registerMyFavorites(params, callback, null);
    }

    /**
     * 최근 본 상품 등록
     */
    public static void registerMyFavorites(JSONObject params, NcCallback callback, MetaData metaData) {
        // Registration uses its own method name and domain constant, so it is logged apart from
        // the lookup and removal calls.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "registerMyFavorites", NcDomain.NcMobileTradeV2_RegisterMyFavorites);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        // This validation adds no checks beyond the params log; whatever params holds is passed
        // through for registration.
        MobileTradeManagerV2.get().registerMyFavorites(params, callback, metaData);
    }

    /**
     * 최근 본 상품 삭제
     */
    public static void removeMyFavorites(JSONObject params, NcCallback callback) {
        removeMyFavorites(params, callback, null);
    }

    /**
     * 최근 본 상품 삭제
     */
    public static void removeMyFavorites(JSONObject params, NcCallback callback, MetaData metaData) {
        // Removal is tagged with its own name and domain constant, separate from registration.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "removeMyFavorites", NcDomain.NcMobileTradeV2_RemoveMyFavorites);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        // Params-only delegation, the same shape as registerMyFavorites.
        MobileTradeManagerV2.get().removeMyFavorites(params, callback, metaData);
    }
}
