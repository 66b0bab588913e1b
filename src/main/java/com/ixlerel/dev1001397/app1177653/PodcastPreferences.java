package com.ixlerel.dev1001397.app1177653;

import android.content.Context;

/** The app's playback preferences. */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /** The app has one player type. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
