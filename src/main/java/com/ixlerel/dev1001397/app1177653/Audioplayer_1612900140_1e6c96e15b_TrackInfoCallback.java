/*
 * Writes a track info result for one AudioItem into an Audioplayer_1612900140_1e6c96e15b, then
 * shows the player's dialog 2. Dialog 3 is removed and infoTask is cleared first. Title and
 * description always come from the item, and the shoutcast text is always emptied. Artist, album
 * and year come from the TrackInfo, or are set to empty strings when it is null.
 */
package com.ixlerel.dev1001397.app1177653;

final class Audioplayer_1612900140_1e6c96e15b_TrackInfoCallback implements InfoCallback {
  final Audioplayer_1612900140_1e6c96e15b player;
  final AudioItem item;
  
  Audioplayer_1612900140_1e6c96e15b_TrackInfoCallback(Audioplayer_1612900140_1e6c96e15b player, AudioItem item) {
    this.player = player;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(final TrackInfo info) {
    player.removeDialog(3);
    player.infoTask = null;
    // values
    player.trackInfoTitle = item.title;
    final String emptyText = "";
    if (info != null) {
      player.trackInfoArtist = info.artist;
      player.trackInfoAlbum = info.album;
      player.trackInfoYear = info.year;
    } else {
      player.trackInfoArtist = emptyText;
      player.trackInfoAlbum = emptyText;
      player.trackInfoYear = emptyText;
    }
    player.trackInfoShoutcast = emptyText;
    player.trackInfoDescription = item.description;
    player.trackInfoScrollY = 0;
    // update views
    player.showingTrackInfo = true;
    player.pendingAudioItem = null;
    // show dialog
    player.showDialog(2);
  }
}
