/*
 * Builds a network request that carries the stored session and can be moved onto a new session
 * later. The constructors chain down to the full form, filling in a null retry count, a null
 * response type and the environment's API timeout. When a URL format is given, the format is kept
 * so setSession can rebuild the URL by putting the new session where the token value was.
 * setSession also updates a session-type access token and marks the request refreshed.
 */
package com.sybenex.android.mop;

import android.text.TextUtils;

import com.sybenex.android.mop.apigate.BaseHttpRequest;

import org.json.JSONObject;

public class NcHttpRequest extends BaseHttpRequest {
    private String mSession;
    private UrlFormatWithSession mUrlFormatWithSession;

    public NcHttpRequest(int method,
                  UrlFormatWithSession urlFormatWithSession,
                  JSONObject postJSON,
                  NcAccessToken accessToken,
                  Listener listener) {
        // Needs a non-null access token, and the format takes its value in place of one %s, so
        // "a/%s/b" with "x" gives "a/x/b".
        this(method, String.format(urlFormatWithSession.urlFormat, accessToken.getValue()), postJSON, accessToken, listener);
        // Assigned after the chained constructor returns, so the format is still unset while the
        // base constructor runs.
        mUrlFormatWithSession = urlFormatWithSession;
    }

    public NcHttpRequest(int method,
                         String url,
                         JSONObject postJSON,
                         NcAccessToken accessToken,
                         Listener listener) {
        this(method, url, postJSON, accessToken, null, listener);
    }

    public NcHttpRequest(int method,
                         String url,
                         JSONObject postJSON,
                         NcAccessToken accessToken,
                         Integer retryCount,
                         Listener listener) {
        this(method, url, postJSON, accessToken, retryCount, null, listener);
    }

    public NcHttpRequest(int method,
                         String url,
                         JSONObject postJSON,
                         NcAccessToken accessToken,
                         Integer retryCount,
                         ResponseType responseType,
                         Listener listener) {
        this(method, url, postJSON, accessToken, retryCount, responseType,
                NcEnvironment.get().getApiGateTimeout(), listener);
    }
    
    public NcHttpRequest(int method,
                         String url,
                         JSONObject postJSON,
                         NcAccessToken accessToken,
                         Integer retryCount,
                         ResponseType responseType,
                         int timeout,
                         Listener listener) {

        super(method, url, postJSON, accessToken, retryCount, responseType, timeout, listener);

        // Starts from the stored session; setSession overwrites it when a new session arrives.
        mSession = NcPreference.getSession();
    }

    String getSession() {
        return mSession;
    }

    public void setRefreshed(String session) {
        setSession(session);
        setRefreshed();
    }

    public void setSession(String session) {
        mSession = session;
        // Only a SESSION-type token is changed; other token types keep their own value.
        if (mAccessToken != null && mAccessToken.getType() == NcAccessToken.Type.SESSION) {
            mAccessToken.setValue(mSession);
        }

        // urlFormatWithSession 은 null 일 수 있다.
        if (mUrlFormatWithSession != null && !TextUtils.isEmpty(mUrlFormatWithSession.urlFormat)) {
            // Rebuilds the URL from the kept format with the new session, so the next send uses
            // it; requests built from a plain URL keep their URL unchanged.
            mUrl = String.format(mUrlFormatWithSession.urlFormat, session);
        }

        setRefreshed();
    }

    public static class UrlFormatWithSession {
        String urlFormat;

        public UrlFormatWithSession(String urlFormat) {
            this.urlFormat = urlFormat;
        }
    }
}
