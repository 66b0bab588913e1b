/*
 * Takes a fetched TrackInfo for one item and opens the owner's info dialog 2 with it, after
 * closing progress dialog 3 and dropping the fetch reference.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612899391_3a3b965cd7_TrackInfoCallback implements InfoCallback
{
    final Audioplayer_1612899391_3a3b965cd7 owner;
    final AudioItem item;

    Audioplayer_1612899391_3a3b965cd7_TrackInfoCallback(final Audioplayer_1612899391_3a3b965cd7 owner, final AudioItem audioItem) {
        this.owner = owner;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        owner.removeDialog(3);
        owner.infoTask = null;
        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with blank artist, album and year, so only the
        // title and description show.
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTrack = null;
        owner.showDialog(2);
    }

}// class
