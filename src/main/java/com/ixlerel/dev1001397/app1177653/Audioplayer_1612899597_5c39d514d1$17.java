package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899597_5c39d514d1$17 implements InfoCallback {
    final Audioplayer_1612899597_5c39d514d1 outer;
    final AudioItem val$item;

    Audioplayer_1612899597_5c39d514d1$17(final Audioplayer_1612899597_5c39d514d1 this$0, final AudioItem val$item) {
        this.outer = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo ti) {
        // Closes dialog 3 before dialog 2 is shown.
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = val$item.title;
        // Null info leaves artist, album and year blank, not null. Title and description always
        // come from the item.
        if (ti != null) {
            outer.trackInfoArtist = ti.artist;
            outer.trackInfoAlbum = ti.album;
            outer.trackInfoYear = ti.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$item.description;
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.pendingTrackItem = null;
        outer.showDialog(2);
    }
}
