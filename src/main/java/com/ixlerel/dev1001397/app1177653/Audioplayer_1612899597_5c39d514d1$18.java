package com.ixlerel.dev1001397.app1177653;

/**
 * Path with no track info: only title and description are filled, from the item.
 */
final class Audioplayer_1612899597_5c39d514d1$18 implements Runnable {
    final Audioplayer_1612899597_5c39d514d1 outer;
    final AudioItem val$item;

    Audioplayer_1612899597_5c39d514d1$18(final Audioplayer_1612899597_5c39d514d1 this$0, final AudioItem val$item) {
        this.outer = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        // Here pendingTrackItem is cleared before the fields are set, unlike the info-loaded path.
        outer.pendingTrackItem = null;
        outer.trackInfoTitle = val$item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
