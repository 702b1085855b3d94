package com.sybenex.android.mop;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.sybenex.android.mop.external.FacebookBridge;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Logs the game's app events to Facebook through the Facebook SDK's AppEventsLogger, which queues
 * them and sends them to Facebook in the background.
 */
class FacebookAppEventLoggerManager extends BaseManager {

    private static volatile FacebookAppEventLoggerManager mInstance;

    public static FacebookAppEventLoggerManager get() {
        if (mInstance == null) {
            synchronized (FacebookAppEventLoggerManager.class) {
                if (mInstance == null) {
                    mInstance = new FacebookAppEventLoggerManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The loggers need the Facebook SDK, which the bridge initializes.
     */
    private FacebookAppEventLoggerManager() {
        FacebookBridge.get();
    }

    void activateApp(Activity activity) {
        AppEventsLogger.activateApp(activity.getApplication());
    }

    void deactivateApp(Activity activity) {
        AppEventsLogger.deactivateApp(activity);
    }

    /**
     * A null valueToSum logs the event without a value.
     */
    void logEvent(Activity activity, String eventName, Double valueToSum, Bundle parameters, NcCallback callback, MetaData metaData) {
        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
        if (valueToSum == null) {
            logger.logEvent(eventName, parameters);
        } else {
            logger.logEvent(eventName, valueToSum, parameters);
        }

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }

    /**
     * The currency is an ISO 4217 code; another one is answered with INVALID_PARAMETER and nothing
     * is logged.
     */
    void logPurchase(Activity activity, Double purchaseAmount, String currencyCode, Bundle parameters, NcCallback callback, MetaData metaData) {
        Currency currency;
        try {
            currency = Currency.getInstance(currencyCode);
        } catch (IllegalArgumentException e) {
            if (callback != null) {
                callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), NcError.Error.INVALID_PARAMETER,
                        "currencyCode is not an ISO 4217 code: " + currencyCode));
            }
            return;
        }

        AppEventsLogger.newLogger(activity).logPurchase(BigDecimal.valueOf(purchaseAmount), currency, parameters);

        if (callback != null) {
            callback.onCompleted(NcResultBuilder.buildSuccess());
        }
    }
}
