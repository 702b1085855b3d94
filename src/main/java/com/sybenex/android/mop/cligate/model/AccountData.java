/*
 * Holds one signed-in account: user id, name, login provider, session token and an optional
 * external display name. It turns that account into JSON or display text. The provider arrives
 * either as a constant or as a string mapped by PROVIDER.get. The static getId reads the stored
 * account back through PreferenceUtil instead of using an instance. getMaskedName and
 * getProviderString both branch on the provider.
 */
package com.sybenex.android.mop.cligate.model;

import com.sybenex.android.mop.cligate.common.PreferenceUtil;
import com.sybenex.android.mop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class AccountData {
    private static final String TAG = "AccountData";

    public enum PROVIDER {
        NONE("none"),
        PLAYNC("plaync"),
        GOOGLE("google"),
        FACEBOOK("facebook");

        private final String value;

        PROVIDER(String value) {
            this.value = value;
        }

        /**
         * Maps the wire string to a constant in any letter case, so the stored constant name
         * ("GOOGLE") maps as well as the value ("google"), and anything unrecognised becomes NONE.
         * The value must not be null, because lower-casing a null String throws
         * NullPointerException.
         */
        public static PROVIDER get(String value) {
            switch (value.toLowerCase(Locale.ROOT)) {
                case "google":
                    return GOOGLE;
                case "facebook":
                    return FACEBOOK;
                case "plaync":
                    return PLAYNC;
                default:
                    return NONE;
            }
        }
    }

    private String userId;

    private String name;

    private PROVIDER provider;

    private String session;

    private String externalName;

    /**
     * Maps the raw provider string through PROVIDER.get, so an unknown string gives NONE and a
     * null string throws.
     */
    public AccountData(String userId, String name, String provider, String session) {
        this.userId = userId;
        this.name = name;
        this.provider = PROVIDER.get(provider);
        this.session = session;
    }

    public AccountData(String userId, String name, PROVIDER provider, String session) {
        this.userId = userId;
        this.name = name;
        this.provider = provider;
        this.session = session;
    }

    /**
     * Static: returns the user id of the account stored in preferences, or null when none is
     * stored.
     */
    public static String getId() {
        AccountData accountData = PreferenceUtil.getAccountData();

        if (accountData == null) {
            return null;
        }

        return accountData.userId;
    }

    public String getExternalName() {
        return externalName;
    }

    /**
     * For Google or Facebook this returns the external name, which stays null until
     * setExternalName is called. Otherwise it masks the name by the length of its local part.
     */
    public String getMaskedName() {
        if (name == null) {
            return null;
        }

        if (provider == PROVIDER.FACEBOOK || provider == PROVIDER.GOOGLE) {
            return externalName;
        }

        // plaync email 처리
        String userid = new String(name);
        StringBuffer masked = null;
        // Drops one of three fixed mail-domain suffixes so those accounts are masked as bare ids;
        // other domains stay in the string.
        if (userid.indexOf("@plaync.co.kr") > 0) userid = userid.substring(0, name.indexOf("@plaync.co.kr"));
        if (userid.indexOf("@lineage.plaync.co.kr") > 0) userid = userid.substring(0, name.indexOf("@lineage.plaync.co.kr"));
        if (userid.indexOf("@lineage2.plaync.co.kr") > 0) userid = userid.substring(0, name.indexOf("@lineage2.plaync.co.kr"));
        int index = userid.indexOf("@");
        // An @ at index 0 is not taken as a separator, so the whole string counts toward the
        // length.
        if (index > 0) {
            masked = new StringBuffer(userid.substring(0, userid.indexOf("@")));
        } else {
            masked = new StringBuffer(userid);
        }

        // The mask edits a copy of userid, which may still hold a domain, while the length comes
        // from the local part alone; for example "ab@cd" has length 2 and becomes "a*@cd".
        StringBuffer result = new StringBuffer(userid);
        int length = masked.length();
        // An empty local part, as from an empty name, gives null.
        if (length < 1) {
            return null;
        } else if (length == 1) {
            return result.toString();
        } else if (length == 2 || length == 3) {
            return result.replace(1, 2, "*").toString();
        } else if (length == 4) {
            return result.replace(1, 3, "**").toString();
        } else if (length == 5) {
            return result.replace(1, 4, "***").toString();
        } else {
            // With six or more characters, the three ending two before the end are starred; for
            // example "abcdefg" (7) takes replace(2, 5) and becomes "ab***fg".
            return result.replace(length - 5, length - 2, "***").toString();
        }
    }

    public PROVIDER getProvider() {
        return provider;
    }

    /**
     * NONE gives null; PLAYNC picks its label from which of two domain suffixes the name ends with
     * and otherwise uses a general label.
     */
    public String getProviderString() {
        switch (provider) {
            case GOOGLE:
                return "Google";
            case FACEBOOK:
                return "Facebook";
            case PLAYNC:
                if (name != null) {
                    if (name.endsWith("@lineage.plaync.co.kr")) {
                        return "리니지";
                    } else if (name.endsWith("@lineage2.plaync.co.kr")) {
                        return "리니지2";
                    }
                }

                return "통합계정";
            default:
                return null;
        }
    }

    public String getSession() {
        return session;
    }

    public String getUserId() {
        return userId;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The provider is put as the enum itself, so its text form is the constant name, which
     * PROVIDER.get also accepts. Android's org.json drops a key whose value is null. On
     * JSONException the error is logged and the partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("user_id", userId);
            result.put("name", name);
            result.put("provider", provider);
            result.put("session", session);
            result.put("external_name", externalName);
        } catch (JSONException e) {
            LogUtils.d(TAG, "toJson : %s", e.toString());
        }

        return result;
    }

    @Override
    public String toString() {
        return "AccountData{" +
                "name='" + name + '\'' +
                ", provider=" + provider +
                ", session='" + session + '\'' +
                '}';
    }
}
