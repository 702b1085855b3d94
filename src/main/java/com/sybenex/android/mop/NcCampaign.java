package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.internal.WebViewReceiverHandler;
import com.sybenex.android.mop.internal.validate.NotEmptyValidator;
import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.Validate;

import java.util.List;

/**
 * Campaigns (promotional pop-ups) of a placement: web campaigns shown in the SDK's campaign
 * dialog, native campaigns handed to the game as data. Each call tags MetaData, wraps the callback
 * for API logging, validates and then hands on to CampaignManager.
 */
public class NcCampaign {

    private static final String TAG = NcCampaign.class.getSimpleName();

    /**
     * Receives the native campaigns that a handler shows itself, and its end: a null error means
     * success.
     */
    public interface NcCampaignCallback {
        void onComplete(NcJSONObject error);

        void showNativeCampaign(NcJSONObject campaign);
    }

    public static void prefetchCampaigns(List<String> placements, NcCallback ncCallback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "prefetchCampaigns", NcDomain.NcCampaign_PrefetchCampaigns);
        ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

        Validate validate = new Validate(ncCallback, metaData);
        validate.setLog("placements=%s", placements);
        if (!validate.isValid()) {
            return;
        }

        CampaignManager.get().prefetchCampaigns(placements, ncCallback, metaData);
    }

    public static void showWebTypeCampaignOrGetNativeTypeCampaignData(Activity activity, String placement, NcCallback ncCallback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "showWebTypeCampaignOrGetNativeTypeCampaignData",
                NcDomain.NcCampaign_ShowWebTypeCampaignOrGetNativeTypeCampaignData);
        ncCallback = ApiLogHelper.wrap(ncCallback, metaData);

        Validate validate = new Validate(ncCallback, metaData);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new NotEmptyValidator("placement", placement));
        if (!validate.isValid()) {
            return;
        }

        CampaignManager.get().showCampaigns(activity, placement, ncCallback, metaData);
    }

    public static void setOnWebViewEventListener(OnWebViewEventListener onWebViewEventListener) {
        MetaData metaData = MetaData.get(null).setApiInfo(TAG, "setOnWebViewEventListener", NcDomain.NcCampaign_SetOnWebViewEventListener);

        Validate validate = new Validate(metaData, false);
        validate.addValidator(new NotNullValidator("onWebViewEventListener", onWebViewEventListener));
        if (!validate.isValid()) {
            return;
        }

        WebViewReceiverHandler.setCampaignWebViewEventListener(onWebViewEventListener);
    }
}
