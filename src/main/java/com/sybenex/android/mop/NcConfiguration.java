/*
 * Reads and writes the configuration server URL and fetches or shows the configuration and
 * maintenance information. The URL getter and setter are synchronous: they act on NcEnvironment
 * and close the API log themselves through ApiLogManager.end. The three asynchronous calls instead
 * wrap the callback and leave the rest to ConfigManager, which answers through that callback. Each
 * call tags MetaData before anything else, so both the log and the validator see the API name.
 */
package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;

/**
 * The game's configuration and maintenance information from the configuration server. Each call
 * tags MetaData, wraps the callback for API logging, validates and then hands on to ConfigManager.
 */
public class NcConfiguration {

    /**
     * The class's simple name, which goes into every log entry through setApiInfo.
     */
    private static final String TAG = NcConfiguration.class.getSimpleName();

    /**
     * Returns null when validation fails, otherwise the URL NcEnvironment holds, which is also
     * passed to the API log as the call's result.
     */
    public static String getConfigurationServerUrl(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getConfigurationServerUrl", NcDomain.NcConfiguration_GetConfigurationServerUrl);

        Validate validate = new Validate(metaData, false);
        if (!validate.isValid()) {
            return null;
        }

        String configurationServerUrl = NcEnvironment.get().getConfigurationServerUrl();
        ApiLogManager.get().end(configurationServerUrl, metaData);
        return configurationServerUrl;
    }

    public static void setConfigurationServerUrl(String configurationServerUrl, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "setConfigurationServerUrl", NcDomain.NcConfiguration_SetConfigurationServerUrl);

        // No validator is added, so any URL, null included, reaches NcEnvironment unless
        // Validate's own checks fail.
        Validate validate = new Validate(metaData, false);
        validate.setLog("configurationServerUrl=%s", configurationServerUrl);
        if (!validate.isValid()) {
            return;
        }

        NcEnvironment.get().setConfigurationServerUrl(configurationServerUrl);
        // Closes the API log only after the URL has been stored.
        ApiLogManager.get().end(metaData);
    }

    /**
     * appVersion and customKeys are logged but not checked, so null or empty values reach
     * ConfigManager unchanged.
     */
    public static void getConfiguration(String appVersion, List<String> customKeys, NcCallback ncCallback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getConfiguration", NcDomain.NcConfiguration_GetConfiguration);
        ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

        Validate validate = new Validate(ncCallback, metaData);
        validate.setLog("appVersion=%s, customKeys=%s", appVersion, customKeys);
        if (!validate.isValid()) {
            return;
        }

        ConfigManager.get().getConfiguration(appVersion, customKeys, ncCallback, metaData);
    }

    public static void getMaintenanceInfo(String appVersion, String languageCode, NcCallback ncCallback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getMaintenanceInfo", NcDomain.NcConfiguration_GetMaintenanceInfo);
        ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

        Validate validate = new Validate(ncCallback, metaData);
        validate.setLog("appVersion=%s, languageCode=%s", appVersion, languageCode);
        if (!validate.isValid()) {
            return;
        }

        ConfigManager.get().getMaintenanceInfo(appVersion, languageCode, ncCallback, metaData);
    }

    /**
     * Only the activity is checked; the manager takes it after languageCode, not first as here.
     */
    public static void showMaintenanceInfo(Activity activity, String appVersion, String languageCode, NcCallback ncCallback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showMaintenanceInfo", NcDomain.NcConfiguration_ShowMaintenanceInfo);
        ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

        Validate validate = new Validate(ncCallback, metaData);
        validate.setLog("appVersion=%s, languageCode=%s", appVersion, languageCode);
        validate.addValidator(new NotNullValidator("activity", activity));
        if (!validate.isValid()) {
            return;
        }

        ConfigManager.get().showMaintenanceInfo(appVersion, languageCode, activity, ncCallback, metaData);
    }
}
