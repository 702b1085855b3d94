package com.sybenex.sdk.community.utils.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * for singleton pattern.
 * 이 구조체는 singleton design pattern 을 기반으로 작동함.
 */
public class GsonUtils
{
    private static final String TAG = GsonUtils.class.getSimpleName();

    private Gson mGson;

    public static GsonUtils get() {
        // The holder class is initialized on the first get(), which the JVM does once and
        // thread-safely.
        return GsonUtils.LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final GsonUtils INSTANCE = new GsonUtils();
    }

    private GsonUtils() {
    }

    public Gson gson() {
        if (mGson == null) {
            // The default naming policy maps, for example, field userName to "user_name".
            mGson = gson(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        }
        return mGson;
    }

    public Gson gson(FieldNamingPolicy policy) {
        // A new instance each call; only gson() keeps one.
        return new GsonBuilder().setExclusionStrategies(new AnnotationExclusionStrategy()).disableHtmlEscaping().setFieldNamingPolicy(policy).create();
    }

}
