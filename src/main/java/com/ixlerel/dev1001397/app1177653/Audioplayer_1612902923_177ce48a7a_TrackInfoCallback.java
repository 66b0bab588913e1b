/*
 * Takes the result of a tag lookup for one audio item and copies it into the player's track-info
 * fields. It then closes the player's dialog 3 and opens dialog 2. A null result leaves artist,
 * album and year empty; the title and description always come from the item itself.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612902923_177ce48a7a_TrackInfoCallback implements InfoCallback {

    final Audioplayer_1612902923_177ce48a7a player;
    final AudioItem item;


    Audioplayer_1612902923_177ce48a7a_TrackInfoCallback(Audioplayer_1612902923_177ce48a7a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // The task reference and pendingAudioItem are cleared before the dialog opens. A state
        // save after this point then carries no pending request, so a restore does not fetch the
        // info again.
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.trackInfoTitle = this.item.title;
        if (info != null) {
            this.player.trackInfoArtist = info.artist;
            this.player.trackInfoAlbum = info.album;
            this.player.trackInfoYear = info.year;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }

        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        // The scroll position is reset before showDialog, so the dialog opens at the top.
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.pendingAudioItem = null;
        this.player.showDialog(2);
    }
}
