package com.sybenex.sdk.community.board.api;

import com.sybenex.sdk.community.board.api.ne.Api;

/**
 * The community's buckets: settings the game's operators publish under a key on the bucket server
 * (RuntimeEnvironment.BUCKET_HOST_URL), such as the home screen's badge code.
 */
public class Nc2Buckets extends Nc2Api {
    /** The bucket key of a community bucket, from its name: String.format(KEY, "sdk_home"). */
    public static final String KEY = "community.%s";

    /** Rises each time the home screen has news; a widget shows a badge while it is higher than the one seen. */
    public int badgeCode;

    public static void getHomeBadgeCode(Nc2ApiCallback<Nc2Buckets> callback) {
        execute(makeWork(Api.BucketCommunity, callback,
                "url", RuntimeEnvironment.BUCKET_HOST_URL,
                "bucket_key", String.format(KEY, "sdk_home_badge"),
                "bucket_locale", String.format("data.%s", RuntimeEnvironment.BUCKET_LOCALE)), true);
    }
}
