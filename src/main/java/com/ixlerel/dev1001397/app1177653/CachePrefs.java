package com.ixlerel.dev1001397.app1177653;

/**
 * Cache settings. The app has no settings screen for them, so caching is on and queued downloads
 * are queued again.
 */
public final class CachePrefs {

    private CachePrefs() {
    }

    public static boolean isCacheEnabled() {
        return true;
    }

    public static boolean isAutoDownloadEnabled() {
        return true;
    }
}
