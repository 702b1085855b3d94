package com.sybenex.android.mop;

/**
 * The token a request is signed with: the app itself (before login) or a login session.
 */
public class NcAccessToken {

    public enum Type {
        APP("app"),
        SESSION("session");

        private final String mCode;

        Type(String code) {
            mCode = code;
        }

        /**
         * The value of the JWT "typ" claim.
         */
        public String getCode() {
            return mCode;
        }
    }

    private Type mType;
    private String mValue;

    public NcAccessToken() {
        this(Type.APP, null);
    }

    public NcAccessToken(Type type, String value) {
        mType = type;
        mValue = value;
    }

    public Type getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
