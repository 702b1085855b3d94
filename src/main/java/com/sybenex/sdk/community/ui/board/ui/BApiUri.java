package com.sybenex.sdk.community.ui.board.ui;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Reads the SDK calls a board web page makes through nc2://api/&lt;call&gt;/... (and
 * nc2://web/&lt;call&gt;) links: the call is the first path segment.
 */
public class BApiUri {

    public enum WebApi {
        NOT_SUPPORTED,
        INITIALINFO,
        ARTICLE,
        COMMENT,
        COPYURL,
        SHAREURL,
        IMAGEVIEWER,
        EDITOR,
        USERPROFILE,
        COLOR,
        EXTERNALURL
    }

    /** The call the link makes, its first path segment in any case; NOT_SUPPORTED if unknown. */
    public static WebApi whatApi(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return WebApi.NOT_SUPPORTED;
        }
        for (WebApi api : WebApi.values()) {
            if (api.name().equalsIgnoreCase(segments.get(0))) {
                return api;
            }
        }
        return WebApi.NOT_SUPPORTED;
    }

    /** The query parameter as a number; 0 when it is missing or not a number. */
    public static long getLong(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
