package com.ixlerel.dev1001397.app1177653;

/**
 * Shows track info for the item. Title and description always come from the item, and the other
 * fields fall back to empty strings when trackInfo is null.
 */
final class Audioplayer_1612901151_21bf7d67ae_TrackInfoCallback implements InfoCallback {

    // synthetic fields
    final Audioplayer_1612901151_21bf7d67ae audioPlayer;
    final AudioItem item;

    Audioplayer_1612901151_21bf7d67ae_TrackInfoCallback(Audioplayer_1612901151_21bf7d67ae activity,
                                         AudioItem audioItem) {
        audioPlayer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        audioPlayer.removeDialog(3);
        audioPlayer.metadataTask = null;
        audioPlayer.trackInfoTitle = item.title;
        if(trackInfo != null) {
            audioPlayer.trackInfoArtist = trackInfo.artist;
            audioPlayer.trackInfoAlbum = trackInfo.album;
            audioPlayer.trackInfoYear = trackInfo.year;
        } else {
            audioPlayer.trackInfoArtist = "";
            audioPlayer.trackInfoAlbum = "";
            audioPlayer.trackInfoYear = "";
        }
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.description;
        // Views are refreshed before showingTrackInfo is set, then updated once it is true.
        audioPlayer.trackInfoScrollY = 0;
        audioPlayer.showingTrackInfo = true;
        audioPlayer.trackInfoItem = null;
        audioPlayer.showDialog(2);
    }
}
