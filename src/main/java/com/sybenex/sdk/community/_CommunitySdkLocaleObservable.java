package com.sybenex.sdk.community;

import android.text.TextUtils;

/**
 * The community SDK's locale (a java.util.Locale string such as "ko_KR"), null until it is set.
 * One listener hears each change.
 */
public class _CommunitySdkLocaleObservable {

    public interface OnLocaleChangedListener {
        void onLocaleChanged(String newLocale);
    }

    private static final _CommunitySdkLocaleObservable instance = new _CommunitySdkLocaleObservable();

    private String locale;
    private OnLocaleChangedListener listener;

    public static _CommunitySdkLocaleObservable get() {
        return instance;
    }

    public String getLocale() {
        return locale;
    }

    /** Setting the same locale again tells no one. */
    public void setLocale(String newLocale) {
        if (TextUtils.equals(locale, newLocale)) {
            return;
        }
        locale = newLocale;
        if (listener != null) {
            listener.onLocaleChanged(newLocale);
        }
    }

    public void setLocaleChangedListener(OnLocaleChangedListener listener) {
        this.listener = listener;
    }
}
