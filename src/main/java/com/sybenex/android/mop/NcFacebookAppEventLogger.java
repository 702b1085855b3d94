/*
 * Two kinds of call: activateApp and deactivateApp are synchronous and close the API log as soon
 * as the manager returns. logEvent and logPurchase wrap a callback and leave the answer to
 * FacebookAppEventLoggerManager. Every call tags MetaData first, then validates, then reaches the
 * manager singleton.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.os.Bundle;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

/**
 * A class of Public API that logs the game's app events to Facebook.
 */
public class NcFacebookAppEventLogger {

    /**
     * The class's simple name, used as the logging tag in setApiInfo.
     */
    private static final String TAG = NcFacebookAppEventLogger.class.getSimpleName();

    /**
     * Logs that the app was activated (brought to the foreground).
     */
    public static void activateApp(Activity activity, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "activateApp", NcDomain.NcFacebookAppEventLogger_ActivateApp);

        Validate validate = new Validate(metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        // A failed validation returns before the manager, so the log is never closed by end here.
        if (validate.isValid() == false) return;

        FacebookAppEventLoggerManager.get().activateApp(activity);
        // No callback is wrapped in this method, so the API log is closed here.
        ApiLogManager.get().end(metaData);
    }

    /**
     * Mirrors activateApp, with its own API name and NcDomain value.
     */
    public static void deactivateApp(Activity activity, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "deactivateApp", NcDomain.NcFacebookAppEventLogger_DeactivateApp);

        Validate validate = new Validate(metaData, false);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (validate.isValid() == false) return;

        FacebookAppEventLoggerManager.get().deactivateApp(activity);
        // Closes the API log after the manager call, as activateApp does.
        ApiLogManager.get().end(metaData);
    }

    /**
     * valueToSum and parameters are optional: they go only into the log line and may be null.
     */
    public static void logEvent(Activity activity, String eventName, Double valueToSum, Bundle parameters, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "logEvent", NcDomain.NcFacebookAppEventLogger_LogEvent);
        callback = ApiLogHelper.wrap(callback, metaData);

        // This call uses the three-argument Validate with false, as logPurchase does.
        Validate validate = new Validate(callback, metaData, false);
        validate.setLog("valueToSum=%s, parameters=%s", valueToSum, parameters);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("eventName", eventName));
        if (validate.isValid() == false) return;

        FacebookAppEventLoggerManager.get().logEvent(activity, eventName, valueToSum, parameters, callback, metaData);
    }

    /**
     * purchaseAmount is a boxed Double, so a null amount is caught here rather than failing on
     * unboxing.
     */
    public static void logPurchase(Activity activity, Double purchaseAmount, String currencyCode, Bundle parameters, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "logPurchase", NcDomain.NcFacebookAppEventLogger_LogPurchase);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData, false);
        validate.setLog("parameters=%s", parameters);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotNullValidator("purchaseAmount", purchaseAmount));
        validate.addValidator(new NotEmptyValidator("currencyCode", currencyCode));
        if (validate.isValid() == false) return;

        // The answer reaches the caller through the wrapped callback, which the manager receives.
        FacebookAppEventLoggerManager.get().logPurchase(activity, purchaseAmount, currencyCode, parameters, callback, metaData);
    }
}
