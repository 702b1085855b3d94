/*
 * Holds the error block that a YouTube API response may carry; error stays null when the body has
 * none. Error holds a code, a message and an array of Errors entries, each with domain, reason,
 * message and location fields. Each level's toString nests the level below it, so logging the top
 * object prints the whole error.
 */
package com.sybenex.sdk.community.youtube.api;

import java.util.Arrays;

public class BaseYouTubeResult {

    public Error error;

    /**
     * A non-static inner class, so every instance belongs to an enclosing BaseYouTubeResult.
     */
    public class Error {
        public Errors[] errors;
        int code;
        String message;

        @Override
        public String toString() {
            // Arrays.toString prints "null" for a missing errors array rather than throwing.
            return "Error {" +
                    "code=" + code +
                    ", errors=" + Arrays.toString(errors) +
                    ", message='" + message + '\'' +
                    '}';
        }
    }

    public class Errors {
        /**
         * YouTube
         * reason : quotaExceeded
         * message : The request cannot be completed because you have exceeded your quota.
         * domain : youtube.quota
         * locationType : other
         * location :
         */
        public String domain;
        public String reason;
        public String message;
        public String locationType;
        public String location;

        @Override
        public String toString() {
            return "Errors {" +
                    "domain='" + domain + '\'' +
                    ", reason='" + reason + '\'' +
                    ", message='" + message + '\'' +
                    ", locationType='" + locationType + '\'' +
                    ", location='" + location + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "BaseYouTubeResult{" +
                "error=" + error +
                '}';
    }
}
