/*
 * Each call requires a non-empty list: the board ids for the two reads, the target rewards for
 * taking rewards. The other arguments only go into the log line. There is no state kept here, so
 * the calls can be made in any order.
 */
package com.sybenex.android.mop;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;
import java.util.Map;

/**
 * Static entry points for the daily stamps: the member's boards, the boards' policies and taking
 * their rewards. Each call tags its metadata, wraps the callback for the API log, validates, then
 * hands off to DailyStampManager.
 */
public class NcDailyStamp {
    /**
     * The class's simple name, used as the logging tag in setApiInfo.
     */
    private static final String TAG = NcDailyStamp.class.getSimpleName();

    /**
     * An empty or missing dailyDashIds list fails validation, while extraData is only logged and
     * may be null.
     */
    public static void getMyDashboards(List<Integer> dailyDashIds, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMyDashboards", NcDomain.NcDailyStamp_GetMyDashboards);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("extraData=%s", extraData);
        validate.addValidator(new NotEmptyValidator("dailyDashIds", dailyDashIds));
        // On a failed check the call returns before DailyStampManager is reached.
        if (!validate.isValid()) return;

        DailyStampManager.get().getMyDashboards(dailyDashIds, extraData, callback, metaData);
    }

    /**
     * isCompact is logged as it is; the ids list is checked as in getMyDashboards.
     */
    public static void getPolicyInfo(boolean isCompact, List<Integer> dailyDashIds, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getPolicyInfo", NcDomain.NcDailyStamp_GetPolicyInfo);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("isCompact=%s", isCompact);
        validate.addValidator(new NotEmptyValidator("dailyDashIds", dailyDashIds));
        if (!validate.isValid()) return;

        DailyStampManager.get().getPolicyInfo(isCompact, dailyDashIds, callback, metaData);
    }

    /**
     * Only the list's emptiness is checked; the type or content of its elements is not, since it
     * is a List of Object.
     */
    public static void takeRewards(List<Object> targetRewards, Map<String, Object> extraData, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "takeRewards", NcDomain.NcDailyStamp_TakeRewards);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("extraData=%s", extraData);
        validate.addValidator(new NotEmptyValidator("targetRewards", targetRewards));
        if (!validate.isValid()) return;

        DailyStampManager.get().takeRewards(targetRewards, extraData, callback, metaData);
    }
}
