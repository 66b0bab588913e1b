package com.ixlerel.dev1001397.app1177653;

final class TrackInfoCallbackImpl implements TrackInfoCallback {
    final Audioplayer_1612899516_b85b2b879a outer;
    final AudioItem item;

    TrackInfoCallbackImpl(final Audioplayer_1612899516_b85b2b879a outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackMetadata trackInfo) {
        // Dialog 3 is removed before the fields are filled, and a null trackInfo leaves artist,
        // album and year empty. Unlike ShowTrackInfoRunnable, the layout update here comes after
        // showingTrackInfo is set.
        outer.removeDialog(3);
        Audioplayer_1612899516_b85b2b879a.resetTrackInfoState(outer);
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
        Audioplayer_1612899516_b85b2b879a.updateTrackInfoViews(outer);
        outer.showingTrackInfo = true;
        Audioplayer_1612899516_b85b2b879a.updateTrackInfoLayout(outer);
        outer.showDialog(2);
    }
}
