/*
 * Initializes the console from an activity, an API key and options, logging the call through
 * MetaData and ApiLogManager.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.Map;

public class NcConsole {
    private static final String TAG = "NcConsole";

    /**
     * Passes null metadata, which the other overload hands to MetaData.get.
     */
    public static void initialize(Activity activity, String apiKey, Map<String, Object> options) {
        initialize(activity, apiKey, options, null);
    }

    public static void initialize(Activity activity, String apiKey, Map<String, Object> options, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "initialize", NcDomain.NcConsole_Initialize);

        Validate validate = new Validate(metaData, false);
        validate.setLog("options=%s", options);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("apiKey", apiKey));

        if (!validate.isValid()) {
            return;
        }

        // The manager gets the activity's application context, not the activity itself.
        ConsoleManager.get().initialize(activity.getApplicationContext(), apiKey, options);

        // Reached only after validation passed and the manager returned.
        ApiLogManager.get().end(metaData);
    }
}
