/*
 * Runs one display of campaigns for a placement. It takes the placement's campaign list from a
 * prefetched map or from the server through CampaignManager, drops campaigns recorded as excluded,
 * sorts them by "order" and keeps those matching the response's "display" mode. Depending on that
 * mode and on which constructor built it, it shows the list in a web-view dialog, walks it one
 * native campaign at a time through the campaign callback, or hands the data straight back.
 * Finished, empty and failed runs report through onComplete to whichever callback was supplied.
 * startCampaign begins a run; closeCampaign dismisses a showing dialog without reporting.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.JsonUtils;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampaignHandler {
    private final static String TAG = CampaignHandler.class.getSimpleName();

    /**
     * Values of the response's "display" field, compared ignoring case; refineCampaigns maps each
     * to the eType values that survive.
     */
    private static final String DISPLAY_SDK = "sdk";
    private static final String DISPLAY_CLIENT = "client";
    private static final String DISPLAY_MIX = "mix";

    /**
     * Values of a campaign's "eType": 1 is shown in the web-view dialog, 2 is native.
     */
    private static final int TYPE_WEB_VIEW = 1;
    private static final int TYPE_NATIVE = 2;

    /**
     * Milliseconds in a day, used to snap exclusion timestamps to day boundaries.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Index into mCampaigns of the native campaign being offered; only showNextCampaign moves it.
     */
    private int mCurrentPosition = 0;

    private Activity mCurrentActivity;
    private String mPlacement;
    private NcCallback mCallback;
    private MetaData mMetaData;
    private NcCampaign.NcCampaignCallback mCampaignCallback;
    /**
     * True only through the NcCallback constructor; the other constructor leaves it false, which
     * routes results to mCampaignCallback and lets "client" campaigns be walked natively.
     */
    private boolean shouldReturnNativeData;

    /**
     * Lower-cased placement to placement object holding a "campaigns" array; when null the list is
     * fetched from the server instead.
     */
    private Map<String, JSONObject> mPrefetchCampaigns;
    /**
     * Working list rebuilt by startCampaignInternal: sorted, then filtered in place by
     * refineCampaigns.
     */
    private List<JSONObject> mCampaigns;

    private NcCampaignWebViewDialog mWebViewDialog;

    /**
     * Sorts ascending by "order"; a campaign lacking it counts as 0, and ties keep their input
     * order because Collections.sort is stable.
     */
    private Comparator<JSONObject> mCampaignsComparator = new Comparator<JSONObject>() {
        @Override
        public int compare(JSONObject campaign1, JSONObject campaign2) {
            int order1 = campaign1.optInt("order");
            int order2 = campaign2.optInt("order");

            if (order1 > order2) {
                return 1;
            } else if (order1 < order2) {
                return -1;
            }
            return 0;
        }
    };

    CampaignHandler(Activity activity,
                    String placement,
                    NcCallback callback,
                    Map<String, JSONObject> prefetchCampaigns,
                    MetaData metaData) {
        mCurrentActivity = activity;
        mPlacement = placement;
        mCallback = callback;
        mMetaData = metaData;
        mCampaignCallback = null;
        shouldReturnNativeData = true;
        mPrefetchCampaigns = prefetchCampaigns;
    }

    CampaignHandler(Activity activity,
                    String placement,
                    NcCampaign.NcCampaignCallback callback,
                    MetaData metaData) {
        mCurrentActivity = activity;
        mPlacement = placement;
        mCampaignCallback = callback;
        mCallback = null;
        mMetaData = metaData;
    }

    /**
     * Returns the placement's prefetched object with every campaign whose "id" is in the
     * comma-separated list removed, or null when nothing was prefetched for this placement or its
     * array is empty. For example, ids "7,9" against campaigns 5, 7 and 8 leave 5 and 8. The
     * object is changed in place, which touches only the copy CampaignManager made for this
     * handler.
     */
    private JSONObject censorPrefetchCampaigns(String exceptCampaignIds) {
        if (mPrefetchCampaigns == null) return null;

        JSONObject prefetchCampaign = mPrefetchCampaigns.get(mPlacement.toLowerCase());
        if (prefetchCampaign == null) return null;

        JSONArray campaignsArray = prefetchCampaign.optJSONArray("campaigns");
        if (campaignsArray == null || campaignsArray.length() == 0) return null;

        JSONArray filtered = new JSONArray();
        String[] excepts = exceptCampaignIds.split(",");
        for (int i = 0; i < campaignsArray.length(); i++) {
            JSONObject obj = campaignsArray.optJSONObject(i);

            boolean found = false;
            for (String except : excepts) {
                if (TextUtils.equals(except, obj.optString("id"))) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                filtered.put(obj);
            }
        }

        try {
            prefetchCampaign.put("campaigns", filtered);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return prefetchCampaign;
    }

    /**
     * Reads stored exclusions, each value formatted "days;timestamp", drops those whose period has
     * ended, writes the map back only if something was dropped, and returns the remaining keys
     * joined by commas. Entries that fail to parse are logged and kept.
     */
    static String getExceptCampaign() {
        Map<String, Object> exceptCampaignData = NcPreference.getExceptCampaignData();
        Iterator<String> it = exceptCampaignData.keySet().iterator();
        boolean removed = false;
        while (it.hasNext()) {
            try {
                String key = it.next();
                String[] values = ((String) exceptCampaignData.get(key)).split(";");
                int daysAfter = Integer.parseInt(values[0]);
                long time = Long.parseLong(values[1]);

                // The timestamp is floored to a UTC day boundary before the days are added, so
                // time 129600000 (1.5 days) with days 2 floors to 86400000 and the exclusion
                // expires once the clock passes 259200000.
                long standardTime = time - (time % DAY);
                long targetTime = standardTime + (daysAfter * DAY);

                if (targetTime < System.currentTimeMillis()) {
                    it.remove();
                    removed = true;
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "Exception : ", e);
            }
        }

        if (removed) {
            NcPreference.putAllExceptCampaignData(exceptCampaignData);
        }

        return TextUtils.join(",", exceptCampaignData.keySet());
    }

    static CampaignHandler makeHandler(Activity activity, String placement, NcCallback callback, Map<String, JSONObject> prefetchCampaigns,
                                       MetaData metaData) {
        return new CampaignHandler(activity, placement, callback, prefetchCampaigns, metaData);
    }

    static CampaignHandler makeHandler(Activity activity, String placement, NcCampaign.NcCampaignCallback callback,
                                       MetaData metaData) {
        return new CampaignHandler(activity, placement, callback, metaData);
    }

    /**
     * In NcCallback mode a success and an error go out as separate callbacks; in campaign-callback
     * mode only the error, null on success, is passed on.
     */
    private void onComplete(JSONObject object, NcJSONObject err) {
        LogUtils.d(TAG, "onComplete");
        if (shouldReturnNativeData) {
            if (object != null && mCallback != null) {
                mCallback.onCompleted(NcResultBuilder.buildSuccess(object));
            }
            if (err != null && mCallback != null) {
                mCallback.onCompleted(NcResultBuilder.buildError(err));
            }
        } else if (mCampaignCallback != null) {
            mCampaignCallback.onComplete(err);
        }
    }

    /**
     * "sdk" keeps eType 1, "client" keeps eType 2, "mix" keeps everything, and any other display
     * value empties the list.
     */
    private void refineCampaigns(String display) {
        List<JSONObject> filtered = new ArrayList<>();
        for (JSONObject campaign : mCampaigns) {
            if ((DISPLAY_SDK.equalsIgnoreCase(display) && campaign.optInt("eType") == TYPE_WEB_VIEW)
                    || (DISPLAY_CLIENT.equalsIgnoreCase(display) && campaign.optInt("eType") == TYPE_NATIVE)
                    || DISPLAY_MIX.equalsIgnoreCase(display))
                filtered.add(campaign);
        }

        mCampaigns.clear();

        mCampaigns.addAll(filtered);
    }

    /**
     * Offers the campaign at mCurrentPosition: web-view entries are skipped by advancing, a native
     * one goes to mCampaignCallback, and running past the end completes with an empty result. With
     * a two-entry list whose positions 0 and 1 are both eType 1, the walk advances twice and then
     * completes.
     */
    private void showNativeCampaignInternal() {
        try {
            if (mCurrentPosition >= mCampaigns.size()) {
                onComplete(new NcJSONObject(), null);
                return;
            }

            NcJSONObject campaign = NcJSONObject.toNcJsonObject(mCampaigns.get(mCurrentPosition));
            if (campaign != null) {
                int type = campaign.optInt("eType");
                if (type == TYPE_WEB_VIEW) {
                    showNextCampaign();
                } else if (type == TYPE_NATIVE && mCampaignCallback != null) {
                    mCampaignCallback.showNativeCampaign(campaign);
                }
            } else {
                onComplete(new NcJSONObject(), null);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
            onComplete(null, NcJSONObject.buildError(mMetaData.getApiDomain(), NcError.Error.UNKNOWN));
        }
    }

    /**
     * Advances before retrying so the skipped campaign is not offered again.
     */
    private void showNextCampaign() {
        mCurrentPosition++;
        showNativeCampaignInternal();
    }

    /**
     * An earlier dialog loses its dismiss listener before it is dismissed, so closing it does not
     * report completion. The new dialog reports completion when dismissed; if it holds no
     * campaigns it is never shown and completion is reported at once. A JSONException is reported
     * as invalid JSON data, anything else as unknown.
     */
    private void showWebCampaignInternal() {
        try {
            if (mWebViewDialog != null) {
                mWebViewDialog.setOnDismissListener(null);
                mWebViewDialog.dismiss();
            }

            mWebViewDialog = new NcCampaignWebViewDialog(mCurrentActivity);
            mWebViewDialog.setCampaignStack(mCampaigns);
            mWebViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    onComplete(new NcJSONObject(), null);
                }
            });

            if (mWebViewDialog.getCampaignTotalCount() > 0) {
                mWebViewDialog.show();
            } else {
                onComplete(new NcJSONObject(), null);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "JSONException : ", e);
            onComplete(null, NcJSONObject.buildError(mMetaData.getApiDomain(), NcError.Error.INVALID_JSON_DATA));
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
            onComplete(null, NcJSONObject.buildError(mMetaData.getApiDomain(), NcError.Error.UNKNOWN));
        }
    }

    /**
     * A null body, such as a placement missing from the prefetch, completes with an empty result.
     * An unrecognized display value empties the list in refineCampaigns and completes at the size
     * check, so the final else branch is reached only for "mix". Any exception here is reported as
     * invalid response data.
     */
    private void startCampaignInternal(JSONObject data) {
        if (data == null) {
            onComplete(new NcJSONObject(), null);
            return;
        }

        try {
            mCampaigns = JsonUtils.toJsonObjectList(data.optJSONArray("campaigns"));
            String display = data.optString("display");
            // Sorting precedes filtering and the reverse below, so "order" values decide the
            // sequence.
            Collections.sort(mCampaigns, mCampaignsComparator);
            refineCampaigns(display);

            if (mCampaigns.size() == 0) {
                onComplete(new NcJSONObject(), null);
                return;
            }

            // "sdk" hands the dialog the list in descending "order".
            if (DISPLAY_SDK.equalsIgnoreCase(display)) {
                Collections.reverse(mCampaigns);
                showWebCampaignInternal();
            } else if (DISPLAY_CLIENT.equalsIgnoreCase(display)) {
                if (!shouldReturnNativeData) {
                    showNativeCampaignInternal();
                } else {
                    // Native campaigns are handed back to the caller as received
                    onComplete(data, null);
                }
            } else {
                // Both branches give an empty result, so "mix" campaigns are not shown here.
                NcJSONObject info = null;
                if (DISPLAY_MIX.equalsIgnoreCase(display)) {
                    info = new NcJSONObject();
                } else {
                    info = new NcJSONObject();
                }

                onComplete(info, null);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception : ", e);
            onComplete(null, NcJSONObject.buildError(mMetaData.getApiDomain(), NcError.Error.INVALID_RESPONSE_DATA));
        }
    }

    /**
     * Exclusions are computed first and used both ways: filtered locally from prefetched data, or
     * sent with the server request. A server error is reported through onComplete without building
     * a campaign list.
     */
    void startCampaign() {
        String except = getExceptCampaign();

        if (mPrefetchCampaigns != null) {
            startCampaignInternal(censorPrefetchCampaigns(except));
        } else {
            CampaignManager.get().getCampaignList(mPlacement, except, new BaseHttpRequest.Listener() {
                @Override
                public void onError(HttpResponse response) {
                    LogUtils.e(TAG, "getCampaignList - Error : " + response.getError().toString());
                    onComplete(null, NcJSONObject.buildNpError(mMetaData.getApiDomain(), response));
                }

                @Override
                public void onResponse(HttpResponse response) {
                    LogUtils.d(TAG, "getCampaignList - Success : " + response.getData().toString());
                    startCampaignInternal(response.getData());
                }
            }, mMetaData);
        }
    }

    /**
     * Clears the dismiss listener first, so closing from outside reports nothing to either
     * callback.
     */
    void closeCampaign() {
        if (mWebViewDialog != null) {
            mWebViewDialog.setOnDismissListener(null);
            mWebViewDialog.dismiss();
        }
    }
}
