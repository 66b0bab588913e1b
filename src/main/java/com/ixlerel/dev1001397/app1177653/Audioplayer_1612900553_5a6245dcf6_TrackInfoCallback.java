package com.ixlerel.dev1001397.app1177653;

/**
 * When the tags are read, this closes dialog 3, fills the info fields and then shows dialog 2.
 */
final class Audioplayer_1612900553_5a6245dcf6_TrackInfoCallback implements InfoCallback {
    final Audioplayer_1612900553_5a6245dcf6 player;
    final AudioItem item;

    Audioplayer_1612900553_5a6245dcf6_TrackInfoCallback(Audioplayer_1612900553_5a6245dcf6 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.trackInfoTitle = this.item.title;
        // A null result blanks the artist, album and year instead of leaving the previous track's
        // values.
        if (info != null) {
            this.player.trackInfoArtist = info.artist;
            this.player.trackInfoAlbum = info.album;
            this.player.trackInfoYear = info.year;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        // The stream info is always cleared, and the description always comes from the item, not
        // the tags.
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.pendingAudioItem = null;
        this.player.showDialog(2);
    }
}
