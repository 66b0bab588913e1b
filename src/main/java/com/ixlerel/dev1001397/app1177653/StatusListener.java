package com.ixlerel.dev1001397.app1177653;

/** Told when the state of a cache entry changes; key is the entry's URI. */
public interface StatusListener {

    void onStatusChanged(String key, CacheItem.CacheState state);
}
