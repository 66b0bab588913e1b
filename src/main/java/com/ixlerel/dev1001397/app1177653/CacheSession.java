package com.ixlerel.dev1001397.app1177653;

/**
 * What a screen can ask of the audio cache: queue, cancel and delete downloads, and read or mark
 * the entries. AudioCacheService implements it.
 */
public interface CacheSession {

    boolean download(String fromUri);

    void cancelDownload(String fromUri);

    boolean deleteCached(String fromUri);

    String getCacheDirectory();

    CacheItem getItem(String fromUri);

    boolean isTracked(String fromUri);

    boolean isCached(String fromUri);

    void setAvailable(String fromUri, boolean available);

    void setProgress(String fromUri, int progress);

    void setState(String fromUri, CacheItem.CacheState state);

    void setProgress(String fromUri, int progress, CacheItem.CacheState state);

    String getPath(String fromUri);

    String getFileName(String fromUri);
}
