/*
 * Opens the track info view for one item with no tag lookup. run removes dialog 3, clears the
 * player's metadataTask and trackInfoItem, copies the item's title and description, blanks artist,
 * album, year and stream text, resets the scroll to 0, sets showingTrackInfo and shows dialog 2.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612901151_21bf7d67ae_ShowTrackInfoRunnable implements Runnable {

    // synthetic fields
    final Audioplayer_1612901151_21bf7d67ae audioPlayer;
    final AudioItem item;

    Audioplayer_1612901151_21bf7d67ae_ShowTrackInfoRunnable(Audioplayer_1612901151_21bf7d67ae activity, AudioItem audioItem) {
        audioPlayer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.metadataTask = null;
        audioPlayer.trackInfoItem = null;
        audioPlayer.trackInfoTitle = item.title;
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        audioPlayer.trackInfoScrollY = 0;
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
