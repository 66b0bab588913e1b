/*
 * Closes the loading dialog and opens the track info dialog for one item using only its title and
 * description, blanking artist, album, year and Shoutcast fields and clearing the player's pending
 * task and item.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612903134_3e130d8eb3_ShowTrackInfoRunnable implements Runnable {

    final Audioplayer_1612903134_3e130d8eb3 player;

    final AudioItem item;

    Audioplayer_1612903134_3e130d8eb3_ShowTrackInfoRunnable(Audioplayer_1612903134_3e130d8eb3 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public void run() {
        // dialog 3 is the loading dialog, dialog 2 shows the track info
        player.removeDialog(3);
        player.itemTask = null;
        player.pendingItem = null;
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        // All player fields are set before dialog 2 is shown, so the dialog sees this item's
        // values when it opens.
        player.showDialog(2);
    }
}
