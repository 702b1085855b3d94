/*
 * Wraps a mutable HashMap of header names to values, with a fluent Builder for common STOMP header
 * names. A repeated key overwrites the earlier value. getStringFormat renders each entry with a
 * non-null value as "key:value\n", in HashMap iteration order rather than insertion order, forming
 * the header block that sits between a frame's command and its body.
 */
package com.sybenex.socket.stomp.packet;

import java.util.HashMap;
import java.util.Map;

public class StompHeaders {
    private Map<String, String> headers = new HashMap<>();

    public String getHeader(String key) {
        return headers.get(key);
    }

    public void addHeader(String key, String value){
        headers.put(key, value);
    }

    /**
     * HashMap.putAll throws NullPointerException on a null map, unlike the StompHeaders overload
     * below.
     */
    public void addHeaders(Map<String, String> headers){
        this.headers.putAll(headers);
    }

    public void addHeader(StompHeaders stompHeaders){
        if(stompHeaders != null) {
            // Entries from the argument overwrite existing values under the same key.
            headers.putAll(stompHeaders.getHeaders());
        }
    }

    public Map<String, String> getHeaders() {
        // Returns the live map, so changes through it alter these headers.
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        // The given map is stored as is, not copied; a null map is tolerated by getStringFormat
        // but makes getHeader throw.
        this.headers = headers;
    }

    @Override
    public String toString() {
        return getStringFormat();
    }

    public String getStringFormat() {
        StringBuilder sbBuilder = new StringBuilder();
        // Null values are skipped and an empty map yields "", e.g. {id=sub-0, receipt=null}
        // renders as "id:sub-0\n".
        if(headers != null) {
            for (String key : headers.keySet()) {
                if(headers.get(key) != null) {
                    sbBuilder.append(key).append(":").append(headers.get(key)).append("\n");
                }
            }
        }
        return sbBuilder.toString();
    }

    /**
     * Lets callers write StompHeaders.Builder().add(k, v).build().
     */
    public static Builder Builder() {
        return new Builder();
    }

    public static class Builder {
        private Map<String,String> params = new HashMap<String,String>();

        public Builder add(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * build copies the entries into a fresh instance, so later changes to the builder do not
         * reach headers already built.
         */
        public StompHeaders build() {
            StompHeaders stompHeaders = new StompHeaders();
            stompHeaders.addHeaders(params);
            return stompHeaders;
        }

        public Builder acceptVersion(String acceptVersion) {
            params.put("accept-version", acceptVersion);
            return this;
        }

        public Builder host(String host) {
            params.put("host", host);
            return this;
        }

        public Builder ack(String ack) {
            params.put("ack", ack);
            return this;
        }

        public Builder contentType(String contentType) {
            params.put("content-type", contentType);
            return this;
        }

        /**
         * Stored as a decimal string.
         */
        public Builder contentLength(int size) {
            params.put("content-length", String.valueOf(size));
            return this;
        }

        /**
         * Counts UTF-8 bytes, not characters: "héllo" has 5 characters but gives content-length 6.
         * A null body throws inside the try, is printed, and leaves the header unset.
         */
        public Builder contentLength(String body) {
            try {
                return contentLength(body.getBytes("UTF-8").length);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return this;
        }

        public Builder destination(String destination) {
            params.put("destination", destination);
            return this;
        }

        public Builder receipt(String receipt) {
            params.put("receipt", receipt);
            return this;
        }

        /**
         * Joined with a comma, e.g. heartBeat(10000, 0) gives "10000,0".
         */
        public Builder heartBeat(int cx, int cy) {
            params.put("heart-beat", cx + "," + cy);
            return this;
        }

        public Builder id(String id) {
            params.put("id", id);
            return this;
        }
    }

}
