package com.sybenex.android.mop.external;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;

/**
 * Base of a sign-in provider's bridge: it signs in through the provider's own screens and signs
 * out again, clearing what the provider's web pages left in the web views' cookie store.
 */
public abstract class BaseProviderBridge {

    public abstract void login(Activity activity, Bundle bundle);

    public abstract void logout();

    /**
     * Expires every cookie that the web views hold for the domain, so the provider's web pages
     * ask for an account again.
     */
    protected void clearCookies(String domain) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(domain);
        if (cookies == null) {
            return;
        }

        for (String cookie : cookies.split(";")) {
            String name = cookie.split("=")[0].trim();
            cookieManager.setCookie(domain, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        }
        cookieManager.flush();
    }
}
