/*
 * Shows the track info dialog for one item using only its own title and description, with no
 * fetched tags.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612902923_177ce48a7a_ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1612902923_177ce48a7a player;
    final AudioItem item;


    Audioplayer_1612902923_177ce48a7a_ShowTrackInfoRunnable(Audioplayer_1612902923_177ce48a7a player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.pendingAudioItem = null;
        this.player.trackInfoTitle = this.item.title;
        // Artist, album, year and Shoutcast text are blanked so values from an earlier item do not
        // appear.
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        // Scroll resets to 0, so the dialog opens at the top.
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
