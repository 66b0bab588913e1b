/*
 * Runnable that opens the info dialog for one item without fetched details. On the owning activity
 * it removes dialog 3, clears the info task and the pending item, and copies the item's title and
 * description. It then blanks the artist, album, year and stream fields, resets the scroll, marks
 * the info as showing and shows dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899597_5c39d514d1_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1612899597_5c39d514d1 outer;
    final AudioItem item;

    Audioplayer_1612899597_5c39d514d1_ShowTrackInfoRunnable(final Audioplayer_1612899597_5c39d514d1 activity, final AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        // Here pendingTrackItem is cleared before the fields are set, unlike the info-loaded path.
        outer.pendingTrackItem = null;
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
