package com.sybenex.android.volley.toolbox;

import com.android.volley.Cache;

/**
 * Pretend cache; does nothing. Used when we don't want caching in Volley.
 */
public class NoCache implements Cache {
    /**
     * Every mutator is a no-op, so callers can use this wherever a Cache is required.
     */
    @Override
    public void clear() {
    }

    @Override
    public Entry get(String key) {
        // Always a miss, so every request goes to the network and put() stores nothing.
        return null;
    }

    @Override
    public void put(String key, Entry entry) {
    }

    @Override
    public void initialize() {
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {
    }

    @Override
    public void remove(String key) {
    }
}
