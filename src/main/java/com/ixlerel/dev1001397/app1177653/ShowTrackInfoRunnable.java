package com.ixlerel.dev1001397.app1177653;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1612899516_b85b2b879a outer;
    final AudioItem item;

    ShowTrackInfoRunnable(final Audioplayer_1612899516_b85b2b879a outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Only the title and description are shown. The layout is updated before the fields are
        // filled and before showingTrackInfo becomes true.
        outer.removeDialog(3);
        Audioplayer_1612899516_b85b2b879a.resetTrackInfoState(outer);
        // display without track data
        Audioplayer_1612899516_b85b2b879a.updateTrackInfoLayout(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audioplayer_1612899516_b85b2b879a.updateTrackInfoViews(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
