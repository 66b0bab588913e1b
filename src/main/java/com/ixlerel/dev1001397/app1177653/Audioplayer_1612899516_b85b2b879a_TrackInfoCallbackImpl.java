package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899516_b85b2b879a_TrackInfoCallbackImpl implements InfoCallback {
    final Audioplayer_1612899516_b85b2b879a outer;
    final AudioItem item;

    Audioplayer_1612899516_b85b2b879a_TrackInfoCallbackImpl(final Audioplayer_1612899516_b85b2b879a outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields are filled, and a null trackInfo leaves artist,
        // album and year empty. Unlike ShowTrackInfoRunnable, contextItem is cleared here after
        // showingTrackInfo is set.
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.contextItem = null;
        outer.showDialog(2);
    }
}
