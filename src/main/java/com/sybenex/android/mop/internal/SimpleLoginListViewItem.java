/*
 * A plain mutable holder of one saved account's values: the adapter reads the display name, memo
 * and two flags to draw a row, and passes the whole item back to the listener on a tap.
 */
package com.sybenex.android.mop.internal;

/**
 * One saved account of the simple-login list.
 */
public class SimpleLoginListViewItem {
    private String userId;
    private String authProviderCode;
    private String displayName;
    private int accountType;
    private String memo;
    /**
     * Shows the row's img_simple_login_nc_icon image when true.
     */
    private boolean ncIcon;
    /**
     * Shows the row's img_simple_login_online image when true; both flags default to false.
     */
    private boolean online;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthProviderCode() {
        return authProviderCode;
    }

    public void setAuthProviderCode(String authProviderCode) {
        this.authProviderCode = authProviderCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isNcIcon() {
        return ncIcon;
    }

    public void setNcIcon(boolean ncIcon) {
        this.ncIcon = ncIcon;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
