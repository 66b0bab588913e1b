package com.ixlerel.dev1001397.app1177653;

/**
 * Gets the tags an HttpInfoTask or AssetInfoTask read, or null when they could not be read.
 */
public interface InfoCallback {
    void onTrackInfo(TrackInfo info);
}
