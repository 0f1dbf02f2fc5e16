/*
 * Implements the Volley cache with every method doing nothing and get always returning null, so
 * each lookup misses and nothing is stored.
 */
package com.teltevik.volley.toolbox;

import com.android.volley.Cache;

/**
 * A cache that doesn't.
 */
public class NoCache implements Cache {
    @Override
    public void clear() {
    }

    @Override
    public Entry get(String key) {
        return null;
    }

    @Override
    public void put(String key, Entry entry) {
    }

    @Override
    public void invalidate(String key, boolean fullExpire) {
    }

    @Override
    public void remove(String key) {
    }

    @Override public void initialize() {
    }
}
