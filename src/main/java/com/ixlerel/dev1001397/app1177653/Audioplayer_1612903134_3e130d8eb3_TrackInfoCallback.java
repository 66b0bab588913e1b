/*
 * Receives looked-up track info for one item, closes the loading dialog, fills the player's track
 * info fields from it, clears the pending task and item, and opens the track info dialog.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903134_3e130d8eb3_TrackInfoCallback implements InfoCallback {

    final Audioplayer_1612903134_3e130d8eb3 player;

    final AudioItem item;

    Audioplayer_1612903134_3e130d8eb3_TrackInfoCallback(Audioplayer_1612903134_3e130d8eb3 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void onTrackInfo(TrackInfo info) {
        // dialog 3 is the loading dialog, dialog 2 shows the track info
        player.removeDialog(3);
        player.itemTask = null;
        player.trackInfoTitle = item.title;
        // A null result gives empty artist, album and year, so the dialog then shows only the
        // item's title and description.
        if (info != null) {
            player.trackInfoArtist = info.artist;
            player.trackInfoAlbum = info.album;
            player.trackInfoYear = info.year;
        } else {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.pendingItem = null;
        player.showDialog(2);
    }
}
