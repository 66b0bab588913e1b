package com.ixlerel.dev1001397.app1177653;

/**
 * Shows the info dialog with only the item's title and description. Artist, album, year and
 * Shoutcast stay blank.
 */
final class Audioplayer_1612900140_1e6c96e15b_ShowTrackInfoRunnable implements Runnable {
  final Audioplayer_1612900140_1e6c96e15b player;
  final AudioItem item;
  
  Audioplayer_1612900140_1e6c96e15b_ShowTrackInfoRunnable(Audioplayer_1612900140_1e6c96e15b player, AudioItem item) {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void run() {
    player.removeDialog(3);
    player.infoTask = null;
    // The pending item is cleared right after the reset, before the new values are set.
    player.pendingAudioItem = null;
    // values
    player.trackInfoTitle = item.title;
    final String emptyText = "";
    player.trackInfoArtist = emptyText;
    player.trackInfoAlbum = emptyText;
    player.trackInfoYear = emptyText;
    player.trackInfoShoutcast = emptyText;
    player.trackInfoDescription = item.description;
    player.trackInfoScrollY = 0;
    // update views
    player.showingTrackInfo = true;
    // show dialog
    player.showDialog(2);
  }
}
