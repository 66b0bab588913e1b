package com.ixlerel.dev1001397.app1177653;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The playback service. */
public class AudioService extends Service {

    public enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }

    /** The last playlist a playlist manager loaded from its file; handed over on its worker thread. */
    static volatile Playlist loadedPlaylist;
    /** The playlist a playlist manager last expanded (the template it was given); handed over likewise. */
    static volatile Playlist expandedPlaylist;

    public static void onPlaylistLoaded(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    public static void onPlaylistExpanded(Playlist playlist) {
        expandedPlaylist = playlist;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }
}
