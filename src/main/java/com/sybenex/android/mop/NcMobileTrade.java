/*
 * Static entry points for mobile-trade requests, each offered as a short overload and a full
 * overload that takes MetaData. The short overload only passes null metadata on. The full overload
 * tags the metadata with this class's TAG, the method name and a NcDomain constant, wraps the
 * callback for API logging, and builds a Validate that logs params. Paging methods also get
 * minimum-of-1 range checks. If validation fails the method returns early; otherwise the same
 * arguments go to the MobileTradeManager singleton. The methods return void, so any result has to
 * come back through the callback, and the only state the class holds is the constant TAG.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import org.json.JSONObject;

public class NcMobileTrade {
    /**
     * Passed as the class label to every setApiInfo call below, so all metadata built here carries
     * the same name.
     */
    private static final String TAG = "NcMobileTrade";

    public static void checkSaleLimit(JSONObject params, NcCallback callback) {
        // Delegates with null metadata, and the full overload hands that null straight to
        // MetaData.get.
        checkSaleLimit(params, callback, null);
    }

    /**
     * Check one item sale limitation
     */
    public static void checkSaleLimit(JSONObject params, NcCallback callback, MetaData metaData) {
        // The parameter is reassigned to the result of setApiInfo, and the wrapper, the validator
        // and the manager all receive that tagged value.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "checkSaleLimit", NcDomain.NcMobileTrade_CheckSaleLimit);
        // The callback is wrapped before the validator is built, so both the validator and the
        // manager get the wrapped callback rather than the caller's original.
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        // Only records params for the log; this method adds no range checks, unlike the paging
        // methods below.
        validator.setLog("params=%s", params);

        // On failure the method returns without reaching the manager, and nothing is returned
        // directly because the method is void.
        if (!validator.isValid())
            return;

        // The manager receives params unchanged, together with the wrapped callback and the tagged
        // metadata.
        MobileTradeManager.get().checkSaleLimit(params, callback, metaData);
    }

    /**
     * Obtain the average sale price information of selling items
     */
    public static void getAverageSalePriceInfo(JSONObject params, NcCallback callback) {
        getAverageSalePriceInfo(params, callback, null);
    }

    /**
     * Obtain the average sale price information of selling items
     */
    public static void getAverageSalePriceInfo(JSONObject params, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getAverageSalePriceInfo", NcDomain.NcMobileTrade_GetAverageSalePriceInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        // Reached only after isValid passes, with the same argument order as the other delegations
        // in this class.
        MobileTradeManager.get().getAverageSalePriceInfo(params, callback, metaData);
    }

    /**
     * Obtain earnings that are already delivered
     *
     * @param listSize
     * how many for a page-index?
     */
    public static void getDeliveredEarnings(JSONObject params, int listSize, NcCallback callback) {
        getDeliveredEarnings(params, listSize, callback, null);
    }

    /**
     * Obtain earnings that are already delivered
     *
     * @param listSize
     * how many for a page-index?
     */
    public static void getDeliveredEarnings(JSONObject params, int listSize, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getDeliveredEarnings", NcDomain.NcMobileTrade_GetDeliveredEarnings);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);
        // listSize must be at least 1, so 0 or any negative count fails isValid and the manager
        // call is skipped; no upper bound is set.
        validator.addValidator(new RangeValidator("listSize", listSize).setMin(1));

        if (!validator.isValid())
            return;

        // listSize is the only paging value sent; no page number travels with it.
        MobileTradeManager.get().getDeliveredEarnings(params, listSize, callback, metaData);
    }

    /**
     * Get My selling items
     */
    public static void getMySellingItems(JSONObject params, NcCallback callback){
        getMySellingItems(params, callback, null);
    }

    /**
     * Get My selling items
     */
    public static void getMySellingItems(JSONObject params, NcCallback callback, MetaData metaData){
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMySellingItems", NcDomain.NcMobileTrade_GetMySellingItems);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        MobileTradeManager.get().getMySellingItems(params, callback, metaData);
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
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getPolicyInfo", NcDomain.NcMobileTrade_GetPolicyInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        // Delegates with the tagged metadata, so the manager sees the getPolicyInfo method name
        // and domain constant.
        MobileTradeManager.get().getPolicyInfo(params, callback, metaData);
    }

    /**
     * This method get how many the lot is selling items.
     */
    public static void getSellingItemStates(JSONObject params, NcCallback callback) {
        getSellingItemStates(params, callback, null);
    }

    /**
     * This method get how many the lot is selling items.
     */
    public static void getSellingItemStates(JSONObject params, NcCallback callback, MetaData metaData) {
        // Unlike getSellingItems, this overload takes no paging values, so only params reach the
        // manager.
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getSellingItemStates", NcDomain.NcMobileTrade_GetSellingItemStates);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);

        if (!validator.isValid())
            return;

        MobileTradeManager.get().getSellingItemStates(params, callback, metaData);
    }

    /**
     * This method obtain list of selling items.
     */
    public static void getSellingItems(JSONObject params, int pageNumber, int listSize, NcCallback callback) {
        getSellingItems(params, pageNumber, listSize, callback, null);
    }

    /**
     * This method obtain list of selling items.
     */
    public static void getSellingItems(JSONObject params, int pageNumber, int listSize, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getSellingItems", NcDomain.NcMobileTrade_GetSellingItems);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);
        // pageNumber is checked under the label pageIndex and listSize under pageSize, so those
        // labels, not the parameter names, are what the validator carries. A pageNumber of 0 with
        // a listSize of 20 fails on the first check alone.
        validator.addValidator(new RangeValidator("pageIndex", pageNumber).setMin(1));
        validator.addValidator(new RangeValidator("pageSize", listSize).setMin(1));

        if (!validator.isValid())
            return;

        // Both paging values are forwarded as given once each has passed its minimum of 1.
        MobileTradeManager.get().getSellingItems(params, pageNumber, listSize, callback, metaData);
    }

    /**
     * Obtain earnings that are not yet delivered
     *
     * @param listSize
     * how many for a page-index?
     */
    public static void getUndeliveredEarnings(JSONObject params, int listSize, NcCallback callback) {
        getUndeliveredEarnings(params, listSize, callback, null);
    }

    /**
     * Obtain earnings that are not yet delivered
     *
     * @param listSize
     * how many for a page-index?
     */
    public static void getUndeliveredEarnings(JSONObject params, int listSize, NcCallback callback,
        MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getUndeliveredEarnings", NcDomain.NcMobileTrade_GetUndeliveredEarnings);
        callback = ApiLogHelper.wrap(callback, metaData);

        final Validate validator = new Validate(callback, metaData);
        validator.setLog("params=%s", params);
        // Same minimum-of-1 rule on listSize as in getDeliveredEarnings; a listSize of 1 passes,
        // and 0 fails.
        validator.addValidator(new RangeValidator("listSize", listSize).setMin(1));

        if (!validator.isValid())
            return;

        // Delegates to the manager's not-yet-delivered counterpart with the validated listSize.
        MobileTradeManager.get().getUndeliveredEarnings(params, listSize, callback, metaData);
    }
}
