package com.sybenex.sdk.community.board.api;

import android.app.Activity;
import android.text.TextUtils;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.ne.Api;
import com.sybenex.sdk.community.board.api.ne.Nc2NeApi;
import com.sybenex.sdk.community.board.api.parser.SimpleValueParser;
import com.sybenex.sdk.community.board.ne.Ne;
import com.sybenex.sdk.community.board.ne.api.NeNetworkCallBack;
import com.sybenex.sdk.community.utils.DeviceUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * The community's server config (RuntimeEnvironment.CONFIG_URL), laid over the local config
 * (RuntimeEnvironment.setServerConfig). load reads config version 1: a "value" JSON with the
 * settings and the maintenance window. load2 reads version 2: the policy, a "value" JSON of
 * settings.
 */
public class BConfig extends Nc2Api {

    /** The community's maintenance window (config version 1), or null without one. */
    public Nc2Maintenance maintenance;

    /** Loads the server config, telling no one. */
    public static void load() {
        load(null);
    }

    /** Loads and applies the server config; the callback (main thread) gets the response. */
    public static void load(final Nc2ApiCallback<BConfig> callback) {
        Nc2NeApi.Builder builder = request(Api.Config10)
                .addParams("app_version", CommunityCore.getAppVersion())
                .addParams("age", RuntimeEnvironment.BUILD_AGE);
        builder.setCallBack((NeNetworkCallBack<BConfig>) response -> {
            Nc2ApiResponse<BConfig> config = Nc2ApiResponse.createFrom(response);
            if (config.isSuccess()) {
                RuntimeEnvironment.setServerConfig(new SimpleValueParser().parse(Map.class, config.getResponseText()));
                Nc2Maintenance.current = config.result.maintenance != null ? config.result.maintenance : new Nc2Maintenance();
            }
            if (callback != null) {
                callback.onResult(config);
            }
        });
        Ne.Companion.postWorkAsync(builder.toWork());
    }

    public static void load2() {
        load2(null);
    }

    /** Loads and applies the policy (config version 2); the callback gets true once it is applied. */
    public static void load2(final BCallback<Boolean> callback) {
        Nc2NeApi.Builder builder = request(Api.ConfigPolicy);
        builder.setCallBack((NeNetworkCallBack<Map<String, Object>>) response -> {
            boolean applied = response.isSuccess() && response.getResult() != null;
            if (applied) {
                RuntimeEnvironment.setServerConfig(response.getResult());
            }
            if (callback != null) {
                callback.onResult(new BResponse<>(applied));
            }
        });
        Ne.Companion.postWorkAsync(builder.toWork());
    }

    /** Sets RuntimeEnvironment.APP_GROUP_CODE: the local config's, else the config server's. */
    public static void loadAppGroupCode() {
        if (RuntimeEnvironment.env != null && RuntimeEnvironment.env.setting != null
                && !TextUtils.isEmpty(RuntimeEnvironment.env.setting.getAppGroupCode())) {
            RuntimeEnvironment.APP_GROUP_CODE = RuntimeEnvironment.env.setting.getAppGroupCode();
            return;
        }
        Nc2NeApi.Builder builder = request(Api.AppGroupCode);
        builder.setCallBack((NeNetworkCallBack<String>) response -> {
            if (response.isSuccess() && !TextUtils.isEmpty(response.getResult())) {
                RuntimeEnvironment.APP_GROUP_CODE = response.getResult();
            }
        });
        Ne.Companion.postWorkAsync(builder.toWork());
    }

    /** A base URL that ends with "/", so paths can follow it; null and "" stay as they are. */
    public static String urlCheck(String url) {
        if (TextUtils.isEmpty(url) || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    private static Nc2NeApi.Builder request(Api api) {
        return new Nc2NeApi.Builder(api)
                .addParams("url", RuntimeEnvironment.CONFIG_URL)
                .addParams("app_id", CommunityBoard.getAppIdOrServiceAlias())
                .addParams("app_config_type", RuntimeEnvironment.APP_CONFIG_TYPE)
                .addParams("store", RuntimeEnvironment.PLATFORM);
    }

    /**
     * The maintenance window of config version 1: from start to end (epoch milliseconds), with a
     * message per locale ("ko_KR") and the devices (local IP or MAC address) that may enter anyway.
     */
    public static class Nc2Maintenance {
        static Nc2Maintenance current;

        public long start;
        public long end;
        public Map<String, String> message;
        public String[] whiteList;

        /** Loads the server config; the callback gets its maintenance window (empty without one). */
        public static void load(final Nc2ApiCallback<Nc2Maintenance> callback) {
            BConfig.load(response -> callback.onResult(new Nc2ApiResponse<>(response.response,
                    response.isSuccess() ? current : null, response.apiError, Nc2Maintenance.class)));
        }

        /** The loaded window while it is on now, else null. */
        public static Nc2Maintenance isInCommunityMaintenance() {
            long now = System.currentTimeMillis();
            return current != null && current.start <= now && now < current.end ? current : null;
        }

        public static boolean isInWhiteList(Activity activity) {
            if (current == null || current.whiteList == null) {
                return false;
            }
            return Arrays.asList(current.whiteList).contains(DeviceUtils.getLocalIpAddress(DeviceUtils.INET4ADDRESS))
                    || Arrays.asList(current.whiteList).contains(DeviceUtils.getMacAddress(activity));
        }
    }
}
