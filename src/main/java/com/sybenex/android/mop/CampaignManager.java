/*
 * Process-wide singleton that requests campaign lists from the campaigns endpoint, for one
 * placement or, through prefetch, for several at once, and starts the CampaignHandler that
 * displays them. Each request first needs a token: the stored session if present, otherwise an app
 * token from AuthManager, and campaign request errors pass through checkSessionError before
 * reaching the caller. Prefetched results are kept in mPrefetchCampaigns under
 * mSyncForPrefetchCampaigns and copied into each new handler, which then skips the network;
 * without a prefetch the handler calls back into getCampaignList. Only the latest handler is kept,
 * and showCampaigns and closeCampaign act on it.
 */
package com.sybenex.android.mop;

import android.app.Activity;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;
import com.sybenex.android.mop.apigate.HttpResponse;
import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CampaignManager extends BaseManager {
    public static final int NOTIFY_ACTION_SEND_CLICK_LOG = 10;
    public static final int NOTIFY_ACTION_FINISH_NATIVE_VIEW = 11;

    private static final String TAG = CampaignManager.class.getSimpleName();

    /**
     * volatile so the double-checked locking in get publishes a fully built instance.
     */
    private static volatile CampaignManager mInstance;
    /**
     * Handler from the latest showCampaigns; each call replaces it.
     */
    private CampaignHandler mCampaignHandler;

    /**
     * Raw array from the last prefetch, one object per placement; null until a prefetch succeeds
     * or is given an empty list.
     */
    private JSONArray mPrefetchCampaigns;
    /**
     * Lock for replacing and copying mPrefetchCampaigns, which request callbacks write and
     * showCampaigns reads.
     */
    private Object mSyncForPrefetchCampaigns = new Object();

    private CampaignManager() {
        super();
    }

    /**
     * The unsynchronized read avoids locking once created; the second check stops two threads that
     * both saw null from building two instances.
     */
    static CampaignManager get() {
        if (mInstance == null) {
            synchronized (CampaignManager.class) {
                if (mInstance == null) {
                    mInstance = new CampaignManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Builds the single-placement query from the app id and device id plus optional placement and
     * exclusion list, ending in for example "&place=home&except=3,8" when both are given.
     * Successes go straight to the listener; errors reach it only through checkSessionError's
     * callback. A null listener drops the result.
     */
    private void getCampaignsInternal(NcAccessToken accessToken, String placement, String exceptCampaignIds,
                                      final BaseHttpRequest.Listener listener, final MetaData metaData) {
        StringBuffer url = new StringBuffer();
        url.append("/campaigns/v1.0/");
        url.append(NcPlatformSdk.getAppIdInternal());
        url.append("?");

        url.append("platform=android");
        url.append("&did=");
        url.append(MapManager.get().getMapDeviceId());

        if (!TextUtils.isEmpty(placement)) {
            url.append("&place=");
            url.append(placement);
        }

        if (!TextUtils.isEmpty(exceptCampaignIds)) {
            url.append("&except=");
            url.append(exceptCampaignIds);
        }

        // 2 for an app token, 1 for a session
        int provide = (accessToken.getType() == NcAccessToken.Type.APP) ? 2 : 1;

        NcHttpRequest request = new NcHttpRequest(0, url.toString(), null,
                accessToken, provide, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (listener != null) {
                            listener.onError(response);
                        }
                    }
                }, metaData);
            }
        });

        request.execute(metaData);
    }

    /**
     * Same request against the "/placements" path, with all placements joined by commas into one
     * place parameter (a null list omits it) and the body parsed as an array.
     */
    private void prefetchCampaignsInternal(NcAccessToken accessToken, List<String> placement, String exceptCampaignIds,
                                           final BaseHttpRequest.Listener listener, final MetaData metaData) {
        StringBuffer url = new StringBuffer();
        url.append("/campaigns/v1.0/");
        url.append(NcPlatformSdk.getAppIdInternal());
        url.append("/placements");
        url.append("?");
        url.append("platform=android");
        url.append("&did=");
        url.append(MapManager.get().getMapDeviceId());

        if (placement != null) {
            String joined = TextUtils.join(",", placement);
            url.append("&place=");
            url.append(joined);
        }

        if (!TextUtils.isEmpty(exceptCampaignIds)) {
            url.append("&except=");
            url.append(exceptCampaignIds);
        }

        // 2 for an app token, 1 for a session
        int provide = (accessToken.getType() == NcAccessToken.Type.APP) ? 2 : 1;

        NcHttpRequest request = new NcHttpRequest(0, url.toString(), null,
                accessToken, provide, BaseHttpRequest.ResponseType.array, new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                if (listener != null) {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onError(HttpResponse response) {
                checkSessionError(response, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (listener != null) {
                            listener.onError(response);
                        }
                    }
                }, metaData);
            }
        });

        request.execute(metaData);
    }

    /**
     * Delegates to the current handler, which dismisses any dialog without reporting completion.
     */
    void closeCampaign() {
        if (mCampaignHandler != null) {
            mCampaignHandler.closeCampaign();
        }
    }

    /**
     * These overloads pass no exclusion list and, here, no listener.
     */
    void getCampaignList(final String placement, MetaData metaData) {
        getCampaignList(placement, null, null, metaData);
    }

    void getCampaignList(final String placement, final BaseHttpRequest.Listener listener, final MetaData metaData) {
        getCampaignList(placement, null, listener, metaData);
    }

    /**
     * With no stored session an app token is fetched first and the request runs in its callback
     * with an APP token; a failure of that token fetch goes straight to the listener without
     * checkSessionError. With a session the request runs at once.
     */
    void getCampaignList(final String placement, final String exceptCampaignIds, final BaseHttpRequest.Listener listener,
                         final MetaData metaData) {
        String session = NcPreference.getSession();
        if (TextUtils.isEmpty(session)) {
            AuthManager.get().oauthToken(new BaseHttpRequest.Listener() {
                @Override
                public void onResponse(HttpResponse response) {
                    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP,
                            response.getData().optString("access_token"));

                    getCampaignsInternal(accessToken, placement, exceptCampaignIds, listener, metaData);
                }

                @Override
                public void onError(HttpResponse response) {
                    if (listener != null) {
                        listener.onError(response);
                    }
                }
            }, metaData);
        } else {
            getCampaignsInternal(new NcAccessToken(NcAccessToken.Type.SESSION, session), placement, exceptCampaignIds,
                    listener, metaData);
        }
    }

    /**
     * Exclusions current at call time are sent with the request; the handler filters its copy
     * again when the campaigns are shown.
     */
    void prefetchCampaigns(final List<String> placements, final NcCallback callback, final MetaData metaData) {
        final String exceptCampaignIds = CampaignHandler.getExceptCampaign();
        String session = NcPreference.getSession();

        // An empty, non-null list replaces the stored prefetch with an empty array and reports
        // success with an empty placement_infos without any request; a null list still requests,
        // only without a place parameter.
        if (placements != null && placements.isEmpty()) {
            synchronized (mSyncForPrefetchCampaigns) {
                mPrefetchCampaigns = new JSONArray();
            }

            if (callback != null) {
                NcJSONObject result = new NcJSONObject();
                result.put("placement_infos", mPrefetchCampaigns);

                callback.onCompleted(NcResultBuilder.buildSuccess(result));
            }
            return;
        }

        // On failure the error goes through checkSessionError and then to the callback; a token
        // failure below is routed here too.
        final BaseHttpRequest.Listener listener = new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                // If the body has no array, null is stored, so later showCampaigns calls fall back
                // to the server.
                JSONArray campaigns = response.getData().optJSONArray(NcJSONObject.KEY_ARRAY);
                synchronized (mSyncForPrefetchCampaigns) {
                    mPrefetchCampaigns = campaigns;
                }

                if (callback != null) {
                    NcJSONObject result = new NcJSONObject();
                    result.put("placement_infos", campaigns);

                    callback.onCompleted(NcResultBuilder.buildSuccess(result));
                }
            }

            @Override
            public void onError(HttpResponse httpResponse) {
                checkSessionError(httpResponse, new CheckSessionCallback() {
                    @Override
                    public void onCompleted(HttpResponse response) {
                        if (callback != null) {
                            callback.onCompleted(NcResultBuilder.buildError(metaData.getApiDomain(), response));
                        }
                    }
                }, metaData);
            }
        };

        if (TextUtils.isEmpty(session)) {
            AuthManager.get().oauthToken(new BaseHttpRequest.Listener() {
                @Override
                public void onResponse(HttpResponse response) {
                    NcAccessToken accessToken = new NcAccessToken(NcAccessToken.Type.APP,
                            response.getData().optString("access_token"));

                    prefetchCampaignsInternal(accessToken, placements, exceptCampaignIds, listener, metaData);
                }

                @Override
                public void onError(HttpResponse response) {
                    if (listener != null) {
                        listener.onError(response);
                    }
                }
            }, metaData);
        } else {
            prefetchCampaignsInternal(new NcAccessToken(NcAccessToken.Type.SESSION, session),
                    placements, exceptCampaignIds, listener, metaData);
        }
    }

    /**
     * Closes the previous handler's dialog before replacing it, so this class leaves at most one
     * handler's dialog open. A null copy makes the new handler fetch from the server.
     */
    void showCampaigns(Activity activity, String placement, NcCallback callback, MetaData metaData) {
        if (mCampaignHandler != null) {
            mCampaignHandler.closeCampaign();
        }

        mCampaignHandler = CampaignHandler.makeHandler(activity, placement, callback, copyPrefetchCampaigns(), metaData);
        mCampaignHandler.startCampaign();
    }

    /**
     * Returns null when nothing was prefetched. Otherwise maps each placement name, lower-cased to
     * match CampaignHandler's lookup, to a copy re-parsed from its text, so the handler's in-place
     * filtering never alters the stored array; a repeated placement keeps its last entry.
     */
    private Map<String, JSONObject> copyPrefetchCampaigns() {
        Map<String, JSONObject> copy = null;
        synchronized (mSyncForPrefetchCampaigns) {
            if (mPrefetchCampaigns != null) {
                copy = new HashMap<>();

                for (int i = 0; i < mPrefetchCampaigns.length(); i++) {
                    JSONObject obj = mPrefetchCampaigns.optJSONObject(i);
                    try {
                        copy.put(obj.optString("placement").toLowerCase(), new JSONObject(obj.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return copy;
    }
}
