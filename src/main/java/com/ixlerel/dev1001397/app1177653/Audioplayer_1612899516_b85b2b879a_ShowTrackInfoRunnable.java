package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899516_b85b2b879a_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1612899516_b85b2b879a outer;
    final AudioItem item;

    Audioplayer_1612899516_b85b2b879a_ShowTrackInfoRunnable(final Audioplayer_1612899516_b85b2b879a outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // Only the title and description are shown. contextItem is cleared before the fields are
        // filled and before showingTrackInfo becomes true.
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        // display without track data
        outer.contextItem = null;
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
