package com.ixlerel.dev1001397.app1177653;

/**
 * This fallback shows the info dialog without tags. Artist, album, year and stream info are
 * blank, and only the title and description come from the item.
 */
final class Audioplayer_1612900553_5a6245dcf6_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1612900553_5a6245dcf6 player;
    final AudioItem item;

    Audioplayer_1612900553_5a6245dcf6_ShowTrackInfoRunnable(Audioplayer_1612900553_5a6245dcf6 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        this.player.infoTask = null;
        this.player.pendingAudioItem = null;
        this.player.trackInfoTitle = this.item.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        this.player.trackInfoScrollY = 0;
        this.player.showingTrackInfo = true;
        this.player.showDialog(2);
    }
}
