/*
 * Base for protocol packets: each subclass supplies toPacket to produce its outgoing text, while
 * the base keeps a name, a Header and the raw response string. Header is a plain holder for
 * transport metadata such as URI, status, content length, transaction id and sender details,
 * filled through its setters. Method is a closed set of two request methods, POST and GET, matched
 * by their string value.
 */
package com.sybenex.android.mop.cligate.packet;

public abstract class Packet {

    /**
     * All three fields stay null until set; the no-arg constructor leaves the name unset.
     */
    private String mName = null;
    private Header mHeader = null;
    private String mResponseData = null;

    public Packet() {
        super();
    }

    public Packet(String name) {
        mName = name;
    }

    public Header getHeader() {
        return mHeader;
    }

    public String getName() {
        return mName;
    }

    public String getResponseData() {
        return mResponseData;
    }

    public void setHeader(Header header) {
        mHeader = header;
    }

    public void setResponseData(String responseData) {
        mResponseData = responseData;
    }

    /**
     * Each concrete packet renders itself for sending; the base gives no default.
     */
    public abstract String toPacket();

    /**
     * 패킷 헤더 값을 가지는 정보
     */
    public static class Header {
        private String mUri;
        private int mStatus;
        private int mContentLength;

        private long mTransactionId;
        private int mFromUserCenter = 0;
        private String mFromUserId;
        private String mFromUserAlias;

        public Header() {
            super();
        }

        public int getContentLength() {
            return mContentLength;
        }

        public String getFromUserAlias() {
            return mFromUserAlias;
        }

        public int getFromUserCenter() {
            return mFromUserCenter;
        }

        public String getFromUserId() {
            return mFromUserId;
        }

        public int getStatus() {
            return mStatus;
        }

        public long getTransactionId() {
            return mTransactionId;
        }

        public String getUri() {
            return mUri;
        }

        public void setContentLength(int contentLength) {
            mContentLength = contentLength;
        }

        public void setFromUserAlias(String fromUserAlias) {
            mFromUserAlias = fromUserAlias;
        }

        public void setFromUserCenter(int fromUserCenter) {
            mFromUserCenter = fromUserCenter;
        }

        public void setFromUserId(String fromUserId) {
            mFromUserId = fromUserId;
        }

        public void setStatus(int status) {
            mStatus = status;
        }

        public void setTransactionId(long transactionId) {
            mTransactionId = transactionId;
        }

        public void setUri(String uri) {
            mUri = uri;
        }

        @Override
        public String toString() {
            return "Header{" +
                    "mUri='" + mUri + '\'' +
                    ", mStatus=" + mStatus +
                    ", mContentLength=" + mContentLength +
                    ", mTransactionId=" + mTransactionId +
                    ", mFromUserCenter=" + mFromUserCenter +
                    ", mFromUserId='" + mFromUserId + '\'' +
                    ", mFromUserAlias='" + mFromUserAlias + '\'' +
                    '}';
        }
    }

    /**
     * Packet method (POST or GET)
     */
    public static class Method {
        /**
         * These are the only two instances, since the constructor is private, so callers may
         * compare them by reference.
         */
        public static final Method POST = new Method("POST");
        public static final Method GET = new Method("GET");

        private String mValue = null;

        private Method(String value) {
            super();
            mValue = value;
        }

        /**
         * Maps a method string in any letter case to POST or GET, and returns null for null or any
         * other string. It is an instance method, so calling it needs an existing Method such as
         * POST.
         */
        public Method fromMethod(String value) {
            if (value == null) {
                return null;
            }

            // Upper-cases with the default locale, then compares against each constant's toString
            // value.
            String input = value.toUpperCase();

            if (POST.toString().equals(input)) {
                return POST;
            } else if (GET.toString().equals(input)) {
                return GET;
            } else {
                return null;
            }
        }

        @Override
        public String toString() {
            return mValue;
        }
    }
}
