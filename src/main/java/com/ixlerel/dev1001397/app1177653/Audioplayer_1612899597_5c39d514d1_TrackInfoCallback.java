/*
 * Fills the outer activity's track-info fields for the one item given at construction, using the
 * loaded TrackInfo, then shows dialog 2. trackInfoTask is cleared first, and pendingTrackItem only
 * after every field and showingTrackInfo are set, just before showDialog(2).
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899597_5c39d514d1_TrackInfoCallback implements InfoCallback {
    final Audioplayer_1612899597_5c39d514d1 outer;
    final AudioItem item;

    Audioplayer_1612899597_5c39d514d1_TrackInfoCallback(final Audioplayer_1612899597_5c39d514d1 activity, final AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Closes dialog 3 before dialog 2 is shown.
        outer.removeDialog(3);
        outer.trackInfoTask = null;
        outer.trackInfoTitle = item.title;
        // Null info leaves artist, album and year blank, not null. Title and description always
        // come from the item.
        if (trackInfo != null) {
            outer.trackInfoArtist = trackInfo.artist;
            outer.trackInfoAlbum = trackInfo.album;
            outer.trackInfoYear = trackInfo.year;
        } else {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        // The shoutcast field is cleared on this path even when track info is present.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        // The scroll resets to 0, so new info opens at the top.
        outer.trackInfoScrollY = 0;
        outer.showingTrackInfo = true;
        outer.pendingTrackItem = null;
        outer.showDialog(2);
    }
}
