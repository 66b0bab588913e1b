package com.ixlerel.dev1001397.app1177653;

/**
 * One entry of the audio cache map: the cached file, whether it is downloaded, its state and a
 * stored progress value.
 */
public class CacheItem {

    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /** Path of the cached file; empty until a download target is set. */
    public String fileName = "";
    public boolean downloaded;
    public CacheState state = CacheState.NONE;
    public int progress;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
