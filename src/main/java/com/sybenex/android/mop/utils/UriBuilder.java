/*
 * Fluent builder that joins a path with a query string built from named parameters, each of which
 * can carry several values. Parameters keep their insertion order, and putting the same key again
 * replaces its values. toString assembles the final text and, by default, leaves out empty values.
 */
package com.sybenex.android.mop.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class UriBuilder {
    private String path = "";
    private boolean ignoreEmptyValues = true;
    /**
     * LinkedHashMap keeps the order of param calls in the output.
     */
    private Map<String, Object[]> params = new LinkedHashMap<>();

    private UriBuilder() {
    }

    public static UriBuilder create() {
        return new UriBuilder();
    }

    public UriBuilder param(String key, Object... value) {
        params.put(key, value);
        return this;
    }

    public UriBuilder param(Map<String, String[]> params) {
        // String[] values fit the Object[] map values, and keys that are already present are
        // overwritten.
        this.params.putAll(params);
        return this;
    }

    public UriBuilder path(String path) {
        this.path = path;
        return this;
    }

    public UriBuilder setIgnoreEmptyValues(boolean ignore) {
        this.ignoreEmptyValues = ignore;
        return this;
    }

    @Override
    public String toString() {
        // path("/a").param("x",1,2).param("y","") gives "/a?x=1&x=2". With empty values allowed,
        // it gives "/a?x=1&x=2&y=". A key given no values adds nothing.
        StringBuilder builder = new StringBuilder(path);
        boolean hasParam = false;
        for (Map.Entry<String, Object[]> item : params.entrySet()) {
            if (item.getValue() == null)
                // 값이 없어도 key=''로 생성하기 위해 빈스트링을 넣어준다.
                item.setValue(new Object[]{""});

            for (Object value : item.getValue()) {
                if (value == null)
                    // 값이 없어도 key=''로 생성하기 위해 빈스트링을 넣어준다.
                    value = "";

                if (ignoreEmptyValues && String.valueOf(value).equals("")) {
                    continue;
                }

                if (!hasParam) {
                    builder.append("?");
                    hasParam = true;
                } else {
                    builder.append("&");
                }
                // Keys and values are appended as their String.valueOf text, unchanged.
                builder.append(item.getKey()).append("=").append(String.valueOf(value));
            }
        }

        return builder.toString();
    }
}
