/*
 * Delivers a tag lookup result for one item to the owning activity. It removes dialog 3, clears
 * metadataTask, and takes the title and description from the item and the artist, album and year
 * from the result. It then marks the info as showing, clears pendingItem and shows dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899676_baa6bd2bb7_TrackInfoCallback
implements InfoCallback {
    final Audioplayer_1612899676_baa6bd2bb7 activity;
    final AudioItem item;

    Audioplayer_1612899676_baa6bd2bb7_TrackInfoCallback(Audioplayer_1612899676_baa6bd2bb7 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.metadataTask = null;
        this.activity.trackInfoTitle = this.item.title;
        // A null result blanks the three tag fields, so values from an earlier item do not remain
        // on screen.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The stream info is cleared even when track info is present.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        // pendingItem is cleared after trackInfoScrollY, once all fields are set.
        this.activity.pendingItem = null;
        this.activity.showDialog(2);
    }
}
